package com.braranor.browser.mini.ui.popupmenu;

import android.text.TextUtils;

/**
 * Turns a page title into a name that can be used as a file name.
 */
final class UrlFileNames {
    private static final int MAX_LENGTH = 100;

    private UrlFileNames() {
    }

    /**
     * Characters that file systems refuse (path separators, wildcards, quotes, control characters)
     * become '_'; an empty title becomes "page".
     */
    static String toFileName(String title) {
        // Trimming runs first, so leading and trailing whitespace is removed rather than replaced.
        // "a/b: c" becomes "a_b_ c".
        String name = title == null ? "" : title.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        if (name.length() > MAX_LENGTH) {
            name = name.substring(0, MAX_LENGTH);
        }
        // A title of only whitespace becomes "page". A title of only forbidden characters stays as
        // underscores.
        return TextUtils.isEmpty(name) ? "page" : name;
    }
}
