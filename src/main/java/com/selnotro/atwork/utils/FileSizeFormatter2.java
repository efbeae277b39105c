/*
 * Turns a byte count into text: under 1024 the whole count with B, otherwise divided by 1024 per
 * unit up to TB, with one decimal.
 */
package com.selnotro.atwork.utils;

import java.util.Locale;

/**
 * File sizes as text: bytes, KB, MB or GB with one decimal.
 */
public class FileSizeFormatter2 {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Example: 1536 becomes 1.5 at KB, giving 1.5KB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }
}
