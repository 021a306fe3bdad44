/*
 * Shows the home-screen top sites as a ScrollLayout grid of 4 columns by 2 rows per page, with
 * page dots below. Sites for the current privacy space are loaded on a pool thread, and an add
 * tile is appended. A RefreshHandler message then reaches refreshView, which gives the list to the
 * adapter and redraws. Bus event 1029 adds a site, 1030 reloads and 1028 moves to a page and
 * reloads. destroy must be called to unregister from the bus and drop pending refreshes.
 */
package com.braranor.browser.homeview.topsite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.ui.CustomDotView;
import com.braranor.browser.homeview.ui.ScrollLayout;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.WeakHandler;

import java.util.ArrayList;

public class TopSiteView extends LinearLayout implements TopSiteAdapter.AddListener, ScrollLayout.OnSkipToAddListener, ScrollLayout.OnPageChangedListener {

    private ScrollLayout scrollLayout;
    private TopSiteAdapter adapter;
    private ArrayList<Website> websites;
    private String privacySpaceId;
    private int currentPage;
    private Website addWebsite;
    private boolean nightMode = false;
    private int fixedCount;

    private int dotMargin;
    private int dotSize;
    private int selectedDotWidth;
    private LinearLayout guidePoints;

    private Context context;

    private RefreshHandler refreshHandler;

    public TopSiteView(Context context) {
        this(context, null);
    }

    public TopSiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initData must run before initViews, because the scroll layout setup reads privacySpaceId and
     * fixedCount. The adapter starts with a null list, so getCount gives 0 until the first load
     * finishes.
     */
    public TopSiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_topsite, this);

        initData();
        initViews();
        loadWebsites();
    }

    private void initData() {
        AppBus.getInstance().register(this);
        refreshHandler = new RefreshHandler(this);
        // Dot sizes are converted from dp once: a 3dp gap, 4dp dots and a 10dp selected dot.
        dotMargin = DensityUtils.dip2px(context, 3);
        dotSize = DensityUtils.dip2px(context, 4);
        selectedDotWidth = DensityUtils.dip2px(context, 10);
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        fixedCount = DataProvider.getInstance().getWebsiteProvider().getFixedCount();
    }

    private void initViews() {
        initScrollLayout();
        initGuidePoints();
        updateGuidePoints(currentPage);
    }

    private void initGuidePoints() {
        guidePoints = (LinearLayout) findViewById(R.id.ll_guide_points);
    }

    private void initScrollLayout() {
        scrollLayout = (ScrollLayout) findViewById(R.id.top_site_view);
        adapter = new TopSiteAdapter(context, websites);
        adapter.setPrivacySpaceId(privacySpaceId);
        scrollLayout.setOnPageChangedListener(this);
        scrollLayout.setSaAdapter(adapter);
        adapter.setAddListener(this);
        scrollLayout.setOnSkipToAddListener(this);
        // fixed sites only apply to the default privacy space
        scrollLayout.setFixedCount("0".equalsIgnoreCase(privacySpaceId) ? fixedCount : 0);
        // 4 columns by 2 rows, so 8 tiles fill a page.
        scrollLayout.setColCount(4);
        scrollLayout.setRowCount(2);
        scrollLayout.setEdit(false);
        scrollLayout.init();
        scrollLayout.refresh();
    }

    /**
     * All dots are rebuilt on every call. For example, with 3 pages and position 1, the widths are
     * 4, 10 and 4 dp, and each dot after the first has a 3dp left gap. With one page or none, the
     * row is hidden.
     */
    private void updateGuidePoints(int position) {
        if (guidePoints.getChildCount() > 0) {
            guidePoints.removeAllViews();
        }
        int pages = scrollLayout.getPages();
        if (pages > 1) {
            guidePoints.setVisibility(View.VISIBLE);
        } else {
            guidePoints.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lparam;
        CustomDotView pointer;
        for (int i = 0; i < pages; i++) {
            pointer = new CustomDotView(context);
            if (i == position) {
                pointer.setSelected(true);
                lparam = new LinearLayout.LayoutParams(selectedDotWidth, dotSize);
            } else {
                pointer.setSelected(false);
                lparam = new LinearLayout.LayoutParams(dotSize, dotSize);
            }
            if (i != 0) {
                lparam.leftMargin = dotMargin;
            }
            pointer.setLayoutParams(lparam);
            guidePoints.addView(pointer);
        }
    }

    // Appends the trailing "add" tile to the site list
    private void addAddItem() {
        // A null list from the provider becomes an empty one, so the add tile still appears.
        if (this.websites == null) {
            this.websites = new ArrayList<>();
        }
        // The adapter treats this entry as the add tile only because it is last. Its asset name
        // loses its prefix in bindIcon.
        addWebsite = new Website(null, getResources().getString(R.string.add), "http://addtopsite_protocol",
                "icon_homepage_add_topsite_icon.png", Integer.valueOf(0), true, true,
                Integer.valueOf(0), Integer.valueOf(0), true, privacySpaceId, true, null);
        this.websites.add(addWebsite);
    }

    @Override
    public void onPage2Other(int tag, int i) {
        // The page is stored so later reloads scroll back to it.
        currentPage = i;
        updateGuidePoints(i);
    }

    @Override
    public void onSkipToAdd() {
        try {
            Intent intent = new Intent();
            // The editor is found through an implicit action built from the package name and gets
            // the current page. If no activity handles the action, the exception is swallowed and
            // nothing happens.
            intent.setAction(context.getPackageName() + ".add.edit");
            intent.putExtra("current_page", currentPage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The fade-in transition is applied only when the context is an Activity.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.fade_in, 0);
            }
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onAddClick() {
        try {
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".add.web");
            intent.putExtra("night", nightMode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    public void updatePrivacySpace() {
        this.privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        // Scrolls to the first page, updates the adapter's analytics flag, then reloads the sites
        // for the new space id.
        this.scrollLayout.scrollToPage(0);
        if (this.adapter != null) {
            this.adapter.setPrivacySpaceId(privacySpaceId);
        }
        this.loadWebsites();
    }

    public void destroy() {
        AppBus.getInstance().unregister(this);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    /**
     * Otto delivers each BusEvent posted to AppBus here. Code 1028 expects an Integer page index
     * in its data.
     */
    @Subscribe
    public void updateWebsite(BusEvent event) {
        switch (event.getCode()) {
            case 1029: {
                Object data = event.getData();
                if (data instanceof Website) {
                    Website website = (Website) data;
                    addWebsite(website);
                }
                break;
            }
            case 1030:
                loadWebsites();
                break;
            case 1028:
                setCurrentPage((Integer) event.getData());
                break;
        }
    }

    private void addWebsite(Website website) {
        if (website != null) {
            try {
                IWebsiteProvider websiteProvider = DataProvider.getInstance().getWebsiteProvider();
                // The duplicate check is by URL within the current privacy space. A duplicate only
                // shows a toast, and any exception from the provider is swallowed.
                if (websiteProvider.isWebsiteExist(website.getUrl(), privacySpaceId)) {
                    Toast.makeText(context, getResources().getString(R.string.url_duplicate), Toast.LENGTH_SHORT).show();
                } else {
                    websiteProvider.addWebsite(website);
                    loadWebsites();
                }
            } catch (Exception e) {

            }
        }
    }

    private void setCurrentPage(int pos) {
        currentPage = pos;
        loadWebsites();
    }

    private void loadWebsites() {
        // The websites field is replaced from a pool thread, then message 0 hands the refresh to
        // RefreshHandler. After destroy, refreshHandler is null, so a load still running finishes
        // without a redraw.
        ThreadPoolManager.getInstance().executor(
                new Runnable() {
                    @Override
                    public void run() {
                        websites = DataProvider.getInstance().getWebsiteProvider().getAllWebsite(privacySpaceId);
                        addAddItem();
                        if (refreshHandler != null) {
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }
                }
        );
    }

    private void refreshView() {
        if (adapter != null) {
            adapter.setWebsites(websites);
            // The fixed count is set again because the privacy space may have changed since
            // initScrollLayout.
            scrollLayout.setFixedCount("0".equalsIgnoreCase(privacySpaceId) ? fixedCount : 0);
            scrollLayout.refresh();
            scrollLayout.scrollToPage(currentPage); // e.g. the page the editor was left on
            updateGuidePoints(currentPage);
        }
    }

    /**
     * The handler is a static class with a weak reference, so pending messages do not keep the
     * view alive. If the view has been collected, the message is dropped.
     */
    private static class RefreshHandler extends WeakHandler<TopSiteView> {

        public RefreshHandler(TopSiteView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopSiteView view = this.getRef().get();
            if (view != null) {
                view.refreshView();
            }
        }
    }

}
