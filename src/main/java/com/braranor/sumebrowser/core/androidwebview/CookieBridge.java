/*
 * Exposes the process-wide WebView CookieManager through JsMessageHandler, for reading the cookie
 * string of a URL and for removing all cookies. The constructor also creates the CookieSyncManager
 * instance for the given context.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.braranor.sumebrowser.core.apis.JsMessageHandler;

public class CookieBridge implements JsMessageHandler {

    private CookieManager cookieManager;
    private CookieSyncManager cookieSyncManager;

    public CookieBridge(Context context){
        CookieManager uiCookieManager = CookieManager.getInstance();
        cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieManager = uiCookieManager;
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void clearCookies() {
        // Removes every cookie in the shared manager, not only those of one page.
        cookieManager.removeAllCookie();
    }
}
