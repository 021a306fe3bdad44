/*
 * Shows one web-based feed tab in a KWebView and opens links the user taps in the main browser.
 * The constructor only prepares tap tracking. initialize, called by the feed when the page is
 * selected, initializes the web view, installs the observer and loads the tab's URL once.
 * dispatchTouchEvent feeds every touch to a gesture detector whose single-tap callback raises a
 * flag, and shouldOverrideUrlLoading consumes that flag to redirect the next navigation.
 */
package com.braranor.browser.homeview.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;

import com.braranor.browser.homeview.news.INewsViewProvider;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.sumebrowser.core.apis.TouchEventListener;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.view.KWebView;

public class TabPage extends KWebView implements INewsViewProvider {
    private boolean pageLoaded;
    private TabItem tabItem;
    private boolean linkTapped;
    private GestureDetector gestureDetector;

    public TabPage(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new TapTracker());
    }

    @Override
    public void refreshView() {
        reload();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public void initialize() {
        // Guarded by pageLoaded, so later selections do nothing. setTabItem must be called first,
        // otherwise no URL loads and the page is still marked as loaded.
        if (!pageLoaded) {
            super.init();
            setupObserver();
            setOnTouchEventListener(new TouchEventListener() {
            });
            if (tabItem != null) {
                LoadUrlParams params = new LoadUrlParams(tabItem.getUrl());
                loadUrl(params);
            }
            pageLoaded = true;
        }
    }

    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }

    private void setupObserver() {
        setObserver(new WebViewObserver() {
            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(String url, boolean handled) {
                // Loads not preceded by a tap return the incoming handled value unchanged.
                boolean loadingListener = handled;

                // a user tap opens the link in the browser instead of this page
                if (linkTapped) {
                    // Cleared at once, so only the first navigation after a tap is redirected.
                    linkTapped = false;
                    BrowserUtils.openUrl(getContext(), url, false, false);
                    loadingListener = true;
                }

                return loadingListener;
            }

            @Override
            public boolean onReceivedError(int errorCode) {
                return false;
            }

            @Override
            public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
                return false;
            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onReceivedIcon(android.graphics.Bitmap icon) {

            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the web view takes the touches; the tracker only watches them for taps
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private class TapTracker extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Set on any single tap, on a link or not; the flag stays raised until the next URL
            // load consumes it.
            linkTapped = true;
            return super.onSingleTapUp(e);
        }
    }
}
