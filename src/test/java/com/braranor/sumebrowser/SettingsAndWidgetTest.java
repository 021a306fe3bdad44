/*
 * Exercises the settings store, night mode, clearing of browsing data and the embedded KWebView on
 * a plain Robolectric application. Each test starts the engine, builds an activity and its tab
 * selector, and reads the IWebSettings held by the core. Changes made through it are checked on
 * the platform WebSettings of each tab's AWebView. Night mode is checked through the javascript:
 * URL last loaded into a page, and clearing through the bookmark DAO and the cookie manager.
 * KWebView is checked by calling the inner WebView's clients by hand and recording what its
 * observer receives.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.WebLifecycle;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.BookmarkDao;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.view.KWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The settings store, night mode, clearing browsing data and the embedded KWebView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsAndWidgetTest {

    private AppCompatActivity activity;
    private TabModelSelector selector;
    private IWebSettings settings;

    @Before
    public void setUp() {
        CoreTestSupport.startEngine();
        activity = CoreTestSupport.activity();
        selector = CoreTestSupport.tabModel(activity);
        settings = BrowserCore.getInstance().getWebSettings();
    }

    @After
    public void tearDown() {
        CoreTestSupport.stopEngine();
    }

    /**
     * The tab's AWebView holds the platform settings object, which is where stored values have to
     * end up.
     */
    private WebSettings nativeSettings(Tab tab) {
        return CoreTestSupport.webViewOf(tab).getSettings();
    }

    @Test
    public void settingsReachEveryOpenPage() {
        Tab a = selector.getModel(false).createTab("https://a.example/", null);
        Tab b = selector.getModel(false).createTab("https://b.example/", null);
        // A new tab starts at a text zoom of 100 before any font size is set.
        assertEquals(100, nativeSettings(a).getTextZoom());
        // The test expects font size 4 to give text zoom 130 and, later, font size 0 to give 75.
        settings.setFontSize(4);
        settings.setJavascriptEnabled(false);
        settings.setBlockImageMode(IWebSettings.BlockImageMode.BlockImage);
        // The test expects mode 2 to switch tabs to the desktop user agent and, later, mode 0 to
        // switch them back.
        settings.setUserAgentMode(2);
        // Every change must reach both tabs that were already open.
        for (Tab tab : new Tab[]{a, b}) {
            assertEquals(130, nativeSettings(tab).getTextZoom());
            assertFalse(nativeSettings(tab).getJavaScriptEnabled());
            assertTrue(nativeSettings(tab).getBlockNetworkImage());
            assertTrue(tab.isDesktopUserAgent());
        }
        // a page opened later starts with the stored values
        Tab c = selector.getModel(false).createTab("https://c.example/", null);
        assertEquals(130, nativeSettings(c).getTextZoom());
        assertTrue(c.isDesktopUserAgent());
        // a closed page is no longer updated
        WebSettings closed = nativeSettings(b);
        selector.closeTab(b);
        settings.setFontSize(0);
        assertEquals(75, nativeSettings(a).getTextZoom());
        assertEquals(130, closed.getTextZoom());

        // commit() writes synchronously, so the custom agent is already in the umecore_config
        // preferences when mode 0 is chosen, and the next assertion expects mode 0 to use it.
        activity.getSharedPreferences("umecore_config", 0).edit().putString("custom_useragent", "MyAgent/1.0").commit();
        settings.setUserAgentMode(0);
        assertEquals("MyAgent/1.0", nativeSettings(a).getUserAgentString());
        assertFalse(a.isDesktopUserAgent());
    }

    @Test
    public void nightModeStylesPagesAndBackgrounds() {
        Tab tab = selector.getModel(false).createTab("https://a.example/", null);
        settings.setNightMode(true);
        // idle lets any main-looper work caused by setNightMode run before the last loaded URL is
        // read.
        CoreTestSupport.idle();
        // The style is injected as a javascript: URL, so the shadow's last loaded URL holds the
        // script.
        String script = shadowOf(CoreTestSupport.webViewOf(tab)).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("zte_night_mode_style"));

        Tab dark = selector.getModel(false).createTab("https://b.example/", null);
        // A tab created while night mode is on gets an opaque black background at once.
        assertEquals(0xff000000, shadowOf(CoreTestSupport.webViewOf(dark)).getBackgroundColor());

        settings.setNightMode(false);
        CoreTestSupport.idle();
        script = shadowOf(CoreTestSupport.webViewOf(tab)).getLastLoadedUrl();
        // Turning night mode off loads a script that finds the injected style element by id and
        // removes it.
        assertTrue(script.contains("getElementById('zte_night_mode_style')"));
        assertTrue(script.contains("removeChild"));
    }

    /**
     * The row gets a current timestamp, and apart from the URL the bookmark flag is the only value
     * the tests vary.
     */
    private static Bookmark row(String url, boolean bookmark) {
        long now = System.currentTimeMillis();
        return new Bookmark(null, url, url, 1, now, now, bookmark, null, 0, 0, 0, "0", null, null, null);
    }

    @Test
    public void clearingBrowsingDataClearsEachStore() {
        BookmarkDao dao = DatabaseManager.getInstance().getBookmarkDao();
        dao.insert(row("https://visited.example/", false));
        dao.insert(row("https://kept.example/", true));
        CookieManager.getInstance().setCookie("https://a.example/", "id=1");

        // The data provider is driven through its WebLifecycle callbacks here.
        WebLifecycle lifecycle = BrowserCore.getInstance().getDataProvider();
        lifecycle.onDestroy();
        List<Bookmark> left = dao.loadAll();
        // After onDestroy only the bookmarked row is left, so the history row has been removed.
        assertEquals(1, left.size());
        assertTrue(left.get(0).getBookmark());

        // clearing the cache keeps cookies, which have their own choice
        lifecycle.onCreate();
        // The cookie set before onDestroy survives onCreate; only clearCookies removes it.
        assertEquals("id=1", BrowserCore.getInstance().getCookieManager().getCookie("https://a.example/"));
        BrowserCore.getInstance().getCookieManager().clearCookies();
        assertNull(BrowserCore.getInstance().getCookieManager().getCookie("https://a.example/"));
    }

    @Test
    public void embeddedWebViewReportsToItsObserver() {
        final List<String> seen = new ArrayList<>();
        KWebView.WebViewObserver observer = new KWebView.WebViewObserver() {
            @Override public void onPageStarted(String url) { seen.add("started " + url); }
            @Override public void onReceivedTitle(String title) { seen.add("title " + title); }
            @Override public void onPageFinished(String url) { seen.add("finished " + url); }
            @Override public void onReceivedIcon(Bitmap bitmap) { }
            @Override public void onProgressChanged(int progress) { }
            @Override public boolean onReceivedError(int errorcode) { seen.add("error " + errorcode); return true; }
            @Override public boolean onReceivedSslError(SslErrorHandler handler, SslError error) { return false; }
            // Returning true only for URLs that contain "stay" lets the test check that the
            // observer's answer is what the client returns.
            @Override public boolean shouldOverrideUrlLoading(String url, boolean result) { return url.contains("stay"); }
        };
        // save_history is turned off through the XML attribute, so this widget must not write
        // history rows.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.save_history, "false").build();
        KWebView widget = new KWebView(activity, attrs);
        widget.init();
        widget.setObserver(observer);
        widget.loadUrl(new LoadUrlParams("https://news.example/item"));
        // The widget's first child is the platform WebView whose clients are fired by hand below.
        WebView inner = (WebView) widget.getChildAt(0);
        WebViewClient client = shadowOf(inner).getWebViewClient();
        // The callbacks are invoked in the order a real load produces them, and the expected list
        // keeps that order.
        client.onPageStarted(inner, "https://news.example/item", null);
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, "Item");
        client.onPageFinished(inner, "https://news.example/item");
        client.onReceivedError(inner, -2, "offline", "https://news.example/item");
        assertEquals("[started https://news.example/item, title Item, finished https://news.example/item, error -2]",
                seen.toString());
        // With the observer returning true from onReceivedError, no error page is loaded through
        // loadDataWithBaseURL.
        assertNull(shadowOf(inner).getLastLoadDataWithBaseURL());
        assertTrue(client.shouldOverrideUrlLoading(inner, "https://news.example/stay"));
        assertFalse(client.shouldOverrideUrlLoading(inner, "https://news.example/go"));
        // Runs any history write posted to the main looper before the DAO is checked.
        CoreTestSupport.idle();
        // save_history="false": nothing is recorded
        assertTrue(DatabaseManager.getInstance().getBookmarkDao().loadAll().isEmpty());

        // Built without attributes, so history saving keeps its default and the finished page is
        // stored as exactly one row.
        KWebView recording = new KWebView(activity);
        recording.init();
        recording.loadUrl(new LoadUrlParams("https://news.example/other"));
        WebView view = (WebView) recording.getChildAt(0);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://news.example/other");
        CoreTestSupport.idle();
        assertEquals(1, DatabaseManager.getInstance().getBookmarkDao().loadAll().size());
        widget.destroy();
        recording.destroy();
        // Destroying the widget also destroys the inner WebView it created.
        assertTrue(shadowOf(inner).wasDestroyCalled());
    }
}
