package com.braranor.commontools.utils;

import android.content.Context;

/**
 * Loads the video sniffer script from a raw resource, ready for evaluateJavascript.
 */
public class VideoJSUtils {

    /** The script text of the raw resource; an empty string when it cannot be read. */
    public static String parseFromRaw(Context context, int rawId) {
        String script = AssetsUtils.getStringFromRawFile(context, rawId);
        // A null from the reader becomes "", so callers can pass the result straight to
        // evaluateJavascript.
        return script == null ? "" : script;
    }
}
