/*
 * Exposes a static inject hook taking a context, web view and page URL; its body runs no
 * statements.
 */
package com.braranor.sumebrowser.core.impl.js.hooks;

import android.content.Context;

import com.braranor.sumebrowser.core.apis.KWebView2;

public class PageHooks {

    public static void inject(Context context, KWebView2 webView, String url) {
    }
}
