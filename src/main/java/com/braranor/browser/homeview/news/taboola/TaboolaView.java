/*
 * Provides the home news feed tab as a single TaboolaWidget built in the constructor. initTabloola
 * configures the publisher, layout mode, page type, country-based page URL, target and placement
 * from TaboolaUtils. It then sets scrolling and page commands, hooks clicks so that valid URLs
 * open in the browser, and logs a display event. The INewsViewProvider methods hand the widget to
 * the pager, refresh it, report its scroll position and tear it down in destroy.
 */
package com.braranor.browser.homeview.news.taboola;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.braranor.browser.homeview.news.INewsViewProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.URLUtils;

import java.util.HashMap;

public class TaboolaView implements INewsViewProvider {

    private Context mContext;
    private TaboolaWidget mTaboolaWidget;

    public TaboolaView(Context context) {
        mContext = context;
        initTabloola();
    }

    @Override
    public View getView() {
        return mTaboolaWidget;
    }

    @Override
    public boolean isScrollTop() {
        return mTaboolaWidget.isScrolledToTop();
    }

    @Override
    public void refreshView() {
        mTaboolaWidget.refresh();
    }

    @Override
    public boolean isEmpty() {
        // Always false, whether or not the widget has loaded any content.
        return false;
    }

    @Override
    public void destroy() {
        try {
            // Detaches the widget from its parent before clearing and destroying it. Any Exception
            // raised in these steps is printed and not rethrown.
            mTaboolaWidget.onDestroy();
            ViewParent parent = mTaboolaWidget.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mTaboolaWidget);
            }
            mTaboolaWidget.setVisibility(View.GONE);
            mTaboolaWidget.removeAllViews();
            mTaboolaWidget.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabloola() {
        mTaboolaWidget = new TaboolaWidget(mContext);
        //taboola-new this is the publisher ID, it reflects the organization using the service
        mTaboolaWidget.setPublisher(TaboolaUtils.NEWS_PUBLISHER_ID)
                .setMode(TaboolaUtils.NEWS_MODE)
                .setPageType(TaboolaUtils.NEWS_PAGE_TYPE)
                //taboola-new this is a unique identifier for the URL of the page writing the widget
                .setPageUrl(TaboolaUtils.getNewsPageUrl(mContext))
                .setTargetType(TaboolaUtils.NEWS_TARGET_TYPE)
                .setPlacement(TaboolaUtils.NEWS_PLACEMENT);
                //taboola-new open or close the auto resize height for the widget

        mTaboolaWidget.setAutoResizeHeight(false);
        // Auto-resize is off and the widget scrolls itself, which is why isScrollTop asks the
        // widget for its own scroll position.
        mTaboolaWidget.setScrollEnabled(true);
        mTaboolaWidget.setTaboolaEventListener(new TaboolaEventListener() {
            @Override
            public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int resizeHeight) {
            }

            @Override
            public boolean taboolaViewItemClickHandler(String url, boolean organic) {
                // Invalid URLs are neither logged nor opened. Valid ones log a click and then open
                // in the browser, whether the item is organic or not.
                if (URLUtils.isValidUrl(url)) {
                    postClickEvent();
                    BrowserUtils.openUrl(mContext, url, false, false);
                }
                return false;
            }
        });

        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put("allowNonOrganicClickOverride", "true");
        extraProperties.put("keepDependencies", "true");
        extraProperties.put("user_opt_out", "false");
        mTaboolaWidget.setOptionalPageCommands(extraProperties);

        mTaboolaWidget.getSettings().setTextZoom(100);
        // The display event is logged once per construction, when the widget is configured, not
        // each time it appears on screen.
        postDisplayEvent();
    }

    private void postDisplayEvent() {
        UmeAnalytics.logEvent(mContext, "taboola_display");
    }

    private void postClickEvent() {
        UmeAnalytics.logEvent(mContext, "taboola_click");
    }
}
