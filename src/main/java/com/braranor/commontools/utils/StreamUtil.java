package com.braranor.commontools.utils;

import java.io.Closeable;

public class StreamUtil {

    /** Closes a stream, ignoring null and any error on close. */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, so callers can close in finally whether or not the open succeeded.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
