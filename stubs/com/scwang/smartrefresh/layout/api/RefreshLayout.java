package com.scwang.smartrefresh.layout.api;

/**
 * Stands in for SmartRefreshLayout 1.x's RefreshLayout (not served by any registry): the type of
 * the layout handed to its listeners.
 */
public interface RefreshLayout {
}
