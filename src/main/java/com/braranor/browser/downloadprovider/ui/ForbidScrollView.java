/*
 * A ScrollView that never scrolls by itself to bring a focused or requested child rectangle on
 * screen, because the computed delta is always zero. Scrolling by the user behaves as usual.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ForbidScrollView extends ScrollView {
    public ForbidScrollView(Context context) {
        super(context);
    }
    public ForbidScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ForbidScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // 不自动滚动以显示获得焦点的子视图
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect){
        return 0;
    }
}
