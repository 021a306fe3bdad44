/*
 * Switches night styling for one web view by evaluating JavaScript in it. Turning it on runs a
 * script read from a raw resource and kept in a static field after the first non-empty read.
 * Turning it off runs an inline script that removes the injected style element and, for one site,
 * reloads the page.
 */
package com.braranor.sumebrowser.core.impl.js.nightmode;

import android.content.Context;
import android.text.TextUtils;

import com.braranor.commontools.utils.AssetsUtils;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.R;

public class NightModeScript {

    private static String cachedScript = null;
    private static String nightModeOffScript = null;

    public static void apply(Context context, KWebView2 webView, boolean enable) {
        if (enable) {
            if (TextUtils.isEmpty(cachedScript)) {
                cachedScript = loadNightModeScript(context);
            }
            webView.evaluateJavascript(cachedScript, false);
        } else {
            if (TextUtils.isEmpty(nightModeOffScript)) {
                nightModeOffScript = "javascript:(function(){var css=document.getElementById('zte_night_mode_style');if(css){css.parentNode.removeChild(css);}if(document.URL.indexOf('shuqi.com')>0){window.location.reload(false);}}());";
            }
            webView.evaluateJavascript(nightModeOffScript, false);
        }
    }

    private static String loadNightModeScript(Context context) {
        return AssetsUtils.getStringFromRawFile(context, R.raw.ume_night_mode);
    }
}
