/*
 * Shows a Menu's visible items as a modal drop-down anchored to a view and forwards clicks to a
 * listener. Each show builds a new ListPopupWindow. It sizes the popup to the widest measured
 * title, never below the pop_menu_width dimension, plus the background's horizontal padding. It
 * then fills the popup through PopMenuAdapter, offsets it from the anchor and opens it.
 * onItemClick maps the clicked row back to its MenuItem through the same adapter, reports that
 * item's id and dismisses the popup.
 */
package com.braranor.commonview.popmenu;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.R;

import java.util.ArrayList;

/**
 * desc   : 弹窗式菜单
 */
public class PopupMenuHelper implements AdapterView.OnItemClickListener {

    private Activity activity;
    /**
     * Replaced on every show, so dismiss only affects the most recently shown popup.
     */
    private ListPopupWindow popupWindow;
    private PopMenuAdapter adapter;
    private OnPopItemClickListener listener;

    public interface OnPopItemClickListener {
        void onPopItemClick(int menuItemId);
    }

    public PopupMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(Menu menu, View anchorView) {
        popupWindow = new ListPopupWindow(activity, null,
                android.R.attr.popupMenuStyle);

        // popup菜单以模式对话框的形式显示，那么它是模态的，意味着它会捕获所有的触屏事件。
        // 也就是说，当前 Activity 与在 Popup 显示后，就再也得不到触屏事件了
        popupWindow.setModal(true);
        popupWindow.setAnchorView(anchorView);
        // 菜单不与输入法交互
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        Drawable bg_Drawable = ContextCompat.getDrawable(activity, R.drawable.pop_window_bg);
        popupWindow.setBackgroundDrawable(bg_Drawable);

        // The background drawable's left and right padding is added to the width, so the content
        // area inside that padding keeps the measured width.
        Rect mTempRect = new Rect();
        Drawable mBackground = popupWindow.getBackground();
        if (mBackground != null) {
            mBackground.getPadding(mTempRect);
        }
        int size = menu.size();
        int width = 0;
        // The loop only ever widens this value, so the popup is never narrower than the dimension
        // resource. For example, a 150px resource and a longest title measuring 180px give 180px
        // plus padding.
        int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.pop_menu_width);

        ArrayList<android.view.MenuItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            android.view.MenuItem item = menu.getItem(i);
            // Hidden items are left out of both measuring and the adapter. Adapter positions
            // therefore count visible items only, which onItemClick relies on to find the right
            // MenuItem.
            if (!item.isVisible())
                continue;
            items.add(item);
            // Only the maximum carries over between iterations; width holds just the current
            // item's measurement.
            width = measureText(item.getTitle().toString());
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        final int widthPadding = mTempRect.left + mTempRect.right;
        popupWindow.setWidth(maxWidth + widthPadding);
        adapter = new PopMenuAdapter(activity, items);
        popupWindow.setAdapter(adapter);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        applyOffset(anchorView);

        popupWindow.setOnItemClickListener(this);
        popupWindow.show();
    }

    /**
     * 测量文字在14dp字号下的宽度，并加上30dp的边距
     */
    private int measureText(String text) {
        Paint paint = new Paint();
        // getTextBounds returns the tight bounds of the drawn string, and the extra 30dp is added
        // on top. For example, if dip2px turns 30dp into 60px, a title 100px wide measures 160px.
        paint.setTextSize(DensityUtils.dip2px(activity, 14));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width() + DensityUtils.dip2px(activity, 30);
    }

    private void applyOffset(View anchorView) {
        // Shifts the popup right by a third of the anchor's width and up by half its height. A
        // 90x48 anchor gives offsets of 30 and -24.
        int right = anchorView.getWidth() / 3;
        int down = -(anchorView.getHeight() / 2);
        popupWindow.setVerticalOffset(down);
        popupWindow.setHorizontalOffset(right);
    }

    /**
     * ListView子项的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The popup is dismissed whether the lookup or the listener succeeds or throws; an
        // exception is only printed.
        try {
            MenuItem item = adapter.getMenuItem(position);
            if (null != item && listener != null) {
                listener.onPopItemClick(item.getItemId());
            }
            dismiss();
        } catch (Exception e) {
            dismiss();
            e.printStackTrace();
        }
    }

    // 菜单消失
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    // 菜单子项点击监听器
    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

}
