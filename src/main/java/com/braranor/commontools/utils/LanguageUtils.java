package com.braranor.commontools.utils;

import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

public class LanguageUtils {

    /** True when the current locale is written right to left. */
    public static boolean isRtl() {
        // Follows the default locale, e.g. Arabic or Hebrew, not any view's layout direction.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
