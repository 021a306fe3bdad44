/*
 * Carries out context menu actions for a page shown in a tab. Links open as new tabs through the
 * tab's selector. Images load in the same tab or go to the download helper with the image's cookie
 * and the tab's user agent. Text goes to the clipboard, and ad marks go to the AdblockManager
 * singleton together with the tab's web view.
 */
package com.braranor.sumebrowser.core.impl.contextmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

public class ContextMenuCallback implements ContextMenuListener {
    private final KWebView2 webView;
    private final Activity activity;
    private final Tab tab;
    private final TabModelSelector tabModelSelector;
    private final ClipboardManager clipboardManager;

    public ContextMenuCallback(Tab tab, KWebView2 webView, Activity activity) {
        this.tab = tab;
        this.webView = webView;
        this.activity = activity;
        // The constructor reads the selector and the clipboard service once, so tab and activity
        // must be non-null when the callback is built.
        tabModelSelector = tab.getTabModel();
        clipboardManager = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void openInNewTab(String linkUrl) {
        // The two open methods differ only in the foreground or background long-press launch type.
        tabModelSelector.createTab(linkUrl, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, tab, false);
    }

    @Override
    public void openInBackground(String linkUrl) {
        tabModelSelector.createTab(linkUrl, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, tab, false);
    }

    @Override
    public void openImage(String imageUrl, String imgAlt) {
        tab.loadUrl(imageUrl);
    }

    @Override
    public void saveImage(String imageUrl, String imgAlt) {
        // The cookie is looked up for the image's own URL, and the MIME type is fixed at
        // image/jpeg whatever the image format.
        String cookie = BrowserCore.getInstance().getCookieManager().getCookie(imageUrl);
        String userAgent = null;
        if (tab != null) {
            userAgent = tab.getUserAgentString();
        }
        DownloadHelper.downloadWithPermission(activity, imageUrl, userAgent, "", "image/jpeg", 0, cookie, tab.getUrl());
    }

    @Override
    public void copyText(String linkText) {
        // The copied text also serves as the clip's label.
        ClipData clip = ClipData.newPlainText(linkText, linkText);
        setClipboard(clip);
    }

    @Override
    public void markAd(String imageUrl, String tagName, long parentId) {
        AdblockManager.getInstance().markAd(webView, imageUrl, tagName, parentId);
    }

    private void setClipboard(ClipData clip) {
        try {
            // The success toast appears only when setPrimaryClip returns normally.
            clipboardManager.setPrimaryClip(clip);
            String msg = activity.getString(R.string.copy_to_clipboard_success_message);
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
