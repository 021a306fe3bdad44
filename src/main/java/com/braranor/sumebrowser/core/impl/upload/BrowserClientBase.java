/*
 * Adapts the suffixed WebViewCallback methods to abstract callbacks a page client implements,
 * mostly by forwarding one to one. It also tracks whether the current load failed: onPageStarted2
 * clears the flag, onReceivedError2 sets it, and onPageFinished2 reports it through
 * onLoadFinished. Request interception, key and scale events have do-nothing defaults that
 * subclasses may override.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.apis.PageState;
import com.braranor.sumebrowser.core.apis.WebViewCallback;

/**
 * Turns the WebViewCallback events into the page client's own callbacks.
 */
public abstract class BrowserClientBase implements WebViewCallback {

    /**
     * Per-load failure flag; only the page-start, error and page-finished hooks touch it.
     */
    private boolean loadFailed;

    public abstract void onPageStarted(String url, Bitmap favicon);

    public abstract void onPageFinished(String url);

    public abstract boolean shouldOverrideUrlLoading(String url);

    public abstract void onReceivedError(KWebView2 view, int errorCode, String description, String failingUrl);

    public abstract void onReceivedSslError(SslErrorHandler handler, SslError error);

    /**
     * Called with the SSL error of a load the user or a stored decision allowed.
     */
    public abstract void handleSslError(SslError error);

    /**
     * An HTTP auth challenge of the page.
     */
    public abstract void handleLongPress(PageState pageState);

    public abstract void onUrlChanged(String url);

    public abstract void onLoadFinished(String url, boolean isSuccess);

    public WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    public boolean onKeyDown(KeyEvent event) {
        // false leaves the key event unhandled.
        return false;
    }

    public void onScaleChanged(float oldScale, float newScale) {
    }

    @Override
    public boolean shouldOverrideUrlLoading2(String url) {
        return shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageStarted2(String url, Bitmap favicon) {
        loadFailed = false;
        onPageStarted(url, favicon);
    }

    @Override
    public void onPageFinished2(String url) {
        onPageFinished(url);
        // Runs after onPageFinished; a load that got an error between start and finish ends with
        // onLoadFinished(url, false), a clean one with true.
        onLoadFinished(url, !loadFailed);
    }

    /**
     * Resource loads are dropped; no subclass callback exists for them.
     */
    @Override
    public void onLoadResource2(String url) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest2(String url) {
        return shouldInterceptRequest(url);
    }

    @Override
    public void onReceivedError2(KWebView2 view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void doUpdateVisitedHistory2(String url, boolean isReload) {
        // isReload is dropped, so reloads and new entries both reach onUrlChanged.
        onUrlChanged(url);
    }

    @Override
    public void onReceivedSslError2(SslErrorHandler handler, SslError error) {
        onReceivedSslError(handler, error);
    }

    @Override
    public void onPageStateUpdated(PageState pageState) {
        // Every page state update is handed to handleLongPress.
        handleLongPress(pageState);
    }

    @Override
    public boolean onUnhandledKeyEvent(KeyEvent event) {
        return onKeyDown(event);
    }

    @Override
    public void onScaleChanged2(float oldScale, float newScale) {
        onScaleChanged(oldScale, newScale);
    }
}
