/*
 * Injects a video-detection script into a web view. The script is parsed from a raw resource when
 * first needed, kept in a static field, and then evaluated. A separate check flags URLs that
 * contain either of two fixed site names, and a null URL gives false.
 */
package com.braranor.sumebrowser.core.impl.js.sniffer;

import android.content.Context;
import android.text.TextUtils;

import com.braranor.commontools.utils.VideoJSUtils;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.KWebView2;

public class VideoSniffer {

    private static String cachedScript = null;

    public static void inject(Context context, final KWebView2 webView) {
        if (TextUtils.isEmpty(cachedScript)) {
            cachedScript = VideoJSUtils.parseFromRaw(context, R.raw.get_video);
        }
        // getVideoInfo is called only from the completion callback, after the first script has
        // finished evaluating.
        webView.evaluateJavascript(cachedScript, true, (String value) -> {
                    webView.evaluateJavascript("getVideoInfo(document.URL)", true);
                }
        );
    }

    private static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".3gpp", ".avi", ".mkv", ".webm", ".mov", ".rmvb"};
    private static final String[] VIDEO_HOSTS = {"youtube.com", "amazon", "google.com", "googlevideo.com", "taboola"};

    public static boolean isSpecialSite(String url) {
        return url != null && (url.contains("facebook") || url.contains("xvideos"));
    }
}
