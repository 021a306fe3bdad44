/*
 * Hosts CellTick news as a sliding tab strip over a ViewPager, with one page per category, and
 * acts as the home view's news provider. Construction inflates the layout, attaches the pager
 * adapter, reads the language and country, and then fetches categories, either from cache while
 * the cache for that language and country is fresh or from the network. Network replies come back
 * to this view's onSuccess and onFailure, which fill the adapter, bind the tabs, log request
 * timing and switch between the loading, error and content views. Tapping the error view repeats
 * the fetch, and selecting a tab loads that page's news.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.INewsDataCallBack;
import com.braranor.browser.homeview.news.INewsViewProvider;
import com.braranor.browser.homeview.news.NewsSettings;
import com.braranor.browser.homeview.news.loadingview.CircleLoadingView;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.PhoneInfo;

import java.util.Locale;

public class CellTickNewsView extends RelativeLayout implements View.OnClickListener, INewsDataCallBack<CellTickCategoryData>, INewsViewProvider {

    private Context mContext;

    private View mRootView;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private CellTickPagerAdapter mAdapter;
    private View mLineView;

    private CircleLoadingView mLoadingView;
    private LinearLayout mLoadingErrorView;
    private LinearLayout mCellTickContainerView;

    private String mLanguage;
    private String mCountry;

    /**
     * Wall-clock milliseconds when the expired-cache network fetch began; postRequestEvent
     * subtracts it to report how long the request took.
     */
    private long mStartLoadingCategoryTime;

    public CellTickNewsView(Context context) {
        this(context, null);
    }

    public CellTickNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initAdapter needs the pager found by initView, and fetchCategory builds
     * its cache key from the language and country set by initLanguage.
     */
    public CellTickNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initAdapter();
        initLanguage();
        fetchCategory();
    }

    /**
     * Both values go into the category cache key, so a change in either one is treated as a
     * separate cache with its own expiry.
     */
    private void initLanguage() {
        mLanguage = Locale.getDefault().getLanguage();
        mCountry = PhoneInfo.getInstance(mContext).getCountry(mContext);
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_celltick_tab_view, this);
        mTabLayout = (SlidingTabLayout) mRootView.findViewById(R.id.celltick_tab_layout);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.celltick_view_pager);
        mLineView = mRootView.findViewById(R.id.celltick_tab_line);

        mLoadingView = (CircleLoadingView) mRootView.findViewById(R.id.news_loading_view);
        mLoadingErrorView = (LinearLayout) mRootView.findViewById(R.id.loading_error_layout);
        mCellTickContainerView = (LinearLayout) mRootView.findViewById(R.id.celltick_news_container);

        // Only the error view gets this listener, and onClick relies on that to start a retry.
        mLoadingErrorView.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new CellTickPagerAdapter(mContext);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages other than the first load their news only when selected; getView returns
                // null for a page the adapter has not instantiated, and then nothing is loaded.
                CellTickContentView cellTickContentView = mAdapter.getView(i);
                if (cellTickContentView != null) {
                    cellTickContentView.initNews();
                }
                // Unlock home page paging only when the last tab is selected
                if (i == mAdapter.getCount() - 1) {
                    AppBus.getInstance().post(new BusEvent(518, false));
                } else {
                    AppBus.getInstance().post(new BusEvent(518, true));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void fetchCategory() {
        // For language en and country US the key is category_en_US, so each language and country
        // pair keeps its own cache time.
        if (NewsSettings.getInstance(mContext).isCategoryExpired("category_" + mLanguage + "_" + mCountry)) {
            // 没有缓存或者已经缓存过期
            startLoading();
            // The reply comes back to this view, whose onSuccess records the fetch time that lets
            // the next call use the cache.
            CellTickDataProvider.fetchCategoryList(mContext, mLanguage, mCountry, this);
            // 记录开始请求时间
            mStartLoadingCategoryTime = System.currentTimeMillis();
        } else {
            // A cached list that is empty or fails to load falls back to a network fetch. In that
            // case this view itself takes the reply, as on a first load.
            CellTickDataProvider.loadCacheCategoryList(mContext, mLanguage, mCountry, new INewsDataCallBack<CellTickCategoryData>() {
                @Override
                public void onSuccess(CellTickCategoryData categories) {
                    if (categories != null && !categories.isEmpty()) {
                        // The cached path binds the tabs but neither updates the cache time nor
                        // logs a request event.
                        mAdapter.setCategoryData(categories.getCategories());
                        mTabLayout.setViewPager(mViewPager);
                    } else {
                        CellTickDataProvider.fetchCategoryList(mContext, mLanguage, mCountry, CellTickNewsView.this);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    CellTickDataProvider.fetchCategoryList(mContext, mLanguage, mCountry, CellTickNewsView.this);
                }
            });
        }
    }

    @Override
    public void onSuccess(CellTickCategoryData categories) {
        // A null or empty reply still counts as a success: the tab line is hidden, the content
        // view is shown and a request event with code 200 is logged, but the cache time is not
        // updated, so the next fetchCategory asks the network again.
        if (categories != null && !categories.isEmpty()) {
            mAdapter.setCategoryData(categories.getCategories());
            mTabLayout.setViewPager(mViewPager);
            // Recording the time here starts the expiry window that fetchCategory checks on its
            // next call.
            NewsSettings.getInstance(mContext).updateCategoryTime("category_" + mLanguage + "_" + mCountry);
        } else {
            mLineView.setVisibility(GONE);
        }
        postRequestEvent(true, 200);
        loadingSuccess();
    }

    private void postRequestEvent(boolean isSuccess, int code) {
        // Elapsed milliseconds since the fetch started; a request that began at 1000 and is
        // answered at 1350 logs a time of 350.
        long time = System.currentTimeMillis() - mStartLoadingCategoryTime;
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putInt("code", code);
        UmeAnalytics.logEvent(mContext, "cell_tick_tab_request", bundle);
    }

    @Override
    public void onFailure(int code, String msg) {
        // The provider's failure code is logged unchanged, with isSuccess set to false.
        loadingError();
        postRequestEvent(false, code);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isScrollTop() {
        return false;
    }

    @Override
    public void refreshView() {
        // Refreshes only the page currently shown; other pages keep their news until they are
        // selected or refreshed themselves.
        int index = mViewPager.getCurrentItem();
        CellTickContentView cellTickContentView = mAdapter.getView(index);
        if (cellTickContentView != null) {
            cellTickContentView.refreshNews();
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void destroy() {

    }

    /**
     * These three helpers keep exactly one of the loading, error and content views visible, and
     * they stop the spinner whenever it is hidden.
     */
    private void startLoading() {
        mCellTickContainerView.setVisibility(GONE);
        mLoadingErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.start();
    }

    private void loadingSuccess() {
        mCellTickContainerView.setVisibility(VISIBLE);
        mLoadingErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);
        mLoadingView.stop();
    }

    private void loadingError() {
        mCellTickContainerView.setVisibility(GONE);
        mLoadingErrorView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mLoadingView.stop();
    }

    @Override
    public void onClick(View v) {
        if (v == mLoadingErrorView) {
            // A retry runs the full cache check again, so a cache that became fresh in the
            // meantime is used without a network call.
            fetchCategory();
        }
    }
}
