/*
 * Context menu listener for a KWebView used outside a tab. Only openImage and saveImage act,
 * loading the image into the same view or handing it to the download helper, while the four other
 * callbacks do nothing.
 */
package com.braranor.sumebrowser.core.impl.contextmenu;

import android.app.Activity;

import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.view.KWebView;

public class WebViewContextMenuListener implements ContextMenuListener{
    private Activity activity;
    private KWebView webView;

    public WebViewContextMenuListener(Activity activity, KWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void openInNewTab(String url) {

    }

    @Override
    public void openInBackground(String url) {

    }

    @Override
    public void openImage(String url, String alt) {
        webView.loadUrl(new LoadUrlParams(url));
    }

    @Override
    public void saveImage(String url, String alt) {
        String cookie = BrowserCore.getInstance().getCookieManager().getCookie(url);
        String useragent = null;
        // A null web view leaves the user agent and the page URL argument null, while the cookie
        // still comes from the shared cookie manager for the image URL.
        if(webView != null){
            useragent = webView.getUserAgentString();
        }
        DownloadHelper.downloadWithPermission(activity, url, useragent, "", "image/jpeg", 0, cookie, webView == null ? null : webView.getUrl());
    }

    @Override
    public void copyText(String linkText) {

    }

    @Override
    public void markAd(String imageUrl, String tagName, long parentId) {

    }
}
