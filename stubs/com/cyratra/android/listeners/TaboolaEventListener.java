package com.cyratra.android.listeners;

import com.cyratra.android.TaboolaWidget;

/**
 * Stand-in for the content SDK's widget listener (ad/recommendation service, not served).
 * taboolaViewItemClickHandler returns true to let the widget open the item itself.
 */
public interface TaboolaEventListener {
    void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int height);

    boolean taboolaViewItemClickHandler(String url, boolean isOrganic);
}
