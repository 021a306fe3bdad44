package com.braranor.commontools.utils;

import android.content.Context;

/**
 * The authority of the app's FileProvider, as the manifest declares it.
 */
public class FileProviderUtils {

    public static String getFileProvider(Context context) {
        // Must stay identical to the provider authorities value in the manifest.
        return context.getPackageName() + ".fileprovider";
    }
}
