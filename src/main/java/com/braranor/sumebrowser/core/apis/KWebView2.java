/*
 * Declares what the engine's pages and screens can ask of one web view: loading and navigation,
 * JavaScript evaluation and bridge objects, clearing cache, form data, history and SSL choices,
 * in-page find, paging, snapshots and certificate lookup, plus a list of sniffed VideoInfo
 * entries. Events come back through what is set on it: a WebViewCallback for loading, a
 * WebChromeCallback for chrome events, and find, download, long-click, touch and scroll listeners.
 * Settings are reached through getSettings as an IKWebSettings.
 */
package com.braranor.sumebrowser.core.apis;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;

import java.util.List;

/**
 * The engine's web view: implemented by the WebView wrapper (AndroidWebViewImpl) and by the page
 * that hosts one (KWebPage).
 */
public interface KWebView2 {

    void loadUrl(LoadUrlParams loadUrlParams);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void reload();

    void stopLoading();

    String getTitle();

    String getUrl();

    String getOriginalUrl();

    int getProgress();

    View getView();

    int getContentHeight();

    int getVerticalScrollRange();

    void goBack();

    void goForward();

    boolean canGoBack();

    boolean canGoForward();

    void pauseTimers();

    void resumeTimers();

    void onPause();

    void onResume();

    void evaluateJavascript(String script, boolean refreshedPage);

    /**
     * Same as the two-argument form, with resultCallback receiving the script's result as a
     * string.
     */
    void evaluateJavascript(String script, boolean refreshedPage, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String interfaceName);

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    void clearSslPreferences();

    void setBackgroundColor(int color);

    void setWebViewClient(WebViewCallback callback);

    void setWebViewChromeClient(WebChromeCallback callback);

    void setFindListener(FindListener listener);

    void setDownloadListener(DownloadListener2 listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setOnTouchEventListener(TouchEventListener listener);

    void setOnScrollChangedListener(ScrollChangedListener listener);

    void findString(String text);

    void findNext(boolean forward);

    void clearFindMatches();

    /**
     * The outcome arrives through resultCallback; the method itself returns nothing.
     */
    void saveWebArchive(String filename, boolean autoname, ResultCallback<String> resultCallback);

    boolean pageUp(boolean top);

    boolean pageDown(boolean bottom);

    IKWebSettings getSettings();

    HitTestResult getHitTestResult();

    BackForwardList copyBackForwardList();

    Bitmap getBitmap(Bitmap.Config config, int width, int height);

    Picture capturePicture();

    SslCertificate getCertificate();

    void requestFocusNodeHref(Message hrefMsg);

    /**
     * startHookVideos, setVideos, getVideos and clearVideos make up the view's video-sniffing
     * surface, built on VideoInfo.
     */
    void startHookVideos();

    void setVideos(List<VideoInfo> videos);

    List<VideoInfo> getVideos();

    void clearVideos();

    void freeMemory();

    void destroy();
}
