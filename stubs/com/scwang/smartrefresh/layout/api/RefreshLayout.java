package com.scwang.smartrefresh.layout.api;

/**
 * Stands in for SmartRefreshLayout 1.x's RefreshLayout (not served by any registry): the calls
 * this app makes on the layout handed to its listeners.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed, boolean success, boolean noMoreData);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    boolean autoRefresh();
}
