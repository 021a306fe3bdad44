/*
 * Sets the horizontal insets of each card in the tab grid, alternating them by adapter position so
 * that the outer edges get 15dp and the two cards of a row share a 14dp gap.
 */
package com.braranor.browser.mini.ui.multiwindow;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braranor.commontools.utils.DensityUtils;

@Keep
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public GridItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Even positions fill the left column of the two-column grid and odd ones the right. Java
        // gives -1 % 2 == -1, so NO_POSITION (-1) takes the odd branch.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.left = DensityUtils.dip2px(context, 15);
            outRect.right = DensityUtils.dip2px(context, 7);
        } else {
            outRect.left = DensityUtils.dip2px(context, 7);
            outRect.right = DensityUtils.dip2px(context, 15);
        }
    }

}
