/*
 * LinearLayout that inflates its tip layout into itself. The two shorter constructors pass null
 * attributes and style 0 to the three-argument one.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mini.web.browser.R;

public class FindVideoTipView extends LinearLayout {

    public FindVideoTipView(Context context) {
        this(context, null, 0);
    }

    public FindVideoTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindVideoTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.g0, this);
    }
}
