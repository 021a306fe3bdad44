/*
 * Creates a KWebView2 for a context, given isPrivate and storeCellularFlow flags.
 */
package com.braranor.sumebrowser.core.apis;

import android.content.Context;

public interface WebViewFactory {
    KWebView2 createWebView(Context context, boolean isPrivate, boolean storeCellularFlow);
}
