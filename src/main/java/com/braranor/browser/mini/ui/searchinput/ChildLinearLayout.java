/*
 * LinearLayout that stores the context it was built with and exposes a public SearchInputCallback
 * field for callers to set. Its reset method does nothing here.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChildLinearLayout extends LinearLayout {
    public Context context;
    public SearchInputCallback helper;

    public ChildLinearLayout(Context context) {
        this(context, null);
    }

    public ChildLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void reset() {

    }
}
