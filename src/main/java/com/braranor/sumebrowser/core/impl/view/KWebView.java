/*
 * Wraps a browser-core web view in a FrameLayout and relays its page events to one optional
 * WebViewObserver. The constructor reads layout attributes into four flags, but the inner view
 * exists only after init() runs setupWebView. That method creates the view from the core factory
 * and installs a client that runs each default handler and then the observer. It also adds
 * long-press image menus and cookie-aware downloads, applies the background colour and settings,
 * and adds the view to fill this layout. Most public methods forward straight to the inner view,
 * so they need init() first.
 */
package com.braranor.sumebrowser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.FrameLayout;

import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.DownloadListener2;
import com.braranor.sumebrowser.core.apis.HitTestResult;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.apis.TouchEventListener;
import com.braranor.sumebrowser.core.impl.contextmenu.WebViewContextMenuListener;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuDialog;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuInfo;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.upload.WebViewClientImpl;

/**
 * 应用内嵌WebView封装
 */

public class KWebView extends FrameLayout {

    private boolean enableAdblock;

    private boolean keepFontSize;

    private boolean saveHistory;

    private KWebView2 webView;

    private WebViewObserver observer;

    private WebViewClientImpl webClient;

    private Context context;

    private boolean showContextMenu;

    public KWebView(Context context) {
        this(context, null);
    }

    public KWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field defaults set first last only if obtainStyledAttributes returns null; otherwise
     * each flag takes the attribute value or that call's own default, so with no attributes
     * keepFontSize becomes false while saveHistory and showContextMenu become true.
     */
    public KWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keepFontSize = true;
        enableAdblock = true;
        saveHistory = false;
        showContextMenu = false;
        this.context = context;
        // Java assert runs only when assertions are enabled, so in practice it is the (Activity)
        // casts in setupWebView, the download listener and the context menu that require an
        // Activity context.
        assert context instanceof Activity;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KWebView);
        if(typedArray != null){
            keepFontSize = typedArray.getBoolean(R.styleable.KWebView_keep_font_size, false);
            enableAdblock = typedArray.getBoolean(R.styleable.KWebView_enable_adblock, true);
            saveHistory = typedArray.getBoolean(R.styleable.KWebView_save_history, true);
            showContextMenu = typedArray.getBoolean(R.styleable.KWebView_show_context_menu, true);
            typedArray.recycle();
        }
    }


    /**
     * Must be called once before the forwarding methods; until then webView is null, and only
     * isScrollTop, getUserAgentString and destroy check for that.
     */
    public void init(){
        setupWebView();
    }

    private void setupWebView() {
        long startTime = System.currentTimeMillis();
        WebSettingsManager webSettingsManager = WebSettingsManager.peekInstance();
        // Night mode wins over a custom page colour, and a white page colour leaves the background
        // unchanged.
        if (webSettingsManager.isNightMode()) {
            setBackgroundColor(Color.BLACK);
        } else if (!webSettingsManager.isWebPageColorWhite()) {
            //设置背景色
            try {
                // Prefixing "#ff" makes the colour fully opaque: a stored value of "e0e0e0" parses
                // as "#ffe0e0e0". A value parseColor cannot read throws IllegalArgumentException,
                // which is only printed, so the background stays as it was.
                int bgColor = Color.parseColor("#ff" + webSettingsManager.getWebPageColor());
                setBackgroundColor(bgColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        webView = BrowserCore.getInstance().getWebViewFactory().createWebView(context, false, true);
        // The observer field is read on every callback, so setObserver works whether it is called
        // before or after init.
        webClient = new WebViewClientImpl((Activity) context, null, webView) {

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                super.onPageStarted(url, favicon);
                if (observer != null) {
                    observer.onPageStarted(url);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                super.onReceivedTitle(title);
                if (observer != null) {
                    observer.onReceivedTitle(title);
                }
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                if (observer != null) {
                    observer.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedIcon(Bitmap iconBitmap) {
                super.onReceivedIcon(iconBitmap);
                if (observer != null) {
                    observer.onReceivedIcon(iconBitmap);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                super.onProgressChanged(progress);
                if (observer != null) {
                    observer.onProgressChanged(progress);
                }
            }

            @Override
            public void onReceivedError(KWebView2 view, int errorCode, String description, String failingUrl) {
                boolean doDefault = true;
                // Only errors with no failing URL, or for the URL currently shown, reach the
                // observer; all others go straight to the default handler. A true return from the
                // observer means it handled the error, so the default is skipped.
                if (observer !=null && (failingUrl == null || view.getUrl().equals(failingUrl))) {
                     doDefault = !observer.onReceivedError(errorCode);
                }
                if (doDefault) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(SslErrorHandler handler, SslError error) {
                boolean doDefault = true;
                if (observer != null) {
                    // A true return means the observer dealt with the SSL error through the
                    // handler, so the default handling is skipped.
                    doDefault = !observer.onReceivedSslError(handler, error);
                }
                if (doDefault) {
                    super.onReceivedSslError(handler, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String paramString) {
                // The default decision is computed first and passed to the observer, which returns
                // the final answer and may keep or reverse it.
                boolean result = super.shouldOverrideUrlLoading(paramString);
                if (observer != null) {
                    result = observer.shouldOverrideUrlLoading(paramString, result);
                }
                return result;
            }
        };
        // One object serves as both client and chrome client, so title, icon and progress events
        // reach the same overrides as page-load events.
        webView.setWebViewClient(webClient);
        webView.setWebViewChromeClient(webClient);
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu appears only when the show_context_menu flag allows it; returning false
                // leaves the long press unconsumed.
                if(showContextMenu){
                    handleHitTest(webView.getHitTestResult());
                }
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener2() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The cookies stored for the download URL go to DownloadHelper with the other
                // values the web view reported. A later setDownloadListener call replaces this
                // listener.
                String cookies = BrowserCore.getInstance().getCookieManager().getCookie(url);
                DownloadHelper.downloadWithPermission((Activity) context,
                        url, userAgent, contentDisposition, mimetype, contentLength, cookies, null);
            }
        });
        IKWebSettings settingsExtension = webView.getSettings();
        // The flags are written into the settings before registerSettings hands them to the
        // manager together with the client.
        settingsExtension.setDisplayZoomControls(keepFontSize);
        settingsExtension.setBlockNetworkImage(enableAdblock);
        settingsExtension.setBlockNetworkLoads(saveHistory);
        webSettingsManager.registerSettings(settingsExtension, webClient);
        // The same colour rule is applied to the inner view so it matches the wrapper behind it.
        if (webSettingsManager.isNightMode()) {
            webView.getView().setBackgroundColor(Color.BLACK);
        } else if (!webSettingsManager.isWebPageColorWhite()) {
            //设置背景色
            try {
                int bgColor = Color.parseColor("#ff" + webSettingsManager.getWebPageColor());
                webView.getView().setBackgroundColor(bgColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(webView.getView(), params);
        long endTime = System.currentTimeMillis();
        UmeLogger.i("time= %d", endTime - startTime);
    }

    /**
     * Only one observer is kept; a later call replaces it, and null stops the relayed callbacks.
     */
    public void setObserver(WebViewObserver observer) {
        this.observer = observer;
    }

    public void loadUrl(LoadUrlParams params) {
        webView.loadUrl(params);
    }

    public void reload() {
        webView.reload();
    }

    public String getTitle(){
        return webView.getTitle();
    }

    public String getUrl(){
        return webView.getUrl();
    }

    public int getProgress() {
        return webView.getProgress();
    }

    /**
     * Returns the wrapper itself, not the inner view, so callers add or remove the whole layout.
     */
    public View getView() {
        return this;
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }


    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public boolean isScrollTop() {
        // True before init, when there is no inner view yet; otherwise true only when the inner
        // view is scrolled to its very top.
        return webView == null || webView.getView().getScrollY() == 0;
    }

    public void evaluateJavascript(String js, boolean isStrictMode) {
        webView.evaluateJavascript(js, isStrictMode);
    }

    public void addJavascriptInterface(Object obj, String interfaceName) {
        webView.addJavascriptInterface(obj, interfaceName);
    }

    public void removeJavascriptInterface(String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    public String getUserAgentString() {
        return webView == null ? "": webView.getSettings().getUserAgentString();
    }

    public void setDownloadListener(DownloadListener2 listener) {
        webView.setDownloadListener(listener);
    }

    /**
     * Forwards to the inner view instead of this layout, so a listener set here replaces the
     * context-menu listener from setupWebView and needs init() first.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    public void setOnTouchEventListener(TouchEventListener listener) {
        webView.setOnTouchEventListener(listener);
    }

    /**
     * 获取KWebView设置扩展实例
     */
    public IKWebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * Settings are unregistered while the view and its settings still exist, then the client and
     * finally the view are destroyed; before init nothing happens.
     */
    public void destroy() {
        if (webView != null) {
            WebSettingsManager.peekInstance().unregisterSettings(webView.getSettings(), webClient);
            webClient.destroy();
            webView.destroy();
        }
    }

    /**
     * Asks the inner view for the focused node through a Message and shows the image menu when the
     * reply arrives. The Handler is created without an explicit Looper, so it uses the calling
     * thread's looper, here the thread that ran onLongClick.
     */
    private void handleHitTest(HitTestResult result) {
        if(result != null) {
            int type = result.getType();
            // Types 9 and 0 end here; every other type requests node data, though only types 5 and
            // 8 can lead to a menu.
            if(type == 9 || type == 0) {
                return;
            } else {
                // The focused node's title, url and image source arrive in the message data
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String title = null;
                        String url = null;
                        String imgUrl = null;
                        Bundle data = msg.getData();
                        if(data != null) {
                            title = data.getString("title");
                            url = data.getString("url");
                            imgUrl = data.getString("src");
                        }

                        if(type == 5 || type == 8) {
                            if(TextUtils.isEmpty(imgUrl)) {
                                // When the reply carries no image source, the hit-test extra is
                                // used instead; if both are empty no menu appears.
                                imgUrl = result.getExtra();
                            }

                            if(!TextUtils.isEmpty(imgUrl)) {
                                // The page URL is read when the reply is handled, and the node
                                // title fills both title slots.
                                ContextMenuInfo info = ContextMenuInfo.create(1, getUrl(), "", title, "", imgUrl, title);
                                ContextMenuDialog dialog = new ContextMenuDialog((Activity) context, info, new WebViewContextMenuListener((Activity) context, KWebView.this));
                                dialog.show(KWebView.this, WebSettingsManager.peekInstance().isNightMode(), 0L, 0L,
                                        false);
                            }
                        }

                    }
                };
                // The message targets the handler above, so the inner view's reply is delivered to
                // its handleMessage.
                Message message = handler.obtainMessage();
                webView.requestFocusNodeHref(message);
            }

        }

    }

    /**
     * The boolean error callbacks return true when the observer handled the event, which
     * suppresses the default handling; shouldOverrideUrlLoading receives the default decision and
     * returns the one to use.
     */
    public interface WebViewObserver {

        void onPageStarted(String url);

        void onReceivedTitle(String title);

        void onPageFinished(String url);

        void onReceivedIcon(Bitmap bitmap);

        void onProgressChanged(int progress);

        boolean onReceivedError(int errorcode);

        boolean onReceivedSslError(SslErrorHandler handler, SslError error);

        boolean shouldOverrideUrlLoading(String paramString, boolean result);
    }

}
