/*
 * Hosts one browser tab's web content inside a drawer layout: a pull-to-refresh container holds
 * the web view, and a resource list can slide in from the end edge. The constructor builds the
 * layout, init records the page and creates the provider web view unless the tab is incognito, and
 * the first onResume creates it if it is still missing. Almost every KWebView2 call is passed to
 * that provider and becomes a no-op or a default value while it is absent. A long press reads the
 * hit test, asks the provider to fill a Message, and a Handler turns the reply into a context
 * menu. destroy releases the client, the settings registration and the drawer listener.
 */
package com.braranor.sumebrowser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.apis.BackForwardList;
import com.braranor.sumebrowser.core.apis.DownloadListener2;
import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.HitTestResult;
import com.braranor.sumebrowser.core.apis.ScrollChangedListener;
import com.braranor.sumebrowser.core.apis.TouchEventListener;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.apis.WebChromeCallback;
import com.braranor.sumebrowser.core.apis.WebViewCallback;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.impl.b.DownloadChoiceDialog;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuCallback;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuDialog;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuInfo;
import com.braranor.sumebrowser.core.impl.e.SslErrorHelper;
import com.braranor.sumebrowser.core.impl.upload.WebViewClientImpl;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoSniffer;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabContent;

import java.util.List;

/**
 * mProvider stays null until initWebViewProvider runs, which is why nearly every method
 * null-checks it. mWebViewClientImpl is created in that same method, so the two are either both
 * set or both unset.
 */
public class KWebPage extends DrawerLayout implements KWebView2, TabContent {
    private Context mContext;
    private String mUrl;
    private String mTitle;
    private KWebView2 mProvider;
    private WebViewClientImpl mWebViewClientImpl;
    private WebSettingsManager mWebSettingsImpl;
    private LoadUrlParams mLoadUrlParams;
    private Activity mActivity;
    private KResourceView mResourceView;
    private FrameLayout mMainLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DrawerLayout.DrawerListener mDrawListener;
    /**
     * Static, so every page shares one long-press position. This class never writes them; it only
     * reads them to place the context menu dialog.
     */
    protected static int LongPressX = 0;
    protected static int LongPressY = 0;

    private Tab mTab;

    public KWebPage(Context context) {
        this(context, null);
    }

    public KWebPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the settings manager must be fetched before initSwipeRefreshLayout, which
     * reads the pull-to-refresh flag from it. No web view exists yet; that waits for init or
     * onResume.
     */
    public KWebPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        mWebSettingsImpl = WebSettingsManager.peekInstance();

        initDrawerLayout();
        initMainLayout();
        initSwipeRefreshLayout();
    }

    /**
     * The tab must be non-null, because initWebViewProvider reads its incognito and restorable
     * flags. When incognito is true, only the fields are set, and the page loads once onResume
     * finds no provider.
     */
    public void init(String title, String url, Activity activity, Tab tab, boolean incognito) {
        mTitle = title;
        mUrl = url;
        mLoadUrlParams = new LoadUrlParams(url);
        mTab = tab;
        mActivity = activity;
        if (!incognito) {
            initWebViewProvider();
        }
    }

    /**
     * Same as the URL variant, but it keeps the caller's LoadUrlParams so extra load options
     * survive. loadUrlParams must be non-null, since its URL is read right away.
     */
    public void init(String title, LoadUrlParams loadUrlParams, Activity activity, Tab tab, boolean incognito) {
        mTitle = title;
        mLoadUrlParams = loadUrlParams;
        mUrl = loadUrlParams.getUrl();
        mTab = tab;
        mActivity = activity;
        if (!incognito) {
            initWebViewProvider();
        }
    }

    private void initMainLayout() {
        mMainLayout = new FrameLayout(getContext());
        addView(mMainLayout, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initDrawerLayout() {
        // Locking it closed stops the user from swiping the drawer open. showResourceView still
        // opens and closes it from code.
        super.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawListener = new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The resource view is created lazily, so it can be null here. Each opening
                // reloads its list.
                if (mResourceView != null) {
                    mResourceView.loadResources();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        super.addDrawerListener(mDrawListener);
    }

    /**
     * Called only from destroy, where it undoes the listener added in initDrawerLayout.
     */
    private void releaseDrawerLayout() {
        super.removeDrawerListener(mDrawListener);
    }

    private void initResourceLayout() {
        // This needs mActivity, so it can only run after init. showResourceView is its only
        // caller.
        mResourceView = new KResourceView(mActivity);
        // The product is taken before the integer division. For example, if screenWidthLess
        // returns 1080, the drawer is 4 * 1080 / 5 = 864 px wide.
        int width = 4 * DensityUtils.screenWidthLess(getContext()) / 5;
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        // END gravity makes this child the drawer. goBack and canGoBack test that same edge.
        params.gravity = Gravity.END;
        addView(mResourceView, params);
        mResourceView.setCallBack(new KResourceView.ResourceCallback() {
            @Override
            public void onBackClick() {
                showResourceView(false);
            }
        });
    }

    private void initSwipeRefreshLayout() {
        // Converts 96 dp to pixels and truncates. At a density of 2.0 the user must pull 192 px to
        // trigger a refresh.
        int dragDistance = (int) (getResources().getDisplayMetrics().density * 96.0f);
        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // These spinner offsets are raw pixels and are not scaled by density, unlike the drag
        // distance.
        mSwipeRefreshLayout.setProgressViewOffset(false, 50, 100);
        mSwipeRefreshLayout.setDistanceToTriggerSync(dragDistance);
        // The web view is added to this container later, in initWebViewProvider, with MATCH_PARENT
        // in both directions.
        addView(mSwipeRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is turned off in onPageFinished2 or
                // onReceivedError2 of the client built in initWebViewProvider.
                if (mProvider!= null) {
                    mProvider.reload();
                }
            }
        });
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // The refresh gesture only starts when the page is scrolled to the top. With no
                // provider this returns false, so the pull is allowed but reload does nothing.
                return getProviderView() != null && getProviderView().getScrollY() > 0;
            }
        });
        // This is only the starting state. Each finished page recomputes it, and setSwipeRefresh
        // can override it at any time.
        mSwipeRefreshLayout.setEnabled(mWebSettingsImpl.isPullRefresh());
    }

    @SuppressWarnings("deprecation")
    private void initWebViewProvider() {
        if (mWebSettingsImpl.isNightMode()) {
            setBackgroundColor(0xff000000);
        } else if (!mWebSettingsImpl.isWebPageColorWhite()) {
            try {
                // The stored colour gets "#ff" prepended to make it opaque; for example "336699"
                // becomes "#ff336699". If parsing fails, the exception is caught and the default
                // background stays.
                int backgroundColor = Color.parseColor("#ff"+ mWebSettingsImpl.getWebPageColor() );
                setBackgroundColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The tab's incognito and restorable flags are passed to the factory, so mTab must already
        // be set by init.
        KWebView2 webView = BrowserCore.getInstance().getWebViewFactory().createWebView(mActivity, mTab.isIncognito(), mTab.getRestorable());
        // Subclasses the client so that a finished or failed page also stops the refresh spinner.
        mWebViewClientImpl = new WebViewClientImpl(mActivity, mTab, webView) {
            @Override
            public void onPageFinished2(String url) {
                super.onPageFinished2(url);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Pull-to-refresh is re-enabled only if the setting is on, the URL is non-null
                    // and it does not contain "map" anywhere. This is a plain substring test, so
                    // ".../sitemap.xml" also disables it.
                    mSwipeRefreshLayout.setEnabled(mWebSettingsImpl.isPullRefresh() && url != null && !url.contains("map"));
                }
            }

            @Override
            public void onReceivedError2(KWebView2 view, int errorCode, String description, String failingUrl) {
                super.onReceivedError2(view, errorCode, description, failingUrl);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        // The same object serves as both the view client and the chrome client, so the title, URL,
        // favicon and loading state read later all come from it.
        webView.setWebViewClient(mWebViewClientImpl);
        webView.setWebViewChromeClient(mWebViewClientImpl);
        webView.setDownloadListener(new DownloadListener2() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Looks up the cookie for the download URL. It is passed to the download dialog
                // together with the current page URL from getUrl().
                String cookie = BrowserCore.getInstance().getCookieManager().getCookie(url);
                DownloadChoiceDialog.startDownload(mActivity, url, userAgent, contentDisposition, mimetype, contentLength, cookie, getUrl());
            }
        });
        webView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The hit test result is read at the moment of the press. Returning false reports
                // the click as not consumed, in View.OnLongClickListener terms.
                if (mProvider != null) {
                    HitTestResult result = mProvider.getHitTestResult();
                    showContextMenu(result);
                }
                return false;
            }
        });

        // Links the provider's settings to the shared settings manager. destroy undoes this with
        // unregisterSettings.
        mWebSettingsImpl.registerSettings(webView.getSettings(), mWebViewClientImpl);

        if (mWebSettingsImpl.isNightMode()) {
            webView.getView().setBackgroundColor(0xff000000);
        } else if (!mWebSettingsImpl.isWebPageColorWhite()) {
            try {
                int backgroundColor = Color.parseColor("#ff"+ mWebSettingsImpl.getWebPageColor() );
                webView.getView().setBackgroundColor( backgroundColor );
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // This must be assigned before loadUrl, which does nothing while mProvider is null.
        mProvider = webView;
        mWebViewClientImpl.addJsBridge();
        loadUrl(mLoadUrlParams);
        // The web view goes inside the swipe layout, which is how the pull gesture and
        // canChildScrollUp see it.
        mSwipeRefreshLayout.addView(webView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void loadUrl(LoadUrlParams loadUrlParams) {
        String url =loadUrlParams.getUrl();
        if (mProvider != null && !TextUtils.isEmpty(url)) {
            if (VideoSniffer.isSpecialSite(url)){
                //set appCachePath to userAgent for special sites
                if (!TextUtils.isEmpty(WebSettingsManager.getCachedUserAgent())) {
                    mProvider.getSettings().setAppCachePath(WebSettingsManager.getCachedUserAgent());
                }
            }
            mProvider.loadUrl(loadUrlParams);
            mUrl = url;
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (mProvider != null) {
            mProvider.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void reload() {
        if (mProvider != null) {
            mProvider.reload();
        }
    }

    @Override
    public void stopLoading() {
        if (mProvider != null) {
            mProvider.stopLoading();
        }
    }

    @Override
    public String getTitle() {
        if (mWebViewClientImpl != null) {
            mTitle = mWebViewClientImpl.getPageTitle();
        }
        return mTitle;
    }

    @Override
    public String getUrl() {
        if (mWebViewClientImpl != null) {
            mUrl = mWebViewClientImpl.getPageUrl();
        }
        return mUrl;
    }

    @Override
    public String getRealUrl() {
        if (mWebViewClientImpl != null) {
            mUrl = mWebViewClientImpl.getPageUrl();
        }
        return mUrl;
    }

    @Override
    public String getOriginalUrl() {
        // Returns an empty string, not null, when no provider exists.
        return mProvider != null ? mProvider.getOriginalUrl() : "";
    }

    @Override
    public int getProgress() {
        return mProvider != null ? mProvider.getProgress() : 0;
    }

    @Override
    public View getView() {
        // Returns this whole drawer layout. getProviderView gives the inner web view instead.
        return this;
    }

    @Override
    public View getProviderView() {
        return mProvider != null ? mProvider.getView() : null;
    }

    @Override
    public int getContentHeight() {
        return mProvider != null ? mProvider.getContentHeight() : 0;
    }

    @Override
    public int getVerticalScrollRange() {
        return mProvider != null ? mProvider.getVerticalScrollRange() : 0;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void goBack() {
        if (isDrawerOpen(Gravity.END)) {
            showResourceView(false);
        } else if (mProvider != null) {
            mProvider.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mProvider != null) {
            mProvider.goForward();
        }
    }

    @Override
    public boolean canGoBack() {
        // This stays true whenever the drawer is open, even on a page with no history, so that
        // back press closes the drawer first.
        return isDrawerOpen(Gravity.END) || (mProvider != null && mProvider.canGoBack());
    }

    @Override
    public boolean canGoForward() {
        return mProvider != null && mProvider.canGoForward();
    }

    @Override
    public void pauseTimers() {
        if (mProvider != null) {
            mProvider.pauseTimers();
        }
    }

    @Override
    public void resumeTimers() {
        if (mProvider != null) {
            mProvider.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (mProvider != null) {
            mProvider.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mProvider == null) {
            initWebViewProvider();
        }

        if (mProvider != null) {
            mProvider.onResume();
        }
    }

    @Override
    public boolean isLoading() {
        return mWebViewClientImpl != null && mWebViewClientImpl.isLoading();
    }

    @Override
    public void evaluateJavascript(String script, boolean inResponse) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, inResponse);
        }
    }

    @Override
    public void evaluateJavascript(String script, boolean inResponse, ValueCallback<String> resultCallback) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, inResponse, resultCallback);
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (mProvider != null) {
            mProvider.addJavascriptInterface(object, name);
        }
    }

    /**
     * Returns an empty array for any host and realm, without asking the provider.
     */
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return new String[0];
    }

    /**
     * Returns null and does not read the bundle.
     */
    public BackForwardList restoreState(Bundle inState) {
        return null;
    }

    /**
     * Returns null and writes nothing into the bundle.
     */
    public BackForwardList saveState(Bundle outState) {
        return null;
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (mProvider != null) {
            mProvider.removeJavascriptInterface(name);
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (mProvider != null) {
            mProvider.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearFormData() {
        if (mProvider != null) {
            mProvider.clearFormData();
        }
    }

    @Override
    public void clearHistory() {
        if (mProvider != null) {
            mProvider.clearHistory();
        }
    }

    @Override
    public void clearSslPreferences() {
        if (mProvider != null) {
            mProvider.clearSslPreferences();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (mProvider != null) {
            mProvider.setBackgroundColor(color);
        }
    }

    @Override
    public void setWebViewClient(WebViewCallback webViewClient) {
        if (mProvider != null) {
            mProvider.setWebViewClient(webViewClient);
        }
    }

    @Override
    public void setWebViewChromeClient(WebChromeCallback webChromeClient) {
        if (mProvider != null) {
            mProvider.setWebViewChromeClient(webChromeClient);
        }
    }

    @Override
    public void setFindListener(FindListener findListener) {
        if (mProvider != null) {
            mProvider.setFindListener(findListener);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener2 downloadListener) {
        if (mProvider != null) {
            mProvider.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        if (mProvider != null) {
            mProvider.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener onTouchEventListener) {
        if (mProvider != null) {
            mProvider.setOnTouchEventListener(onTouchEventListener);
        }
    }

    @Override
    public void setOnScrollChangedListener(ScrollChangedListener onScrollChangedListener) {
        if (mProvider != null) {
            mProvider.setOnScrollChangedListener(onScrollChangedListener);
        }
    }

    @Override
    public void findString(String find) {
        if (mProvider != null) {
            mProvider.findString(find);
        }
    }

    @Override
    public void findNext(boolean forward) {
        if (mProvider != null) {
            mProvider.findNext(forward);
        }
    }

    @Override
    public void clearFindMatches() {
        if (mProvider != null) {
            mProvider.clearFindMatches();
        }
    }

    @Override
    public boolean isDesktopUserAgent(){
        boolean isDesktopMode = false;
        String uaString;
        if (mProvider != null) {
            uaString=mProvider.getSettings().getUserAgentString();
            isDesktopMode = mWebSettingsImpl.getDesktopUserAgent().equals(uaString);
        }
        return isDesktopMode;
    }

    @Override
    public void setUseDesktopUserAgent(boolean desktop, boolean reload) {
        if (mProvider != null) {
            String ua = desktop ? mWebSettingsImpl.getDesktopUserAgent() : mWebSettingsImpl.getDefaultUserAgent();
            mProvider.getSettings().setAppCachePath(ua);

            if (reload) {
                mProvider.reload();
            }
        }
    }

    @Override
    public String getUserAgentString() {
        return mProvider == null ? "" : mProvider.getSettings().getUserAgentString();
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, ResultCallback<String> callback) {
        if (mProvider != null) {
            mProvider.saveWebArchive(filename, autoname, callback);
        }
    }

    @Override
    public boolean pageUp(boolean top) {
        return mProvider != null && mProvider.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mProvider != null && mProvider.pageDown(bottom);
    }

    @Override
    public IKWebSettings getSettings() {
        return mProvider != null ? mProvider.getSettings() : null;
    }

    @Override
    public HitTestResult getHitTestResult() {
        return mProvider != null ? mProvider.getHitTestResult() : null;
    }

    @Override
    public BackForwardList copyBackForwardList() {
        return mProvider != null ? mProvider.copyBackForwardList() : null;
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int scrollY, int height) {
        return mProvider != null ? mProvider.getBitmap(config, scrollY, height) : null;
    }

    @Override
    public Picture capturePicture() {
        return mProvider != null ? mProvider.capturePicture() : null;
    }

    /**
     * The first call adds the drawer even when show is false. Opening waits 50 ms after that first
     * creation, while later calls open it immediately.
     */
    public void showResourceView(boolean show) {
        boolean first = false;
        if (mResourceView == null) {
            initResourceLayout();
            first = true;
        }

        if (show) {
            if (first) {
                HandlerUtils.postOnMainThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // openDrawer is not overridden here, so this behaves like the direct super
                        // call below.
                        openDrawer(Gravity.END);
                    }
                }, 50);
            } else {
                super.openDrawer(Gravity.END);
            }
        } else {
            super.closeDrawer(Gravity.END);
        }
    }

    @Override
    public Bitmap getFavicon() {
        // The favicon comes from the client and is null until the client exists.
        return mWebViewClientImpl == null ? null : mWebViewClientImpl.getFavicon();
    }

    @Override
    public SslCertificate getCertificate() {
        return mProvider != null ? mProvider.getCertificate() : null;
    }

    public void showWebPageInfo() {
        // Nothing is shown unless a provider exists and reports a certificate.
        if (mProvider == null || mProvider.getCertificate() == null) {
            return;
        }


        // The title and URL are read straight from the provider, not from the cached fields.
        String title = mProvider.getTitle();
        String url = mProvider.getUrl();
        View dlgView = LayoutInflater.from(mActivity).inflate(R.layout.dlg_webpage_info, null);
        TextView titleView = dlgView.findViewById(R.id.title);
        TextView urlView = dlgView.findViewById(R.id.url);
        titleView.setText(title);
        urlView.setText(url);

        new MaterialDialog.Builder(mActivity)
                .title(R.string.web_page_info_titile)
                .customView(dlgView, false)
                .negativeText(R.string.cancel)
                .neutralText(R.string.view_certificate)
                .autoDismiss(true)
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.NEUTRAL) {
                            // The certificate is read again at click time, so it reflects the page
                            // shown then.
                            SslErrorHelper.showCertificate(mActivity, mProvider.getCertificate(), R.string.certificate_info_titile, -1, "");
                        }
                    }
                })
                .show();
    }

    @Override
    public void onUploadResult(int requestCode, int resultCode, Intent intent) {
        if (mWebViewClientImpl != null) {
            mWebViewClientImpl.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void setForceRoom(boolean enable) {
        if (mProvider != null) {
        }
    }

    @Override
    public void setSwipeRefresh(boolean swipeRefresh) {
        mSwipeRefreshLayout.setEnabled(swipeRefresh);
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
    }

    @Override
    public List<VideoInfo> getVideos() {
        return mProvider != null ? mProvider.getVideos() : null;
    }

    @Override
    public void clearVideos() {
        if (mProvider != null) {
            mProvider.clearVideos();
        }
    }

    @Override
    public void startHookVideos() {
        if (mProvider != null) {
            mProvider.startHookVideos();
        }
    }

    @Override
    public void setVideos(List<VideoInfo> videoInfos) {
        if (mProvider != null) {
            mProvider.setVideos(videoInfos);
        }
    }

    @Override
    public void freeMemory() {
        if (mProvider != null) {
            mProvider.freeMemory();
        }
    }

    /**
     * Destroy this web page
     */
    @Override
    public void destroy() {
        if (mProvider != null) {
            if (mWebViewClientImpl != null) {
                mWebViewClientImpl.destroy();
            }

            if (mProvider.getSettings().isJavaScriptEnabled()) {
            }

            mWebSettingsImpl.unregisterSettings(mProvider.getSettings(), mWebViewClientImpl);
            mProvider.destroy();
        }

        releaseDrawerLayout();
    }

    @Override
    public int getSecurityLevel() {
        return mWebViewClientImpl == null ? 0 : mWebViewClientImpl.getSecurityLevel();
    }

    /**
     * Only called from the long-click listener, after mProvider has been checked as non-null.
     * Types other than links and images, beyond the two skipped here, reach the handler but
     * produce no menu.
     */
    private void showContextMenu(HitTestResult result) {
        if (result == null) {
            return;
        }

        final int type = result.getType();

        // 9: editable text, 0: unknown
        if (type == 9 || type == 0) {
            return;
        }

        // The no-argument Handler binds to the current thread's Looper. The dialog is built only
        // when the provider's reply is dispatched here.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                String url = null;
                String title = null;
                String srcUrl = null;
                Bundle data = msg.getData();
                if (data != null) {
                    title = data.getString("title");
                    url = data.getString("url");
                    srcUrl = data.getString("src");
                }

                // 1 and 7: link types
                if (type == 1 || type == 7) {
                    if (TextUtils.isEmpty(url)) {
                        // When the bundle lacks a link URL, the hit test extra is used; a link
                        // press with no "url" entry therefore still gets the hit target.
                        url = result.getExtra();
                    }
                    // Menu kind 0 is used for link presses and 1 for images, with the current page
                    // URL as the second argument.
                    ContextMenuInfo menuInfo = ContextMenuInfo.create(0,
                            getUrl(), url, title, "", srcUrl, title);
                    new ContextMenuDialog(mActivity, menuInfo,
                                new ContextMenuCallback(mTab, mProvider, mActivity))
                            .show(KWebPage.this, mWebSettingsImpl.isNightMode(), KWebPage.LongPressX,
                                    KWebPage.LongPressY, mWebSettingsImpl.isAdBlock());
                // 5 and 8: image types
                } else if (type == 5 || type == 8) {
                    if (TextUtils.isEmpty(srcUrl)) {
                        srcUrl = result.getExtra();
                    }

                    // Type 5 passes an empty link. Type 8 passes the bundle's url, which can be
                    // null.
                    String pageUrl = type == 5 ? "" : url;
                    // An image with no source from either the bundle or the extra gets no menu.
                    if (!TextUtils.isEmpty(srcUrl)) {
                        ContextMenuInfo menuInfo = ContextMenuInfo.create(1,
                                getUrl(), pageUrl, title, "", srcUrl, title);
                        new ContextMenuDialog(mActivity, menuInfo,
                                    new ContextMenuCallback(mTab, mProvider, mActivity))
                                .show(KWebPage.this, mWebSettingsImpl.isNightMode(), KWebPage.LongPressX,
                                        KWebPage.LongPressY, mWebSettingsImpl.isAdBlock());
                    }
                }
            }
        };
        // Obtained from this handler so that its target is the handler. The provider fills in the
        // data for the reply.
        Message msg = handler.obtainMessage();
        mProvider.requestFocusNodeHref(msg);
    }
}
