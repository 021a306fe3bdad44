package com.braranor.commontools.utils;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Byte counts for display, in the platform's own format.
 */
public class FormatterUtils {

    public static String formatFileSize(Context context, long bytes) {
        // Units and separators follow the context's locale, so the output varies by device.
        return Formatter.formatFileSize(context, bytes);
    }
}
