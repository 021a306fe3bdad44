package com.cyratra.android.utils;

import android.net.Uri;

/**
 * Stand-in for the content SDK's image-url helper (ad/recommendation service, not served): asks
 * for a sized image through "h" and "w" query parameters. Any earlier size is dropped first, so a
 * size of 0x0 gives back the plain url of an image whatever size it was built with.
 */
public class ImageUrlUtils {
    public static String buildImageUrl(String url, int height, int width) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("h") && !name.equals("w")) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        if (height > 0 && width > 0) {
            builder.appendQueryParameter("h", String.valueOf(height)).appendQueryParameter("w", String.valueOf(width));
        }
        return builder.build().toString();
    }
}
