package com.braranor.commonview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * desc   : ImageView with rounded corners (the roundedimageview library's view under this
 *          package's name; the corner radius and border come from its XML attributes).
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    /**
     * Only the XML-inflation constructor exists, so this view is created from layouts, not
     * directly in code.
     */
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
