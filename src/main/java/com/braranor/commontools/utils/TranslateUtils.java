/*
 * Builds a translation-service link that asks for automatic source-language detection and the
 * given target language for a page.
 */
package com.braranor.commontools.utils;

import android.net.Uri;

/**
 * Builds the page-translation URL for a target language.
 */
public class TranslateUtils {

    private static final String TRANSLATE_URL = "https://translate.google.com/translate";

    public static String generateTranslateUrl(String targetLanguage, String pageUrl) {
        // appendQueryParameter percent-encodes each value, so a page URL with its own ? and &
        // stays one u parameter.
        return Uri.parse(TRANSLATE_URL).buildUpon()
                .appendQueryParameter("sl", "auto")
                .appendQueryParameter("tl", targetLanguage)
                .appendQueryParameter("u", pageUrl)
                .build().toString();
    }
}
