package com.scwang.smartrefresh.layout.api;

/**
 * Stands in for SmartRefreshLayout 1.x's RefreshHeader (not served by any registry): the view
 * shown above the content while it is pulled down.
 */
public interface RefreshHeader {
}
