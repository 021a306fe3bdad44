package com.braranor.browser.mini.ui.multiwindow.listener;

import android.graphics.Bitmap;

/**
 * Card events passed on from the switcher view to its controller.
 */
public interface TabItemOperateListener {
    void onTabItemDelete(int position, int remainingTabs);

    void onTabItemClick(Bitmap preview, int position, int[] startLocation, int itemWidth, int itemHeight);
}
