package com.braranor.sumebrowser.core.apis;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

/**
 * Page-loading events of one web view, as DelegatingWebViewClient hands them on.
 */
public interface WebViewCallback {

    /**
     * Return true to stop the view from loading url itself.
     */
    boolean shouldOverrideUrlLoading2(String url);

    void onPageStarted2(String url, Bitmap favicon);

    void onPageFinished2(String url);

    void onLoadResource2(String url);

    /**
     * Return null to let the view fetch url normally.
     */
    WebResourceResponse shouldInterceptRequest2(String url);

    void onReceivedError2(KWebView2 view, int errorCode, String description, String failingUrl);

    void doUpdateVisitedHistory2(String url, boolean isReload);

    /**
     * handler must get proceed() or cancel(), or the load is left waiting.
     */
    void onReceivedSslError2(SslErrorHandler handler, SslError error);

    /**
     * An HTTP auth challenge: put() answers it with credentials, reset() declines it.
     */
    void onPageStateUpdated(PageState pageState);

    boolean onUnhandledKeyEvent(KeyEvent event);

    void onScaleChanged2(float oldScale, float newScale);
}
