/*
 * Immutable value holding a source path, an output name and a mode, in the form that
 * DatabaseHelper.insert stores.
 */
package com.common;

public class CompressRecord {

    public final String path;
    public final String outputName;
    public final int mode;

    public CompressRecord(String path, String outputName, int mode) {
        this.path = path;
        this.outputName = outputName;
        this.mode = mode;
    }
}
