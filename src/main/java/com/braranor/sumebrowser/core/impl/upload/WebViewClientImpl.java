/*
 * Handles the WebView events of one tab and forwards state changes to its Tab: page start and
 * finish, load errors, titles, icons, SSL errors, new windows, JS dialogs, geolocation, fullscreen
 * video and file uploads. It caches the URL, title, favicon, loading flag and an integer security
 * level, which shouldOverrideUrlLoading and the SSL handlers update. Page styling (night-mode
 * script or page-colour hook) is reapplied at page start, on each title and at page finish. Each
 * upload request gets a new FileUploadHandler, whose result comes back through onActivityResult
 * with request code 11. destroy detaches from the tab, sends a cancel to any unanswered upload and
 * removes the JS bridge.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.AssetsUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.MarketUtils;
import com.braranor.commontools.utils.ThirdUrlHandler;
import com.braranor.commontools.utils.URLUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.apis.PageState;
import com.braranor.sumebrowser.core.apis.WebChromeCallback;
import com.braranor.sumebrowser.core.impl.c.HttpAuthDialog;
import com.braranor.sumebrowser.core.impl.e.SslErrorHelper;
import com.braranor.sumebrowser.core.impl.url.UrlChecker;
import com.braranor.sumebrowser.core.impl.js.SnifferJsBridge;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.js.hooks.PageHooks;
import com.braranor.sumebrowser.core.impl.js.nightmode.NightModeScript;
import com.braranor.sumebrowser.core.impl.js.sniffer.SnifferRegistry;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoSniffer;
import com.braranor.sumebrowser.core.impl.settings.NightModeListener;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.view.KWebPage;

public class WebViewClientImpl extends BrowserClientBase implements WebChromeCallback, NightModeListener
{
    /**
     * Static cache shared by all instances. It is filled from the error.html asset on first use
     * and never reloaded.
     */
    private static String errorPageHtml = null;

    private final Context appContext;
    private final Activity activity;
    /**
     * Set to null by destroy, which is why every tab notification checks for null first.
     */
    private Tab tab;

    private final KWebView2 webView;
    private final IKWebSettings webSettings;
    private final WebSettingsManager browserSettings;

    /**
     * Shared singleton used for request interception, ad-block cleanup scripts, saved-data reports
     * and third-party-app URL handling.
     */
    private final AdblockManager resourceInterceptor;
    /**
     * Created lazily by whichever custom-view callback runs first.
     */
    private CustomViewHelper customViewHelper;

    private boolean pageLoading;
    private boolean destroyed = false;
    /**
     * Set to 1 for https and 0 for http navigations by shouldOverrideUrlLoading. The SSL handlers
     * raise it to 2 or 3.
     */
    private int securityLevel = 0;

    private String pageUrl;
    private String pageTitle;
    private Bitmap favicon;

    private boolean jsBridgeAdded;
    private SnifferJsBridge jsBridge;
    private FileUploadHandler fileChooser;

    /**
     * These three fields remember the last SSL decision for one host, so later errors on that host
     * proceed without a new dialog.
     */
    private boolean sslDialogShown;
    private boolean sslAllowed;
    private String sslAllowedHost;
    /**
     * Guards against loading the error page more than once per navigation. onPageStarted resets
     * it.
     */
    private boolean errorPageLoaded;

    public WebViewClientImpl(Activity activity, Tab tab, KWebView2 webView)
    {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        this.tab = tab;
        this.webView = webView;

        webSettings = webView.getSettings();
        browserSettings = (WebSettingsManager) BrowserCore.getInstance().getWebSettings();
        resourceInterceptor = AdblockManager.getInstance();
    }

    /**
     * destroyed is set first so an SSL decision that arrives later is ignored.
     */
    public void destroy()
    {
        destroyed = true;
        tab = null;

        cancelFileChooser();
        removeJsBridge();
    }

    /**
     * Called on every page start but adds the bridge only once. Pages reach it as the JavaScript
     * object "sumebrowser".
     */
    public void addJsBridge()
    {
        if (!jsBridgeAdded)
        {
            jsBridge = new SnifferJsBridge(appContext, webView);
            webView.addJavascriptInterface(jsBridge, "sumebrowser");

            jsBridgeAdded = true;
        }
    }

    private void removeJsBridge()
    {
        if (jsBridgeAdded)
        {
            webView.removeJavascriptInterface("sumebrowser");
            jsBridgeAdded = false;
        }
    }

    /**
     * The title is refreshed from the WebView when there is one. Otherwise the value last cached
     * by onReceivedTitle is returned.
     */
    public String getPageTitle()
    {
        if (webView != null)
        {
            pageTitle = webView.getTitle();
        }
        return pageTitle;
    }

    public String getPageUrl()
    {
        if (webView != null)
        {
            pageUrl = webView.getUrl();
        }
        return pageUrl;
    }

    public Bitmap getFavicon()
    {
        return favicon;
    }

    public int getSecurityLevel()
    {
        return securityLevel;
    }

    /**
     * Every change notifies the tab that web content is ready.
     */
    public void setSecurityLevel(int securityLevel)
    {
        this.securityLevel = securityLevel;
        if (tab != null)
        {
            tab.notifyWebContentReady();
        }
    }

    public boolean isLoading()
    {
        return pageLoading;
    }

    /**
     * Only request code 11, the code FileUploadHandler.launchIntent uses, reaches the current
     * upload handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            case 11:
                if (fileChooser != null)
                {
                    fileChooser.onActivityResult(resultCode, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answers a pending upload callback with a cancel result, then drops the handler. A handler
     * whose result was already delivered is left in place.
     */
    public void cancelFileChooser()
    {
        if (fileChooser != null && !fileChooser.isResultDelivered())
        {
            fileChooser.onActivityResult(Activity.RESULT_CANCELED, null);
            fileChooser = null;
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon)
    {
        UmeLogger.i("onPageStarted url=%s", url);

        errorPageLoaded = false;
        this.pageUrl = url;
        pageLoading = true;
        if (tab != null)
        {
            tab.notifyUrlChanged();
        }

        // Night mode takes priority. The page-colour hook runs only when night mode is off and the
        // chosen colour is not white.
        if (browserSettings.isNightMode())
        {
            NightModeScript.apply(appContext, webView, true);
        }
        else if (!browserSettings.isWebPageColorWhite())
        {
            PageHooks.inject(appContext, webView, browserSettings.getWebPageColor());
        }

        addJsBridge();

        // Clears the previous page's sniffed videos before the new page can report any.
        if (browserSettings.isResourcesSnifferEnabled())
        {
            SnifferRegistry.clearVideos();
            webView.clearVideos();
        }
    }

    @Override
    public void onPageFinished(String url)
    {
        UmeLogger.i("onPageFinished url=%s", url);
        this.pageUrl = url;

        pageLoading = false;
        if (tab != null)
        {
            tab.notifyPageFinished();
        }

        // A browsing record is saved only when JavaScript is off, incognito is off, file access is
        // allowed, and the URL starts with "http" and does not contain the excluded host. The
        // title stored is the one cached by onReceivedTitle, not read from the WebView.
        if (!webSettings.isJavaScriptEnabled())
        {
            if (!browserSettings.isIncognitoMode())
            {
                if (webSettings.isAllowFileAccess())
                {
                    String currentUrl = webView.getUrl();
                    if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("http")
                            && !currentUrl.contains("trc.cyratra.com"))
                    {
                        HandlerUtils.postOnMainThread(new BrowsingRecordTask(appContext, pageTitle, currentUrl,
                                DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId()));
                    }
                }
            }
        }

        if (browserSettings.isNightMode())
        {
            NightModeScript.apply(appContext, webView, true);

        }
        else if (!browserSettings.isWebPageColorWhite())
        {
            PageHooks.inject(appContext, webView, browserSettings.getWebPageColor());
        }

        // Ad-block reporting and the cleanup script apply only to http and https pages.
        if (url.startsWith("http"))
        {
            if (browserSettings.isAdBlock())
            {
                resourceInterceptor.reportSavedData(browserSettings, tab);
                resourceInterceptor.injectCleanupScript(webView, url);
            }
        }

        if (browserSettings.isResourcesSnifferEnabled())
        {
            VideoSniffer.inject(appContext, webView);
        }
    }

    /**
     * Only failures of the page's own URL are handled. Failing subresources, whose URLs differ
     * from view.getUrl(), are ignored apart from clearing the loading flag.
     */
    @Override
    public void onReceivedError(KWebView2 view, int errorCode, String description, String failingUrl)
    {
        pageLoading = false;

        String url = view.getUrl();
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")
                && failingUrl.equals(url))
        {
            view.stopLoading();
            if (!errorPageLoaded)
            {
                // The failing URL is both the base URL and the history URL, so relative links in
                // the error page resolve against it and the history entry keeps the original
                // address.
                view.loadDataWithBaseURL(failingUrl, getErrorPageHtml(), "text/html", "utf-8", failingUrl);
                errorPageLoaded = true;
            }
            if (tab != null)
            {
                tab.updateSecurityLevel(errorCode);
            }
        }
    }

    @Override
    public void onCloseWindow()
    {

    }

    @Override
    public void onReceivedIcon(Bitmap icon)
    {
        // A new icon is handled only when it differs from the cached one by Bitmap.sameAs, which
        // avoids repeated saves and notifications for the same image.
        if (icon != null && (favicon == null || !favicon.sameAs(icon)))
        {
            favicon = icon;
            if (tab != null)
            {
                // The favicon is saved under the same JavaScript-off and non-incognito rule as the
                // browsing record, and only while a tab is attached.
                if (!webSettings.isJavaScriptEnabled())
                {
                    if (!browserSettings.isIncognitoMode())
                    {
                        final String url = webView.getUrl();
                        HandlerUtils.postOnMainThread(new FaviconSaveTask(appContext, url, icon));
                    }
                }

                tab.notifyFaviconChanged();
            }
        }
    }

    @Override
    public void onUrlChanged(String url)
    {

    }

    @Override
    public void onLoadFinished(String url, boolean isSuccess)
    {

    }

    @Override
    public void onScaleChanged(float oldScale, float newScale)
    {
        super.onScaleChanged(oldScale, newScale);
    }

    /**
     * Adjusts the security level by comparing the error URL with the current page URL. If page A
     * is at level 1, an error for A's own URL gives 3, and an error for another resource drops it
     * to 2. At level 0, an error on another resource leaves the level unchanged.
     */
    @Override
    public void handleSslError(SslError error)
    {
        if (error != null && !TextUtils.isEmpty(error.getUrl()))
        {
            if (error.getUrl().equals(getPageUrl()))
            {
                setSecurityLevel(3);
            }
            else if (getSecurityLevel() == 1)
            {
                setSecurityLevel(2);
            }
        }
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error)
    {
        // The host is compared instead of the full URL, so one decision covers every resource on
        // that host.
        final String errorHost = getSslErrorHost(error);
        // Example: after the user allows host A, later errors on host A proceed at once, while an
        // error on host B opens the dialog again.
        if (sslDialogShown && sslAllowed && errorHost != null && errorHost.equals(sslAllowedHost))
        {
            handler.proceed();
            handleSslError(error);
        }
        else
        {
            // SslErrorHelper reports whether a dialog was shown. The remembered decision is reused
            // only after a dialog.
            sslDialogShown = SslErrorHelper.handleSslError(activity, handler, error,
                    new SslErrorHelper.SslDecision()
                    {
                        @Override
                        public void onDecision(boolean allowed)
                        {
                            // The decision can arrive after destroy, when the tab and its page are
                            // gone.
                            if (!destroyed)
                            {
                                try
                                {
                                    sslAllowed = allowed;
                                    sslAllowedHost = allowed ? errorHost : null;
                                    if (allowed)
                                    {
                                        handleSslError(error);
                                    }
                                    else
                                    {
                                        webView.stopLoading();
                                        setSecurityLevel(3);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void handleLongPress(PageState pageState)
    {
        HttpAuthDialog.show(activity, pageState);
    }

    @Override
    public boolean onKeyDown(KeyEvent event)
    {
        return super.onKeyDown(event);
    }

    /**
     * External handling is tried first, but the security level is still updated for any http or
     * https URL. For example, an https URL gives 1 and an http URL gives 0; other schemes leave
     * the level unchanged. Returning true stops the WebView from loading the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url)
    {
        boolean res = shouldOpenExternally(url);

        if (!TextUtils.isEmpty(url) && url.startsWith("http"))
        {
            int securityLevel = URLUtils.isHttpsUrl(url) ? 1 : 0;
            setSecurityLevel(securityLevel);
        }

        return res;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url)
    {
        if (url.startsWith("http"))
        {
            // Requests go to the ad-block interceptor only when ad blocking and DOM storage are
            // both enabled and the current page's URL is not a blocked host.
            if (!browserSettings.isAdBlock()
                    || !webView.getSettings().isDomStorageEnabled()
                    || resourceInterceptor.isBlockedHost(webView.getUrl()))
            {
                return super.shouldInterceptRequest(url);
            }
            else
            {
                return resourceInterceptor.interceptRequest(webView.getUrl(), url);
            }
        }
        else
        {
            return super.shouldInterceptRequest(url);
        }
    }

    @Override
    public void onReceivedTitle(String title)
    {
        // This cached title is the one later saved by the browsing record in onPageFinished.
        pageTitle = title;

        if (tab != null)
        {
            tab.notifyNavigationStateChanged();
        }

        if (browserSettings.isNightMode())
        {
            NightModeScript.apply(appContext, webView, true);
        }
        else if (!browserSettings.isWebPageColorWhite())
        {
            PageHooks.inject(appContext, webView, browserSettings.getWebPageColor());
        }
    }

    @Override
    public void onProgressChanged(int newProgress)
    {
        if (tab != null)
        {
            tab.updateProgress(newProgress);
        }
    }

    @Override
    public boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        UmeLogger.i("onCreateWindow isDialog=%b, isUserGesture=%b", isDialog, isUserGesture);
        // Only windows opened by a user gesture get a new tab, and script-opened popups are
        // refused. The new tab is opened as from a link, with this tab as its parent.
        if (isUserGesture)
        {
            Tab newTab = BrowserCore.getInstance().getTabModel().createTab(
                    "ume://newwindow/",
                    TabModel.TabLaunchType.FROM_LINK, tab, false);

            if (newTab != null)
            {
                KWebPage page = (KWebPage) newTab.getView();
                WebView webView = (WebView) page.getProviderView();
                if (webView != null)
                {
                    // The new tab's WebView is handed back to the opener through WebViewTransport.
                    // true is returned only when the message was actually sent.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(webView);
                    resultMsg.sendToTarget();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onShowCustomViewWithOrientation(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback)
    {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        if (customViewHelper == null)
        {
            customViewHelper = new CustomViewHelper(activity);
        }
        customViewHelper.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView()
    {
        if (customViewHelper == null)
        {
            customViewHelper = new CustomViewHelper(activity);
        }
        customViewHelper.hideCustomView();
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        if (customViewHelper == null)
        {
            customViewHelper = new CustomViewHelper(activity);
        }
        return customViewHelper.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        if (customViewHelper == null)
        {
            customViewHelper = new CustomViewHelper(activity);
        }
        return customViewHelper.getVideoLoadingProgressView();
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result)
    {
        return false;
    }

    @Override
    public boolean onJsConfirm(String url, String message, JsResult result)
    {
        // With popup blocking on, the dialog is cancelled and true tells the WebView the dialog
        // was handled, so none appears. With blocking off, false lets the default dialog show.
        // Confirm, prompt and beforeunload share this rule.
        boolean res = browserSettings.isBlockPopupWindow();
        if (result != null && res)
        {
            result.cancel();
        }
        return res;
    }

    @Override
    public boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result)
    {
        boolean res = browserSettings.isBlockPopupWindow();
        if (result != null && res)
        {
            result.cancel();
        }
        return res;
    }

    @Override
    public boolean onJsBeforeUnload(String url, String message, JsResult result)
    {
        boolean res = browserSettings.isBlockPopupWindow();
        if (result != null && res)
        {
            result.cancel();
        }
        return res;
    }

    @Override
    public boolean isVideoFullscreen()
    {
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
        // 0: ask, 1: always allow, 2: always deny
        final int policy = browserSettings.getAccessLocation();
        // The third argument of invoke is retain, so an allowed origin is remembered by the
        // WebView while a denial is not. Any policy value other than 0, 1 or 2 leaves the callback
        // unanswered.
        if (policy == 0)
        {
            ChooserDialogHelper.showGeolocationPrompt(activity, origin, callback);
        }
        else if (policy == 1)
        {
            callback.invoke(origin, true, true);
        }
        else if (policy == 2)
        {
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onExitFullscreen()
    {

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        return false;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
    {
        // Any earlier handler is replaced by a new one. The capture argument is ignored;
        // FileUploadHandler reads a "capture=" part from acceptType instead.
        fileChooser = new FileUploadHandler(activity);
        fileChooser.openFileChooser(uploadFile, acceptType);
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        fileChooser = new FileUploadHandler(activity);
        fileChooser.onShowFileChooser(filePathCallback, fileChooserParams);

        // true tells the WebView that this class takes responsibility for answering
        // filePathCallback.
        return true;
    }

    @Override
    public void onNightModeChanged(boolean isNightMode)
    {
        if (webView != null)
        {
            if (isNightMode)
            {
                NightModeScript.apply(appContext, webView, isNightMode);
            }
            else
            {
                if (browserSettings.isWebPageColorWhite())
                {
                    NightModeScript.apply(appContext, webView, isNightMode);
                }
                else
                {
                    PageHooks.inject(appContext, webView, browserSettings.getWebPageColor());
                }
            }
        }
    }

    private boolean shouldOpenExternally(String url)
    {
        // Only URLs that UrlChecker will not load in the WebView reach openExternalUrl. Because
        // that method always returns true, every such URL is consumed.
        return !UrlChecker.canLoadInWebView(url) && openExternalUrl(activity, url);
    }

    /**
     * The steps run in order: third-party-app and WTAI shortcuts, then parsing the URL as an
     * intent URI and resolving it. A resolved non-system app is started only after a confirmation
     * dialog, while a system app is started directly. If nothing resolves and the intent names a
     * package, the app market is opened for it. Parse errors and package lookups that fail are
     * logged, and the URL still counts as handled.
     */
    private boolean openExternalUrl(final Context context, String url)
    {
        try
        {
            if (resourceInterceptor.isThirdAppUrl(url) || ThirdUrlHandler.handleWtaiUrl(context, url))
            {
                return true;
            }

            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component and selector leave only action, data and
            // categories for resolving, so the URI cannot name a target class directly.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null)
            {
                PackageInfo packageInfo = pm.getPackageInfo(info.activityInfo.packageName,
                        PackageManager.GET_ACTIVITIES);
                // Ask before handing the URL to a non-system app
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    String content = String.format(context.getString(R.string.hint_open_third_app_content),
                            appName);
                    new MaterialDialog.Builder(context)
                            .title(R.string.hint_open_third_app_title)
                            .content(content)
                            .positiveText(R.string.open)
                            .negativeText(R.string.cancel)
                            .onAny(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which)
                                {
                                    if (which == DialogAction.POSITIVE)
                                    {
                                        try
                                        {
                                            context.startActivity(intent);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {

                                        }
                                    }
                                }
                            })
                            .show();
                }
                else
                {
                    context.startActivity(intent);
                }
            }
            else
            {
                String packageName = intent.getPackage();
                if (!TextUtils.isEmpty(packageName))
                {
                    MarketUtils.launchMarket(context, packageName);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Returns the host of the error URL, or null when the error has no URL, and the caller never
     * matches a remembered host against null.
     */
    private String getSslErrorHost(SslError error)
    {
        if (error == null || TextUtils.isEmpty(error.getUrl()))
        {
            return null;
        }
        return Uri.parse(error.getUrl()).getHost();
    }

    /**
     * Reads the asset once per process and shares the text through the static field.
     */
    private String getErrorPageHtml()
    {
        if (errorPageHtml == null)
        {
            errorPageHtml = AssetsUtils.getStringFromAssetsFile(appContext, "error.html");
        }
        return errorPageHtml;
    }
}
