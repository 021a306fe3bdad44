/*
 * Builds the browser home page: it inflates a layout, then inserts a search box, an ad block and a
 * top-sites view into a vertical container that sits inside a SmartRefreshLayout. Pull-down and
 * pull-up drags on that layout fade and shrink those three views. When a drag is released past a
 * threshold, an AppBus event is posted and an analytics event is logged. The feed news view is
 * inflated lazily from a ViewStub the first time it is shown. The remaining HomePage calls forward
 * to the child views, and the BrowserDelegate is told when the feed is closed.
 */
package com.braranor.browser.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.braranor.browser.homeview.home.HomeAdBlockView;
import com.braranor.browser.homeview.home.HomeSearchBoxView;
import com.braranor.browser.homeview.tab.FeedNewsView;
import com.braranor.browser.homeview.topsite.TopSiteView;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.DensityUtils;

/**
 * Home Page
 * Now it includes search box, AD banner, top sites list and news feeds
 */

public class HomeView extends FrameLayout implements HomePage,FeedNewsView.FeedBackListener{

  /**
   * The three content views below are created in code rather than found in the layout.
   * homeLogoView is taken from the search box, so fadeViews and scaleViews depend on addSearchBox
   * having run.
   */
  private SmartRefreshLayout refreshLayout;
  private LinearLayout homeContentContainer;
  private ViewStub feedNewsViewStub;
  private Context context;
  private FeedNewsView feedNewsView;
  private TopSiteView topSiteView;
  private HomeSearchBoxView searchBoxView;
  private HomeAdBlockView adBlockView;
  private View homeLogoView;
  private BrowserDelegate browserDelegate;

  /**
   * These hold the last drag percent seen while the finger was down. They are read once the drag
   * is released and reset to 0 after an event fires, so each release posts at most one event.
   */
  private float pullDownOffset;
  private float pullUpOffset;

  public HomeView(Context context) {
    this(context,null);
  }

  public HomeView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.view_home,this);
    initViews();
  }

  private void initViews() {
    feedNewsViewStub = (ViewStub) findViewById(R.id.feed_news_view_stub);
    homeContentContainer = (LinearLayout) findViewById(R.id.home_content_container);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.homeRefreshLayout);
    // Each insert index is valid only because the earlier insert has already happened: adding at
    // index 1 or 2 into a container with fewer children throws IndexOutOfBoundsException.
    addSearchBox();  // index is 0
    addAdBlock();    // index is 1
    addTopSites();      // index is 2
    initRefreshLayout();
  }

  private void initRefreshLayout() {
    refreshLayout.setHeaderMaxDragRate(1f);
    refreshLayout.setFooterMaxDragRate(1.5f);
    refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
      @Override
      public void onHeaderMoving(RefreshHeader refreshHeader, boolean isDragging, float percent,
                    int offset, int headerHeight, int maxDragHeight) {
        // The views are faded and scaled on every header move, both while dragging and while
        // springing back.
        fadeViews(percent,isDragging);
        scaleViews(percent,isDragging);
        if (isDragging){
          pullDownOffset = percent;
        }else {
          // A release after dragging to 40% or more of the header posts event 1027. A shorter pull
          // leaves pullDownOffset unchanged and fires nothing.
          if (pullDownOffset >= 0.4){
            AppBus.getInstance().post(new BusEvent(1027));
            pullDownOffset = 0;
            UmeAnalytics.logEvent(context,"home_pull_down");
          }
        }
      }

      @Override
      public void onFooterMoving(RefreshFooter refreshFooter, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
        if (isDragging){
          pullUpOffset = percent;
        }else {
          // The footer needs 50% before release to post event 1031.
          if (pullUpOffset >= 0.5){
            AppBus.getInstance().post(new BusEvent(1031));
            pullUpOffset = 0;
            UmeAnalytics.logEvent(context,"home_pull_up");
          }
        }
      }
    });
  }

  /**
   * Below 40% the scale is 1 - percent/8, so percent 0.2 gives 0.975 and percent 0.4 gives 0.95.
   * Past 40% while dragging, it holds at that same 0.95, so there is no jump at the boundary.
   */
  private void scaleViews(float percent,boolean isDragging) {
    if (isDragging && percent  > 0.4){
      homeLogoView.setScaleX(0.95f);
      homeLogoView.setScaleY(0.95f);
      adBlockView.setScaleX(0.95f);
      adBlockView.setScaleY(0.95f);
      topSiteView.setScaleX(0.95f);
      topSiteView.setScaleY(0.95f);
    }else {
      homeLogoView.setScaleX(1-percent/8);
      homeLogoView.setScaleY(1-percent/8);
      adBlockView.setScaleX(1-percent/8);
      adBlockView.setScaleY(1-percent/8);
      topSiteView.setScaleX(1-percent/8);
      topSiteView.setScaleY(1-percent/8);
    }
  }

  /**
   * Alpha falls linearly to 0 across the first 40% of the drag: percent 0.1 gives 0.75, and
   * percent 0.4 gives 0.
   */
  private void fadeViews(float percent,boolean isDragging) {
    if (isDragging && percent  > 0.4){
      homeLogoView.setAlpha(0);
      adBlockView.setAlpha(0);
      topSiteView.setAlpha(0);
    }else {
      homeLogoView.setAlpha(1-percent/0.4f);
      adBlockView.setAlpha(1-percent/0.4f);
      topSiteView.setAlpha(1-percent/0.4f);
    }
  }


  private void addSearchBox() {
    searchBoxView = new HomeSearchBoxView(context);
    //Get LOGO view that will be used later
    homeLogoView = searchBoxView.getHomeLogoView();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    //Add top margin which is 1/7 of whole height
    params.topMargin = DensityUtils.screenHeight(context)/7;
    homeContentContainer.addView(searchBoxView,0,params);
  }

  private void addAdBlock() {
    adBlockView = new HomeAdBlockView(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    //Add top margin which is 25dp
    params.topMargin = DensityUtils.dip2px(context,25);
    homeContentContainer.addView(adBlockView,1,params);
  }

  private void addTopSites() {
    topSiteView = new TopSiteView(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    //Add top margin which is 30dp
    params.topMargin = DensityUtils.dip2px(context,30);
    homeContentContainer.addView(topSiteView,2,params);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void release() {
    // Clearing the delegate stops closeFeedNews from calling back into the browser after release.
    browserDelegate = null;
    if (topSiteView != null)
      topSiteView.destroy();
  }

  @Override
  public void resume() {
    //do nothing at the moment
  }


  @Override
  public void setBrowserDelegate(BrowserDelegate delegate) {
    browserDelegate = delegate;
  }

  @Override
  public void showFeedNews() {
    // A ViewStub can be inflated only once, so the inflated FeedNewsView is cached and later calls
    // only show it again.
    if (feedNewsView == null){
      feedNewsView = (FeedNewsView) feedNewsViewStub.inflate();
      feedNewsView.setFeedNewsBackListener(this);
      feedNewsView.show();
    }else {
      feedNewsView.show();
    }
  }

  @Override
  public void closeFeedNews() {
    // The delegate is notified even if the feed was never inflated.
    if (feedNewsView != null)
      feedNewsView.hide();
    if (browserDelegate != null){
      browserDelegate.onFeedNewsClosed();
    }
  }

  @Override
  public void pauseFeedNews() {
    if (feedNewsView != null)
      feedNewsView.refreshCurrent();
  }


  @Override
  public boolean isFeedNewsShowing() {
    // This is false until showFeedNews has inflated the feed at least once.
    return feedNewsView != null && feedNewsView.getVisibility() == VISIBLE;
  }

  @Override
  public void refreshTopSites() {
    if (topSiteView != null)
      topSiteView.updatePrivacySpace();
  }

  @Override
  public void setFeedNewsActive(boolean active) {
    if (feedNewsView != null)
      feedNewsView.setCanScroll(active);
  }

  @Override
  public void setHomeViewVisible(boolean visible) {
    // INVISIBLE keeps the container's layout space, so the refresh layout does not resize when the
    // content is hidden.
    homeContentContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @Override
  public void refreshAdBlock() {
    if (adBlockView != null)
      adBlockView.refresh();
  }

  @Override
  public void refreshSearchBox() {
    if (searchBoxView != null)
      searchBoxView.refreshEngineIcon();
  }

  @Override
  public void onBackClicked() {
    // Back always closes the feed and notifies the delegate, whether or not the feed is showing.
    closeFeedNews();
  }
}
