package com.braranor.browser.mini;

import com.mini.web.browser.R;

/**
 * Styleable attribute sets read by this package's custom views.
 */
public final class StyleResources {
    private StyleResources() {
    }

    /**
     * Holds only constants; the private constructors keep both classes from being instantiated.
     */
    public static final class Styleable {
        /** Index 0: the tint colour list. */
        public static final int[] TintedImage = R.styleable.TintedImage;

        private Styleable() {
        }
    }
}
