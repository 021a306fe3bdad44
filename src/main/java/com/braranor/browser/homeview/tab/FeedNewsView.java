/*
 * Hosts the home news feed: a sliding tab strip over a ParentViewPager whose pages come from the
 * remote tab list. All setup happens in onFinishInflate, which finds the child views, builds the
 * tabs and adapter, attaches the page listener and loads the show and hide animations. The view
 * must therefore be inflated from a layout that contains those ids. Selecting a page loads a
 * TabPage on first use or re-enables scrolling for a CellTickNewsView. The back button calls a
 * registered listener, and the search button posts a bus event and logs it.
 */
package com.braranor.browser.homeview.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.model.NewsModel;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.INewsViewProvider;
import com.braranor.browser.homeview.news.celltick.CellTickNewsView;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;

import java.util.ArrayList;
import java.util.List;

public class FeedNewsView extends LinearLayout implements View.OnClickListener {

    private PageChangeListener pageChangeListener;
    private SlidingTabLayout tabLayout;
    private ParentViewPager viewPager;
    private Context context;
    private View tabLine;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private TabPageAdapter adapter;
    private ImageView backButton;
    private TextView searchButton;
    /**
     * Optional; back clicks are ignored while it is null.
     */
    private FeedBackListener backListener;

    public FeedNewsView(Context context) {
        this(context, null);
    }

    public FeedNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.home_news_tab_layout);
        viewPager = (ParentViewPager) findViewById(R.id.home_news_view_pager);
        tabLine = (View) findViewById(R.id.home_tab_line);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchButton = (TextView) findViewById(R.id.tv_search);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        setupTabs();
        setupPageListener();
        loadAnimations();
    }

    private void loadAnimations() {
        try {
            // If loading fails, the exception is printed and the affected animation field stays
            // null.
            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_news_enter);
            exitAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_news_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(enterAnimation);
    }

    public void hide() {
        setVisibility(GONE);
        startAnimation(exitAnimation);
    }

    private void setupTabs() {
        List<TabItem> tabItems = buildTabItems();
        int size = tabItems.size();
        // With no tabs the whole view is hidden. With exactly one tab, the tab strip and its
        // divider line are hidden and the single page fills the pager. The adapter is still
        // created in both cases.
        if (size == 0) {
            setVisibility(GONE);
        } else if (size == 1) {
            tabLayout.setVisibility(GONE);
            tabLine.setVisibility(GONE);
        }

        adapter = new TabPageAdapter(context);
        adapter.setData(tabItems);

        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // CellTick pages start out free to scroll; setCanScroll may restrict this later.
        viewPager.setCanScrollCellTickView(true);
    }

    private void setupPageListener() {
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not call onPageSelected for the initial page, so the first selection is
        // replayed after layout to load the first tab.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                FeedNewsView.this.pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    public View getView() {
        return this;
    }

    public void setCanScroll(boolean canScroll) {
        // With a single page there is nothing to swipe to, so CellTick scrolling stays enabled and
        // the argument is ignored.
        if (adapter != null && adapter.getCount() == 1) {
            viewPager.setCanScrollCellTickView(true);
        } else {
            viewPager.setCanScrollCellTickView(canScroll);
        }
    }

    public void refreshCurrent() {
        int currentItem = viewPager.getCurrentItem();
        // Null when the page has not been instantiated yet or is a quick-game slot, in which case
        // nothing is refreshed.
        INewsViewProvider provider = adapter.getViewProvider(currentItem);
        if (provider != null) {
            provider.refreshView();
        }
    }

    public List<TabItem> buildTabItems() {
        List<TabItem> tabs = new ArrayList<>();
        List<NewsModel.TabsConBean> tabsList = DataProvider.getInstance().getNewsProvider().getTabsList();
        // A null or empty tab list gives an empty result. Otherwise each remote tab becomes one
        // TabItem of id, title and URL, in the same order.
        if (tabsList != null && tabsList.size() > 0) {
            for (NewsModel.TabsConBean tabsConBean : tabsList) {
                tabs.add(new TabItem(tabsConBean.getTabId(), tabsConBean.getTitle(), tabsConBean.getUrl()));
            }
        }
        return tabs;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (backListener != null) {
                backListener.onBackClicked();
            }
        } else if (v == searchButton) {
            // Posts the search request on the app bus, then logs the click.
            AppBus.getInstance().post(new BusEvent(1027));
            UmeAnalytics.logEvent(context, "feed_news_search_click");
        }
    }

    public interface FeedBackListener {
        public void onBackClicked();
    }

    public void setFeedNewsBackListener(FeedBackListener backListener) {
        this.backListener = backListener;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            INewsViewProvider provider = adapter.getViewProvider(position);
            if (provider != null) {
                // TabPage.initialize loads its URL only once, so reselecting a tab does not reload
                // it. A CellTick page re-enables pager scrolling on every selection.
                if (provider instanceof TabPage) {
                    ((TabPage) provider).initialize();
                } else if (provider instanceof CellTickNewsView) {
                    viewPager.setCanScrollCellTickView(true);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
