/*
 * Creates a new AndroidWebViewImpl for each request, passing the context and the private and
 * cellular flags straight through.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.content.Context;

import com.braranor.sumebrowser.core.apis.KWebView2;

public class WebViewFactory implements com.braranor.sumebrowser.core.apis.WebViewFactory {
    @Override
    public KWebView2 createWebView(Context context, boolean isPrivate, boolean storeCellularFlow) {
        return new AndroidWebViewImpl(context, isPrivate, storeCellularFlow);
    }
}
