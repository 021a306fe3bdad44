package com.scwang.smartrefresh.layout.api;

/**
 * Stands in for SmartRefreshLayout 1.x's RefreshFooter (not served by any registry): the view
 * shown below the content while it is pulled up.
 */
public interface RefreshFooter {
}
