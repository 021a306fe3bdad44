/*
 * Lets page JavaScript in a KWebView2 report sniffed media, store marked ad rules, read the locale
 * and reload the page. Sniffed resources are merged by URL into the SnifferRegistry video list,
 * and found videos are sorted and handed to the web view. Each of these then posts an AppBus event
 * on the main thread, because bridge calls arrive on a background thread.
 */
package com.braranor.sumebrowser.core.impl.js;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.js.sniffer.ResourceInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.SnifferRegistry;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Method exposed to JS of a Web-page
 */

public class SnifferJsBridge {
    private final Context context;
    /**
     * Target for reload and for the sorted video list from onVideoFound.
     */
    private final KWebView2 browserApi;

    public SnifferJsBridge(Context context, KWebView2 browserApi) {
        this.context = context;
        this.browserApi = browserApi;
    }


    @JavascriptInterface
    public String getLocale() {
        // en_US becomes en-US, and any result containing sr-RS, for example one with a script
        // suffix, is cut to plain sr-RS.
        String locale = Locale.getDefault().toString().replace('_', '-');

        return locale.contains("sr-RS") ? "sr-RS" : locale;
    }


    @JavascriptInterface
    public void reload() {
        // Bridge calls arrive off the UI thread, and WebView calls must run on it.
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                browserApi.reload();
            }
        });
    }


    @JavascriptInterface
    public void findSnifferResources(final String num, final String result) {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                UmeLogger.i("num=%s, result=%s",num, result);
                try {
                    // num is only logged. Each parsed item is appended unless its URL is already
                    // in the registry list. The event carries the first parsed item even if it was
                    // a duplicate, and parse failures are printed and dropped.
                    List<ResourceInfo> resources = JSON.parseArray(result, ResourceInfo.class);
                    if (resources != null && !resources.isEmpty()) {
                        List<ResourceInfo> registry = SnifferRegistry.getVideos();
                        for (ResourceInfo resource : resources) {
                            if (!containsUrl(registry, resource.getUrl())) {
                                registry.add(resource);
                            }
                        }
                        AppBus.getInstance().post(new BusEvent(769, resources.get(0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A null url never matches, so resources without a URL are always appended.
     */
    private static boolean containsUrl(List<ResourceInfo> list, String url) {
        for (ResourceInfo info : list) {
            if (url != null && url.equals(info.getUrl())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Stores the rules on the calling bridge thread.
     */
    @JavascriptInterface
    public void markAdBlockRule(final String hostUrl, final String rules) {
        AdblockManager.getInstance().saveMarkAd(hostUrl, rules);
    }


    @JavascriptInterface
    public void onVideoFound(final String url, final String pageTitle, final String sniArrayJson) {
        // Empty input, an empty array or a parse failure does nothing. The sorted list is set on
        // the web view from this bridge thread, and only the bus event is posted.
        if (!TextUtils.isEmpty(sniArrayJson)) {
            try {
                List<VideoInfo> videos = JSON.parseArray(sniArrayJson, VideoInfo.class);

                if (videos != null && !videos.isEmpty()) {
                    Collections.sort(videos);

                    browserApi.setVideos(videos);

                    HandlerUtils.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AppBus.getInstance().post(new BusEvent(770, url));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
