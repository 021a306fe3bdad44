package com.braranor.sumebrowser.core.impl.url;

import android.text.TextUtils;

import java.util.Locale;

public class UrlChecker {

    /**
     * Each scheme ends in a colon, so a url only matches when the whole scheme name matches.
     */
    private static final String[] WEB_SCHEMES = {"http:", "https:", "file:", "about:", "javascript:", "data:"};

    /**
     * True for urls the web view opens itself; any other scheme (intent:, market:, tel:, ...) is
     * for another app. An empty url is left to the web view.
     */
    public static boolean canLoadInWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String scheme : WEB_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}
