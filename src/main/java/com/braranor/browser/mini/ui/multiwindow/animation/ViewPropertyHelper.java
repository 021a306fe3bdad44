package com.braranor.browser.mini.ui.multiwindow.animation;

import android.view.View;

/**
 * Sets a view's pivot, scale and translation at once, before an animation starts from them.
 */
public final class ViewPropertyHelper {
    /**
     * Only the static setters are used. The class is never instantiated.
     */
    private ViewPropertyHelper() {
    }

    /**
     * Scale is applied around the pivot, so set the pivot before scaling.
     */
    public static void setPivotX(View view, float value) { view.setPivotX(value); }
    public static void setPivotY(View view, float value) { view.setPivotY(value); }
    public static void setScaleX(View view, float value) { view.setScaleX(value); }
    public static void setScaleY(View view, float value) { view.setScaleY(value); }
    public static void setTranslationX(View view, float value) { view.setTranslationX(value); }
    public static void setTranslationY(View view, float value) { view.setTranslationY(value); }
}
