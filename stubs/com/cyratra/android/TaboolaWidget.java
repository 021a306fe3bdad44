/*
 * Unlike the SDK's widget, this one shows only what TaboolaApi.getInstance() returns for its
 * placement, as a plain list of links. It loads that list by itself when first attached to a
 * window and again on refresh(). It marks an item as sponsored by that item's origin field.
 */
package com.cyratra.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.optionalcommands.OptionalPageCommands;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the content SDK's feed widget (ad/recommendation service, not served). A WebView
 * that shows the items of its placement, fetched through the TaboolaApi stand-in (so from the
 * content a run or test hands it), as a plain list of links. A tapped link goes to the
 * TaboolaEventListener; the widget opens it itself only when there is no listener or the listener
 * returns true. Content loads when the widget is attached and on refresh().
 */
public class TaboolaWidget extends WebView {
    private static final String TAG = "TaboolaWidget";
    private static final int ITEM_COUNT = 10;

    private String publisher;
    private String mode;
    private String pageType;
    private String pageUrl;
    private String targetType;
    private String placement;
    private boolean autoResizeHeight;
    private boolean scrollEnabled = true;
    private boolean loaded;
    private TaboolaEventListener listener;
    private final OptionalPageCommands pageCommands = new OptionalPageCommands(false);
    private final Set<String> sponsoredUrls = new HashSet<>();

    public TaboolaWidget(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean organic = !sponsoredUrls.contains(url);
                if (listener == null || listener.taboolaViewItemClickHandler(url, organic)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (autoResizeHeight && listener != null) {
                    listener.taboolaViewResizeHandler(TaboolaWidget.this, getContentHeight());
                }
            }
        });
    }

    public TaboolaWidget setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public TaboolaWidget setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        this.targetType = targetType;
        return this;
    }

    public TaboolaWidget setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    public void setAutoResizeHeight(boolean autoResizeHeight) {
        this.autoResizeHeight = autoResizeHeight;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        setVerticalScrollBarEnabled(scrollEnabled);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setTaboolaEventListener(TaboolaEventListener listener) {
        this.listener = listener;
    }

    public void setOptionalPageCommands(HashMap<String, String> commands) {
        pageCommands.addParameters2(new HashMap<>(commands));
    }

    public boolean isScrolledToTop() {
        return getScrollY() == 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            refresh();
        }
    }

    public void refresh() {
        loaded = true;
        TBRecommendationsRequest request = new TBRecommendationsRequest(pageUrl, pageType)
                .addPlacementRequest(new TBPlacementRequest(placement, ITEM_COUNT));
        TaboolaApi.getInstance().fetchRecommendations(request, new TBRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBRecommendationsResponse response) {
                showItems(response.getPlacementsMap().get(placement));
            }

            @Override
            public void onRecommendationsFailed(Throwable throwable) {
                Logger.warn(TAG, "fetch failed for " + publisher + "/" + placement + ": " + throwable.getMessage());
            }
        });
    }

    private void showItems(TBPlacement items) {
        StringBuilder html = new StringBuilder("<html><body class='").append(Html.escapeHtml(String.valueOf(mode)))
                .append(' ').append(Html.escapeHtml(String.valueOf(targetType))).append("'>");
        String commands = pageCommands.getCommandsString();
        if (!commands.isEmpty()) {
            html.append("<script>window._taboola=window._taboola||[];").append(commands).append("</script>");
        }
        sponsoredUrls.clear();
        if (items != null) {
            for (TBRecommendationItem item : items.getItems()) {
                String url = item.getExtraDataMap().get("url");
                String name = String.valueOf(item.getExtraDataMap().get("name")).replace("\"", "");
                String origin = item.getExtraDataMap().get("origin");
                if (origin != null && origin.replace("\"", "").equalsIgnoreCase("sponsored")) {
                    sponsoredUrls.add(url);
                }
                html.append("<p><a href=\"").append(Html.escapeHtml(String.valueOf(url))).append("\">")
                        .append(Html.escapeHtml(name)).append("</a></p>");
            }
        }
        html.append("</body></html>");
        loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    public void onDestroy() {
        stopLoading();
        listener = null;
    }
}
