/*
 * Adapts an AWebView to the browser's KWebView2 interface, so callers get one API for loading,
 * navigation, find-in-page, scripting, capture and cleanup. The constructor builds the view and
 * wraps its settings. It installs a DelegatingWebViewClient and a ChromeClientBridge, plus
 * download and find forwarders that pass events to whatever listeners are set later. Each
 * forwarder checks for null, so listeners may be attached or left unset after construction. URL
 * state lives in currentUrl and originalUrl: loads set both, page start and finish callbacks
 * update currentUrl through setCurrentUrl, and getUrl falls back to originalUrl when the view
 * reports no valid URL. destroy releases the view and sets the field to null.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.sumebrowser.core.apis.BackForwardList;
import com.braranor.sumebrowser.core.apis.DownloadListener2;
import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.HitTestResult;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.apis.ScrollChangedListener;
import com.braranor.sumebrowser.core.apis.TouchEventListener;
import com.braranor.sumebrowser.core.apis.WebChromeCallback;
import com.braranor.sumebrowser.core.apis.WebViewCallback;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;

import java.util.HashMap;
import java.util.List;

public class AndroidWebViewImpl implements KWebView2 {

    /**
     * The wrapped view; destroy sets it to null.
     */
    private AWebView webView;
    /**
     * Last known page URL, written by loads, by setCurrentUrl and by getUrl itself.
     */
    private String currentUrl;
    /**
     * URL passed to the most recent loadUrl or loadDataWithBaseURL; getUrl falls back to it when
     * the view has no valid URL.
     */
    private String originalUrl;

    private WebSettingsImpl webSettings;
    private DelegatingWebViewClient webViewClient;
    private ChromeClientBridge chromeClient;
    /**
     * Set by setDownloadListener; the platform listener installed in initDownloadListener forwards
     * to it only while it is non-null.
     */
    private DownloadListener2 downloadListener;
    /**
     * On API 16 and above it receives asynchronous find results; below that, findString reports
     * the match count to it directly.
     */
    private FindListener findListener;

    /**
     * Supplied through setVideos; clearVideos empties the list and drops the reference.
     */
    private List<VideoInfo> videos;

    /**
     * Copies type and extra from the platform hit-test result at construction, so later reads do
     * not go back to the WebView.
     */
    private class HitTestResultImpl implements HitTestResult {
        private int type;
        private String extra;

        public HitTestResultImpl(WebView.HitTestResult result) {
            this.type = result.getType();
            this.extra = result.getExtra();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getExtra() {
            return extra;
        }
    }

    /**
     * Draws the view's visible area into a half-size bitmap. The requested width and height are
     * only checked for zero and are then replaced by half of the view's own size.
     */
    private class BitmapCaptureTask implements Runnable {

        private WebView webView;
        private int width;
        private int height;
        private Bitmap.Config config;
        private Bitmap bitmap;

        public BitmapCaptureTask(WebView webView, int width, int height, Bitmap.Config config) {
            this.webView = webView;
            this.width = width;
            this.height = height;
            this.config = config;
        }


        /**
         * Null until run completes, and null if drawing threw an exception.
         */
        public Bitmap getResult() {
            return bitmap;
        }

        @Override
        public void run() {
            if (webView == null) return;
            // A zero requested size skips the capture, leaving the result null.
            if (width == 0 || height == 0) return;
            if (config == null) {
                config = Bitmap.Config.RGB_565;
            }
            try {
                // Example: a 1080x1920 view yields a 540x960 bitmap.
                width = (int) (webView.getWidth() * 0.5f);
                height = (int) (webView.getHeight() * 0.5f);
                bitmap = Bitmap.createBitmap(width, height, config);
                // Pre-fills the bitmap with white so areas the page leaves transparent come out
                // white.
                bitmap.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bitmap);
                // Scales by half to match the bitmap, then shifts by the scroll offset so the
                // currently visible region, not the top of the page, lands at the origin.
                canvas.scale(0.5f, 0.5f);
                canvas.translate(-webView.getScrollX(), -webView.getScrollY());
                webView.draw(canvas);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                // On any exception other than OutOfMemoryError, the partly drawn bitmap is
                // recycled and dropped, so getResult returns null.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

    /**
     * When storeCellularFlow is true, network images are blocked. isPrivate is used only by the
     * settings wrapper.
     */
    public AndroidWebViewImpl(Context context, boolean isPrivate, boolean storeCellularFlow) {
        webView = new AWebView(context, storeCellularFlow);
        webSettings = new WebSettingsImpl(webView, webView.getSettings(), isPrivate);
        webSettings.setBlockNetworkImage(storeCellularFlow);
        initWebViewClient();
        initWebChromeClient();
        initDownloadListener();
        initFindListener();
    }

    private void initWebViewClient() {
        webViewClient = new DelegatingWebViewClient(this);
        webView.setWebViewClient(webViewClient);
    }

    private void initWebChromeClient() {
        chromeClient = new ChromeClientBridge(this);
        webView.setWebChromeClient(chromeClient);
    }

    private void initDownloadListener() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    private void initFindListener() {
        // WebView.setFindListener exists only from API 16; on older versions findString reports
        // counts itself.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (findListener != null) {
                        findListener.onFindResult(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                }
            });
        }
    }

    /**
     * Called by DelegatingWebViewClient on page start and page finish.
     */
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    @Override
    public void loadUrl(LoadUrlParams loadUrlParams) {
        String url = loadUrlParams.getUrl();
        HashMap<String, String> extraHeaders = loadUrlParams.getExtraHeaders();
        // The header map is used only when non-null; both branches then record url as both the
        // current and the original URL.
        if (extraHeaders != null) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
        currentUrl = url;
        originalUrl = url;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // baseUrl serves as the page address in both fields, so getUrl falls back to it.
        currentUrl = baseUrl;
        originalUrl = baseUrl;
    }


    @Override
    public void reload() {
        // When the view's own URL is not valid, this loads getUrl instead, which may be
        // originalUrl or an empty string.
        if (URLUtils.isValidUrl(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(getUrl());
        }
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        // The view is queried only if HandlerUtils.ensureOnMainThread returns true; otherwise url
        // stays null and the fallback applies. A valid URL is cached; otherwise originalUrl is
        // used, or "" if that is null. The result is therefore never null.
        String url = null;
        if (HandlerUtils.ensureOnMainThread()) {
            url = webView.getUrl();
        }
        if (URLUtils.isValidUrl(url)) {
            currentUrl = url;
        } else {
            currentUrl = originalUrl;
            if (currentUrl == null) {
                currentUrl = "";
            }
        }
        return currentUrl;
    }

    @Override
    public String getOriginalUrl() {
        return originalUrl;
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public int getVerticalScrollRange() {
        return webView.getVerticalScrollRange();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void evaluateJavascript(final String script, final boolean refreshedPage) {
        // When refreshedPage is true, the script runs at once on the calling thread; otherwise it
        // is posted to the main thread. In both cases it runs as a javascript: URL and no result
        // comes back.
        if (refreshedPage)
            webView.loadUrl("javascript:" + script);
        else
            HandlerUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + script);
                }
            });
    }

    @Override
    public void evaluateJavascript(final String script, final boolean refreshedPage, final ValueCallback<String> resultCallback) {
        // Uses the same threading split. On API 19 and above, the result goes to resultCallback;
        // older versions load a javascript: URL and never call resultCallback. Exceptions are
        // swallowed in both paths.
        if (refreshedPage) {
            if (webView != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 19)
                        webView.evaluateJavascript(script, resultCallback);
                    else
                        webView.loadUrl("javascript:" + script);
                } catch (Exception ignored) {}
            }
        } else HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                AWebView webView = AndroidWebViewImpl.this.webView;
                try {
                    if (webView != null) {
                        if (Build.VERSION.SDK_INT >= 19)
                            AndroidWebViewImpl.this.webView.evaluateJavascript(script, resultCallback);
                        else
                            AndroidWebViewImpl.this.webView.loadUrl("javascript:" + script);
                    }
                } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public void setWebViewClient(WebViewCallback callback) {
        // DelegatingWebViewClient calls its callback without a null check, so a callback must be
        // set here before the view reports page events.
        webViewClient.setCallback(callback);
    }

    @Override
    public void setWebViewChromeClient(WebChromeCallback callback) {
        chromeClient.setListener(callback);
    }

    @Override
    public void setFindListener(FindListener listener) {
        this.findListener = listener;
    }

    @Override
    public void setDownloadListener(DownloadListener2 listener) {
        downloadListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener listener) {
        webView.setOnTouchEventListener(listener);
    }

    @Override
    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        webView.setOnScrollChangedListener(listener);
    }

    @Override
    public void findString(String text) {
        // On API 16 and above, matches are counted asynchronously and reported through the find
        // listener from initFindListener. Older versions use the blocking findAll and report the
        // count via onMatchCount.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.findAllAsync(text);
        } else {
            int matches = webView.findAll(text);
            if (findListener != null) {
                findListener.onMatchCount(matches);
            }
        }
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void clearFindMatches() {
        webView.clearMatches();
    }

    @Override
    public void saveWebArchive(String filename, boolean result, final ResultCallback<String> resultCallback) {
        // Adapts the platform ValueCallback to ResultCallback; deliver skips the call when
        // resultCallback is null.
        webView.saveWebArchive(filename, result, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                deliver(value);
            }

            public void deliver(String value) {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(value);
                }
            }
        });
    }

    @Override
    public boolean pageUp(boolean pageUp) {
        return webView.pageUp(pageUp);
    }

    @Override
    public boolean pageDown(boolean pageDown) {
        return webView.pageDown(pageDown);
    }

    @Override
    public IKWebSettings getSettings() {
        return webSettings;
    }

    @Override
    public HitTestResult getHitTestResult() {
        // Exceptions from the view are printed and treated as no result, and a missing result
        // returns null rather than an empty wrapper.
        WebView.HitTestResult result = null;
        try {
            result = webView.getHitTestResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (result != null) ? new HitTestResultImpl(result) : null;
    }

    @Override
    public BackForwardList copyBackForwardList() {
        return null;
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        // The task runs through HandlerUtils.runOnMainThread and its result is read right after,
        // so the bitmap is non-null only if the task has finished by then.
        BitmapCaptureTask task = new BitmapCaptureTask((WebView) getView(), width, height, config);
        HandlerUtils.runOnMainThread(task);
        return task.getResult();
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        webView.requestFocusNodeHref(hrefMsg);
    }

    @Override
    public void startHookVideos() {
        // Runs the page-side getVideoInfo with the current document URL at once, without a result
        // callback; the video list is supplied separately through setVideos.
        evaluateJavascript("getVideoInfo(document.URL)", true);
    }

    @Override
    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    @Override
    public List<VideoInfo> getVideos() {
        return videos;
    }

    @Override
    public void clearVideos() {
        // Empties the list in place before dropping the reference, so any other holder of the same
        // list also sees it empty.
        if (videos != null) {
            videos.clear();
            videos = null;
        }
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public void destroy() {
        // The null guard makes repeated destroy calls harmless.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
