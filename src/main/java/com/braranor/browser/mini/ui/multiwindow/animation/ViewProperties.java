/*
 * Wraps one View and exposes its translation, scale, rotation, position and alpha as getter and
 * setter pairs. Each call goes straight to the matching View method, so values are read and
 * written live with nothing cached.
 */
package com.braranor.browser.mini.ui.multiwindow.animation;

import android.view.View;

/**
 * Reads and writes the animatable properties of one view.
 */
final class ViewProperties {
    private final View view;

    private ViewProperties(View view) {
        this.view = view;
    }

    /**
     * Each call creates a new wrapper. Two wraps of the same view are separate objects that act on
     * the same view.
     */
    static ViewProperties wrap(View view) {
        return new ViewProperties(view);
    }

    float getTranslationX() { return view.getTranslationX(); }
    void setTranslationX(float value) { view.setTranslationX(value); }
    float getTranslationY() { return view.getTranslationY(); }
    void setTranslationY(float value) { view.setTranslationY(value); }
    float getScaleX() { return view.getScaleX(); }
    void setScaleX(float value) { view.setScaleX(value); }
    float getScaleY() { return view.getScaleY(); }
    void setScaleY(float value) { view.setScaleY(value); }
    float getRotation() { return view.getRotation(); }
    void setRotation(float value) { view.setRotation(value); }
    float getRotationX() { return view.getRotationX(); }
    void setRotationX(float value) { view.setRotationX(value); }
    float getRotationY() { return view.getRotationY(); }
    void setRotationY(float value) { view.setRotationY(value); }
    float getX() { return view.getX(); }
    void setX(float value) { view.setX(value); }
    float getY() { return view.getY(); }
    void setY(float value) { view.setY(value); }
    float getAlpha() { return view.getAlpha(); }
    void setAlpha(float value) { view.setAlpha(value); }
}
