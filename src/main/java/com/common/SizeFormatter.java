/*
 * Turns a byte count into text by dividing by 1024 until it reaches GB. For example, 1536 becomes
 * 1.50KB, while 900 stays 900B.
 */
package com.common;

import java.util.Locale;

public class SizeFormatter {

    private static final String[] UNITS = { "B", "KB", "MB", "GB" };

    public static String format(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + UNITS[0] : String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
    }
}
