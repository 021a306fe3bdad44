package com.braranor.browser.mini.ui.multiwindow.listener;

import android.graphics.Bitmap;

/**
 * Card events from the tab adapter: a card removed, or a card tapped with its snapshot and
 * on-screen bounds.
 */
public interface TabItemClickListener {
    void onItemDelete(int position, int remainingTabs);

    void onItemClick(Bitmap preview, int position, int[] startLocation, int itemWidth, int itemHeight);
}
