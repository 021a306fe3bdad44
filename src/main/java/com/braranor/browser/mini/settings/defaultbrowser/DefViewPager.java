/*
 * A ViewPager whose height follows the page it is showing. On each measure pass it asks its
 * adapter to build the page at the current index and measures that page with no height limit. It
 * then measures itself with the resulting height as an exact spec. On screens whose density is
 * below 2, the height is fixed at 300 dp instead of the page's own height.
 */
package com.braranor.browser.mini.settings.defaultbrowser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.braranor.commontools.utils.DensityUtils;

public class DefViewPager extends ViewPager {

    private Context mContext;
    private float density;

    public DefViewPager(Context context) {
        super(context);
        initConfig(context);
    }

    public DefViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    private void initConfig(Context context) {
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int currentItem = getCurrentItem();
        // The adapter must be set before the first measure pass and must return an ImageView from
        // instantiateItem, because the result is cast straight to ImageView.
        ImageView child = (ImageView) getAdapter().instantiateItem(this, currentItem);

        int h = 0;
        if (child != null) {
            // 以不限高度测量当前页，取其高度
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // On low-density screens the child's measured height is ignored and the pager uses a
            // fixed 300 dp, converted to pixels by DensityUtils.
            if (density < 2) {
                int imageHeight = DensityUtils.dip2px(mContext, 300);
                h = imageHeight;
            } else {
                h = child.getMeasuredHeight();
            }
            // The page made only to be measured is handed back, so pages don't pile up.
            getAdapter().destroyItem(this, currentItem, child);
        }

        // If no page was built, h stays 0, so the pager is measured with an exact height of 0.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    }

}
