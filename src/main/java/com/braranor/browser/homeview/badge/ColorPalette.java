/*
 * Maps a string to one of fourteen color resource ids, so the same letters always get the same
 * badge color.
 */
package com.braranor.browser.homeview.badge;

import com.braranor.browser.homeview.R;

public class ColorPalette {
    public static int[] colors = new int[]{
        R.color.random_bg_color_1
        ,R.color.random_bg_color_2
        ,R.color.random_bg_color_3
        ,R.color.random_bg_color_4
        ,R.color.random_bg_color_5
        ,R.color.random_bg_color_6
        ,R.color.random_bg_color_7
        ,R.color.random_bg_color_8
        ,R.color.random_bg_color_9
        ,R.color.random_bg_color_10
        ,R.color.random_bg_color_11
        ,R.color.random_bg_color_12
        ,R.color.random_bg_color_13
        ,R.color.random_bg_color_14
    };

    public static int pickColor(String letters) {
        // The index is the absolute hash modulo 14. For "A", the hash is 65, and 65 % 14 = 9,
        // which selects random_bg_color_10. A null string throws NullPointerException.
        return colors[Math.abs(letters.hashCode()) % colors.length];
    }
}
