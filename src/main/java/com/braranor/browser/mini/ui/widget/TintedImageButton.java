/*
 * An image button that recolors its image from a ColorStateList whenever its drawable state
 * changes, using a PorterDuff color filter in SRC_IN mode unless that mode is changed. The tint
 * comes from XML attributes or from setTint; the single-argument constructor reads no attributes,
 * so no filter applies until setTint is called.
 */
package com.braranor.browser.mini.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.braranor.browser.mini.StyleResources;

public class TintedImageButton extends ImageButton {
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private ColorStateList tintList;

    public TintedImageButton(Context context) {
        super(context);
    }

    public TintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public TintedImageButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 is the first attribute of the TintedImage styleable; when it is absent, the tint
        // is null.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.Styleable.TintedImage, defStyle, 0);
        ColorStateList tint = a.getColorStateList(0);
        setTintInternal(tint);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTint();
    }

    public void setTint(ColorStateList tint) {
        // Lists are compared by reference, so an equal but distinct list is still applied again.
        if (tintList != tint) {
            setTintInternal(tint);
            applyTint();
        }
    }

    public void setColorFilterMode(PorterDuff.Mode mode) {
        if (tintMode != mode) {
            tintMode = mode;
            applyTint();
        }
    }

    private void setTintInternal(ColorStateList tint) {
        tintList = tint;
    }

    private void applyTint() {
        if (tintList != null) {
            // Picks the color for the current state, such as pressed or focused, and falls back to
            // 0 when the list has no match.
            int color = tintList.getColorForState(getDrawableState(), 0);
            setColorFilter(color, tintMode);
        }
    }
}
