/*
 * WebView subclass used for pages. Its constructor sets defaults for zoom, mixed content,
 * third-party cookies, focus and scrollbars, and it forwards scroll changes to an optional
 * listener. The destroyed flag is set first in destroy, and from then on scroll events reach
 * neither the base class nor the listener.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braranor.commontools.logger.UmeLogger;
import com.braranor.sumebrowser.core.apis.ScrollChangedListener;
import com.braranor.sumebrowser.core.apis.TouchEventListener;

public class AWebView extends WebView {

    /**
     * Set once destroy starts and never reset.
     */
    protected boolean destroyed = false;
    protected TouchEventListener touchListener;
    private ScrollChangedListener scrollListener;

    private WebSettings webSettings;

    public AWebView(final Context context, final boolean incognito) {
        this(context, null, incognito);
    }

    public AWebView(Context context, AttributeSet attrs, boolean incognito) {
        this(context, attrs, android.R.attr.webViewStyle, incognito);

    }

    public AWebView(Context context, AttributeSet attrs, int defStyle, boolean incognito) {
        super(context, attrs, defStyle);

        webSettings = getSettings();

        webSettings.setDisplayZoomControls(false);

        // Mixed-content mode and per-view third-party cookie acceptance exist from API 21; older
        // versions keep their defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            // allows third party cookies, no matter the setting in
            // CookieManager
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Focusable in touch mode lets the view take focus on touch, as text input in pages needs.
        setFocusable(true);
        setFocusableInTouchMode(true);

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setOnTouchEventListener(TouchEventListener listener) {
        this.touchListener = listener;
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Gives public access to the protected computeVerticalScrollRange, the full scrollable content
     * height in pixels.
     */
    public int getVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!destroyed) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null)
                scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 释放webview内存
     */
    @Override
    public void destroy() {
        destroyed = true;
        try {
            UmeLogger.i("AWebView destroy");

            setVisibility(View.GONE);
            // Detached from its parent before the base destroy, so the view is out of any
            // hierarchy when it is torn down.
            final ViewParent parent = getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(this);

            freeMemory();


            removeAllViews();

            // 释放资源
            setWebChromeClient(null);
            setWebViewClient(null);
            setOnTouchEventListener(null);
            setOnScrollChangedListener(null);
            setOnLongClickListener(null);
            setDownloadListener(null);

            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
