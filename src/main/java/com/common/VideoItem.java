/*
 * Records a file's path, length and last-modified time when it is built, so later changes to the
 * file do not show up. toString gives the display line, for example clip.mp4  1.50MB.
 */
package com.common;

import java.io.File;

public class VideoItem {

    public enum Category { FIRST, SECOND }

    private final String path;
    private final long size;
    private final long time;

    public VideoItem(File file) {
        path = file.getPath();
        size = file.length();
        time = file.lastModified();
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return new File(path).getName() + "  " + SizeFormatter.format(size);
    }
}
