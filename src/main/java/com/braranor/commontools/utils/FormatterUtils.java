package com.braranor.commontools.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Byte counts for display in 1024 steps: "512B", "1.5KB", "20MB", "1.25GB".
 */
public class FormatterUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatFileSize(Context context, long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(
                context.getResources().getConfiguration().locale);
        return new DecimalFormat("0.##", symbols).format(value) + UNITS[unit];
    }
}
