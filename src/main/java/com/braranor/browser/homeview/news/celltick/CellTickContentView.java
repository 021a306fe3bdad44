/*
 * Shows one category's content as a paged list and switches among a loading spinner, the list and
 * a tappable error view. initNews restores the first page from the file cache while the timestamp
 * that NewsSettings keeps under the id_language_country key is fresh; otherwise it loads the page
 * over the network. Pull-to-refresh reloads from offset 0, and load-more requests from mOffset,
 * the number of items the adapter holds. Each successful network load of the first page refreshes
 * that timestamp, alongside the cache file the provider writes under the same key.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.ICategory;
import com.braranor.browser.homeview.news.INewsDataCallBack;
import com.braranor.browser.homeview.news.NewsSettings;
import com.braranor.browser.homeview.news.loadingview.CircleLoadingView;
import com.braranor.commontools.analytics.UmeAnalytics;

public class CellTickContentView extends RelativeLayout implements View.OnClickListener, INewsDataCallBack<CellTickContentData> {

    private Context mContext;
    /**
     * Item count in the adapter, sent as the offset of the next load-more request; it is reset to
     * the page size whenever the list is replaced.
     */
    private int mOffset = 0;
    private RecyclerView mRecyclerView;
    private CellTickListAdapter mAdapter;
    private CircleLoadingView mLoadingView;
    private LinearLayout mLoadingErrorView; //loadingError
    private SmartRefreshLayout mRefreshLayout;
    private ICategory mICategory;
    /**
     * True while the error view is visible; refreshNews uses it to choose between a spinner-backed
     * reload and a pull-to-refresh.
     */
    private boolean isErrorViewShow;

    public static CellTickContentView newInstance(Context context, ICategory iCategory) {
        CellTickContentView contentView = new CellTickContentView(context, iCategory);
        return contentView;
    }

    /**
     * Only this constructor sets mICategory, which every fetch reads. It is assigned after the
     * chained constructor has already inflated the layout, which works because the listeners read
     * it only when they fire.
     */
    public CellTickContentView(Context context, ICategory iCategory) {
        this(context, null, 0);
        mICategory = iCategory;
    }

    public CellTickContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellTickContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new CellTickListAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_celltick_content_view, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.celltick_recycler_view);
        mLoadingView = (CircleLoadingView) findViewById(R.id.news_loading_view);
        mLoadingErrorView = (LinearLayout) findViewById(R.id.loading_error_layout);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLoadingErrorView.setOnClickListener(this);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                onLoadMoreData();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });
    }

    /**
     * Reloads the first page for pull-to-refresh and replaces the adapter contents; the list stays
     * visible throughout, so no spinner is shown.
     */
    private void onRefreshData() {
        TimeFormat.setLocaleTime();
        CellTickDataProvider.fetchContentList(mContext, mICategory, 0, new INewsDataCallBack<CellTickContentData>() {
            @Override
            public void onSuccess(CellTickContentData data) {
                // The provider delivers success only for non-empty data, so this branch runs on
                // every success, and the count logged is the whole page.
                if (data != null && !data.isEmpty()) {
                    mAdapter.setContentData(data.getContent());
                    mOffset = data.getContent().size();
                    mRefreshLayout.finishRefresh();
                    NewsSettings.getInstance(mContext).updateNewsTime(mICategory.getId() + "_" + mICategory.getLanguage() + "_" + mICategory.getCountry());
                    postRequestEvent(mOffset);
                    isErrorViewShow = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code -1 is what the provider sends when a response had no items or could not be
                // parsed, so the current list is kept and only the refresh indicator closes. Any
                // other code comes from the HTTP layer and switches to the error view.
                if (code == -1) {
                    mRefreshLayout.finishRefresh(0, true, false);
                } else {
                    mRefreshLayout.finishRefresh();
                    loadingError();
                }
            }
        });
    }

    /**
     * Requests the page starting at mOffset and appends it. Example: after a first page of 10
     * items mOffset is 10, a second page of 10 makes it 20, and the next request asks for offset
     * 20.
     */
    private void onLoadMoreData() {
        TimeFormat.setLocaleTime();
        CellTickDataProvider.fetchContentList(mContext, mICategory, mOffset, new INewsDataCallBack<CellTickContentData>() {
            @Override
            public void onSuccess(CellTickContentData data) {
                if (data != null && !data.isEmpty()) {
                    mAdapter.addMoreData(data.getContent());
                    mOffset += data.getContent().size();
                    mRefreshLayout.finishLoadMore();
                    // Logs only the newly added count, whereas a refresh logs the full page.
                    postRequestEvent(data.getContent().size());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Neither failure branch here shows the error view, so the loaded items stay on
                // screen.
                if (code == -1) {
                    mRefreshLayout.finishLoadMore(0, true, false);
                } else {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Initial load, which may be served from the cache.
     */
    public void initNews() {
        fetchCellTickContentList(false);
    }



    /**
     * When the error view is showing, the list is hidden, so a spinner-backed reload runs and
     * skips the cache. Otherwise autoRefresh drives the refresh listener, which calls
     * onRefreshData.
     */
    public void refreshNews() {
        if (isErrorViewShow) {
            fetchCellTickContentList(true);
        } else {
            mRefreshLayout.autoRefresh();
        }

    }

    private void fetchCellTickContentList(boolean isRefresh) {
        TimeFormat.setLocaleTime();
        // The cache is used only on a non-forced load and only while the stored timestamp for this
        // category key has not expired.
        if (!isRefresh && !NewsSettings.getInstance(mContext).isNewsExpired(mICategory.getId() + "_" + mICategory.getLanguage() + "_" + mICategory.getCountry())) {
            CellTickDataProvider.loadCacheContentList(mContext, mICategory, new INewsDataCallBack<CellTickContentData>() {
                // Cache results set only the list and offset and leave the timestamp alone, so it
                // still dates from the last network load. An empty cached list leaves the view
                // unchanged.
                @Override
                public void onSuccess(CellTickContentData data) {
                    if (data != null && !data.isEmpty()) {
                        mAdapter.setContentData(data.getContent());
                        mOffset = data.getContent().size();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // no usable cache: load from the network with the view's own callback
                    CellTickDataProvider.fetchContentList(mContext, mICategory, mOffset, CellTickContentView.this);
                    // The spinner hides the list until the view's own onSuccess or onFailure swaps
                    // it out.
                    startLoading();
                }
            });
        } else {
            // Forced or expired: show the spinner and load the first page from offset 0.
            startLoading();
            CellTickDataProvider.fetchContentList(mContext, mICategory, 0, this);
        }
    }

    /**
     * Result of the spinner-backed loads: it replaces the list, records the fetch time under the
     * same key as the cache and then shows the list.
     */
    @Override
    public void onSuccess(CellTickContentData data) {
        if (data != null && !data.isEmpty()) {
            mOffset = data.getContent().size();
            mAdapter.setContentData(data.getContent());
            NewsSettings.getInstance(mContext).updateNewsTime(mICategory.getId() + "_" + mICategory.getLanguage() + "_" + mICategory.getCountry());
            postRequestEvent(mOffset);
        }
        loadingSuccess();
    }

    /**
     * Sends the analytics event "cell_tick_display" with the number of items just shown.
     */
    private void postRequestEvent(int dataSize) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", dataSize);
        UmeAnalytics.logEvent(mContext, "cell_tick_display", bundle);
    }

    /**
     * Any failure of a spinner-backed load, including -1, switches to the error view.
     */
    @Override
    public void onFailure(int code, String msg) {
        loadingError();
    }

    /**
     * Each of these three methods leaves exactly one of spinner, list and error view visible and
     * does not touch the refresh layout's indicators.
     */
    private void startLoading() {
        mRecyclerView.setVisibility(GONE);
        mLoadingErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.start();
    }

    private void loadingSuccess() {
        isErrorViewShow = false;
        mRecyclerView.setVisibility(VISIBLE);
        mLoadingErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);
        mLoadingView.stop();
    }

    private void loadingError() {
        isErrorViewShow = true;
        mRecyclerView.setVisibility(GONE);
        mLoadingErrorView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mLoadingView.stop();
    }

    @Override
    public void onClick(View v) {
        // Tapping the error view retries; because isErrorViewShow is true at that point,
        // refreshNews takes the spinner path and skips the cache.
        if (v == mLoadingErrorView) {
            refreshNews();
        }
    }

}
