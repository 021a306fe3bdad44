/*
 * Builds the browser's bottom bar from a layout and switches it between three arrangements: a
 * default bar with the news button, a news bar where that button is replaced by refresh, and a
 * navigation bar with back, forward, home, a second menu button and a second tab-count button. Tab
 * events from the host run applyTabState, which reads the current tab from the ToolbarDataProvider
 * and picks the arrangement from whether that tab is the new tab page and whether the
 * BrowserDelegate reports feed news visible. One listener routes every click either to the
 * delegate or straight to the current tab, then logs an analytics event; news and refresh log only
 * when a delegate is set. setToolbarDataProvider must be called before any tab event or click,
 * because those paths read the provider without a null check.
 */
package com.braranor.browser.mini.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.mini.ui.toolbar.ToolbarDataProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.sumebrowser.core.impl.tab.Tab;

public class Bottombar extends FrameLayout implements View.OnClickListener {
    private ToolbarDataProvider toolbarDataProvider;
    /**
     * May stay null: each delegate call is guarded, and without a delegate applyTabState never
     * picks the news arrangement.
     */
    private BrowserDelegate browserDelegate;

    private Context context;
    private LinearLayout mainLayout;
    private ImageButton newsButton;
    private ImageButton refreshButton;
    /**
     * The main layout and the navigation layout each have their own tab-switcher button and count
     * label. Both pairs trigger the same action, and setTabCount updates both labels together.
     */
    private View multiWindowButton;
    private TextView tabCountText;
    private ImageButton menuButton;
    private LinearLayout navLayout;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton secondMenuButton;
    private ImageButton homeButton;
    private View multiWindowButtonAlt;
    private TextView multiWindowCountText;

    public Bottombar(Context context) {
        this(context, null);
    }

    public Bottombar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view itself, looks up the children, then sets the first
     * arrangement. The calls after inflation rely on initViews having filled every field.
     */
    public Bottombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.af, this);
        initViews();
        bindClickListeners();
        // default night mode is off
        setNightMode(false);
        // showNavBar runs before showDefaultBar, so the default arrangement wins and its
        // transparent background replaces the one setNightMode just set.
        showNavBar();
        showDefaultBar();
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.ia);
        newsButton = (ImageButton) findViewById(R.id.nh);
        refreshButton = (ImageButton) findViewById(R.id.ni);
        multiWindowButton = findViewById(R.id.nf);
        tabCountText = (TextView) findViewById(R.id.ng);
        menuButton = (ImageButton) findViewById(R.id.ne);
        navLayout = (LinearLayout) findViewById(R.id.wr);
        backButton = (ImageButton) findViewById(R.id.nj);
        forwardButton = (ImageButton) findViewById(R.id.nk);
        secondMenuButton = (ImageButton) findViewById(R.id.nm);
        homeButton = (ImageButton) findViewById(R.id.nl);
        multiWindowButtonAlt = findViewById(R.id.nn);
        multiWindowCountText = (TextView) findViewById(R.id.no);
    }

    private void bindClickListeners() {
        newsButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        multiWindowButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        secondMenuButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        multiWindowButtonAlt.setOnClickListener(this);
    }

    public void setToolbarDataProvider(ToolbarDataProvider toolbarDataProvider) {
        this.toolbarDataProvider = toolbarDataProvider;
    }

    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        this.browserDelegate = browserDelegate;
    }

    /**
     * Only the false case changes anything; passing true leaves the current background as it is.
     */
    public void setNightMode(boolean isNight) {
        if (!isNight) {
            this.setBackgroundResource(R.drawable.as);
        }
    }

    /**
     * Public way back to the default arrangement; it does not look at the current tab.
     */
    public void refreshBar() {
        showDefaultBar();
    }

    /**
     * Shows the main layout with news in place of refresh and drops the background to transparent.
     */
    private void showDefaultBar() {
        mainLayout.setVisibility(View.VISIBLE);
        newsButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        navLayout.setVisibility(View.GONE);
        this.setBackgroundResource(com.braranor.commontools.R.color.transparent);
    }

    /**
     * Reached from a news click, or from applyTabState on the new tab page with feed news visible.
     * Refresh replaces the news button, and the bar gets its own background.
     */
    private void showNewsBar() {
        mainLayout.setVisibility(View.VISIBLE);
        newsButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        navLayout.setVisibility(View.GONE);
        this.setBackgroundResource(com.braranor.commontools.R.mipmap.bg_bottombar);
    }

    /**
     * Used for any current tab that is not the new tab page. Only layout visibility changes, so
     * the news and refresh buttons keep whatever visibility they had.
     */
    private void showNavBar() {
        mainLayout.setVisibility(View.GONE);
        navLayout.setVisibility(View.VISIBLE);
        this.setBackgroundResource(com.braranor.commontools.R.mipmap.bg_bottombar);
    }

    /**
     * Both menu buttons get the same icon, so the two layouts stay alike.
     */
    public void setMenuIcons(boolean nightMode) {
        if (nightMode) {
            menuButton.setImageResource(R.drawable.cl);
            secondMenuButton.setImageResource(R.drawable.cl);
        } else {
            menuButton.setImageResource(R.drawable.cm);
            secondMenuButton.setImageResource(R.drawable.cm);
        }
    }

    public void setHomeIcon(boolean isHome) {
        //set home icon
        if (isHome) {
            homeButton.setImageResource(R.drawable.cj);
        } else {
            homeButton.setImageResource(R.drawable.ck);
        }
    }

    /**
     * Writes the count as text to both labels, so 3 becomes "3". No cap is applied, so 120 shows
     * as "120".
     */
    public void setTabCount(int count) {
        String tabCount = count + "";
        tabCountText.setText(tabCount);
        multiWindowCountText.setText(tabCount);
    }

    /**
     * State 2 matches no case in updateNavButtons, so a page start leaves back and forward as they
     * were.
     */
    public void onPageStarted() {
        updateNavButtons(2);
    }

    /**
     * State 3 re-reads the tab's history, so back and forward reflect the finished navigation.
     */
    public void onPageFinished() {
        updateNavButtons(3);
    }

    /**
     * A null tab is ignored. Otherwise the tab passed in only gates the update, and applyTabState
     * works from the provider's current tab.
     */
    public void onTabSelected(Tab tab) {
        if (tab != null){
            applyTabState(tab);
        }
    }

    public void onTabUpdated(Tab tab) {
        if (tab != null) {
            applyTabState(tab);
        }
    }

    /**
     * Nav buttons are refreshed first, then the bar is chosen. If the current tab is the new tab
     * page and the delegate reports feed news visible, the news bar shows. The same page with no
     * delegate gives the default bar, and any other page gives the navigation bar. Nothing changes
     * when the provider has no current tab.
     */
    private void applyTabState(Tab tab) {
        updateNavButtons(1);
        Tab toolbarTab = toolbarDataProvider.getCurrentTab();
        if (toolbarTab != null) {
            toolbarTab.isLoading();
            if (toolbarTab.isNewTabPage()) {
                if (browserDelegate != null && browserDelegate.isFeedNewsVisible()) {
                    showNewsBar();
                } else {
                    showDefaultBar();
                }
            } else {
                showNavBar();
            }
        }
    }

    /**
     * States 1 (tab updated) and 3 (page finished) enable back and forward from canGoBack and
     * canGoForward. Any other value, or no current tab, leaves both buttons untouched.
     */
    public void updateNavButtons(int state) {
        Tab toolbarTab = toolbarDataProvider.getCurrentTab();
        if (toolbarTab != null) {
            switch (state) {
                // tab updated or page finished
                case 1:
                case 3:
                    backButton.setEnabled(toolbarTab.canGoBack());
                    forwardButton.setEnabled(toolbarTab.canGoForward());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no current tab every click is dropped, including menu and tab-switcher clicks that
        // do not use the tab.
        final Tab toolbarTab = toolbarDataProvider.getCurrentTab();
        if (toolbarTab == null) {
            return;
        }

        final int id = v.getId();
        switch (id) {
            // News: the delegate opens the feed and the bar switches to the news arrangement. With
            // no delegate nothing happens and nothing is logged.
            case R.id.nh:
                if (browserDelegate != null) {
                    browserDelegate.showFeedNews();
                    showNewsBar();
                    UmeAnalytics.logEvent(context, "bottombar_news");
                }
                break;
            case R.id.ni:
                if (browserDelegate != null) {
                    browserDelegate.refreshFeedNews();
                    UmeAnalytics.logEvent(context, "bottombar_refresh");
                }
                break;
            // Both tab-switcher buttons share one action, and the event is logged even when no
            // delegate is set.
            case R.id.nf:
            case R.id.nn:
                if (browserDelegate != null) {
                    browserDelegate.onShowMultiWindow();
                }
                UmeAnalytics.logEvent(context, "bottombar_multi_tab");
                break;
            // Both menu buttons open the same popup menu through the delegate.
            case R.id.ne:
            case R.id.nm:
                if (browserDelegate != null) {
                    browserDelegate.onShowPopupMenu();
                }
                UmeAnalytics.logEvent(context, "bottombar_menu");
                break;
            // Back and forward act on the tab directly; their enabled state comes from
            // updateNavButtons.
            case R.id.nj:
                toolbarTab.goBack();
                UmeAnalytics.logEvent(context, "bottombar_back");
                break;
            case R.id.nk:
                toolbarTab.goForward();
                UmeAnalytics.logEvent(context, "bottombar_forward");
                break;
            case R.id.nl:
                toolbarTab.loadHomePage();
                UmeAnalytics.logEvent(context, "bottombar_home");
                break;
        }
    }
}
