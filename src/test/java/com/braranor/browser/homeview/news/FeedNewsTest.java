/*
 * Builds a HomeView whose feed news is configured by a tabsCon JSON with four tabs: a celltick
 * page, an ad-widget page, a web page on the loopback CellTickServer and a quick-game entry. setUp
 * serves the sample data, writes an ad reply to a temp file and points cyratra.api.url at it. It
 * also saves the tab config before the HomeView is created and installs a BrowserDelegate proxy
 * that records whether onFeedNewsClosed was called. The test opens the feed, visits each tab,
 * checks which link taps reach the browser as started activities, and closes the feed with the
 * back button.
 */
package com.braranor.browser.homeview.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braranor.browser.celltickserver.CellTickServer;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.homeview.HomeView;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.celltick.CellTickNewsView;
import com.braranor.browser.homeview.news.taboola.TaboolaView;
import com.braranor.browser.homeview.tab.TabPage;
import com.braranor.browser.homeview.tab.TabPageAdapter;
import com.cyratra.android.TaboolaWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** The feed news screen built from the news config, with its CellTick, ad-widget and web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedNewsTest {

    private HomeTestSupport support;
    private CellTickServer server;
    private HomeView home;
    /**
     * One-element array so the proxy's lambda can change it; once set true it stays true.
     */
    private final boolean[] closed = new boolean[1];

    @Before
    public void setUp() throws Exception {
        support = HomeTestSupport.start();
        server = CellTickTest.serve(Files.createTempDirectory("celltick").toFile());
        File ads = File.createTempFile("ads", ".json");
        // The ad reply holds one item; its url is the one later loaded through the widget.
        Files.write(ads.toPath(), "{\"Below Homepage Thumbnails\":[{\"url\":\"https://ad.example/1\",\"name\":\"Story\"}]}".getBytes("UTF-8"));
        System.setProperty("cyratra.api.url", ads.toURI().toString());
        // Saved before the HomeView is built so the feed reads these four tabs; the web tab's URL
        // is the running server's base plus h5.
        DataProvider.getInstance().getNewsProvider().saveJsonFile("{\"tabsCon\":["
                + "{\"title\":\"Top\",\"tabId\":1,\"url\":\"ume://news/celltick\"},"
                + "{\"title\":\"For you\",\"tabId\":2,\"url\":\"ume://news/taboola\"},"
                + "{\"title\":\"Web\",\"tabId\":3,\"url\":\"" + server.getBaseUrl() + "h5\"},"
                + "{\"title\":\"Games\",\"tabId\":4,\"url\":\"ume://games/quickGame\"}]}");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home = new HomeView(activity);
        activity.setContentView(home);
        // The dynamic proxy answers every BrowserDelegate method. It returns false for boolean
        // methods, since returning null for a primitive return type would throw
        // NullPointerException, and null for all others.
        home.setBrowserDelegate((BrowserDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BrowserDelegate.class}, (proxy, method, args) -> {
                    // The |= keeps the flag set once any call named onFeedNewsClosed has arrived.
                    closed[0] |= method.getName().equals("onFeedNewsClosed");
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        HomeTestSupport.idle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("celltick.server.url");
        System.clearProperty("cyratra.api.url");
        support.stop();
    }

    @Test
    public void feedShowsConfiguredTabsAndEachPageKindOpensLinksInTheBrowser() throws Exception {
        home.showFeedNews();
        HomeTestSupport.idle();
        assertTrue(home.isFeedNewsShowing());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_news_tab_layout)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("For you", ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = home.findViewById(R.id.home_news_view_pager);
        TabPageAdapter adapter = (TabPageAdapter) pager.getAdapter();
        // The first page's view provider is the CellTick news view.
        assertTrue(adapter.getViewProvider(0) instanceof CellTickNewsView);

        // the ad widget: a tapped item opens in the browser
        tabs.getChildAt(1).performClick();
        HomeTestSupport.idle();
        TaboolaWidget widget = (TaboolaWidget) ((TaboolaView) adapter.getViewProvider(1)).getView();
        // Hands the ad URL to the widget's web client as if it were a tapped link; it must reach
        // the browser as a started activity.
        shadowOf(widget).getWebViewClient().shouldOverrideUrlLoading(widget, "https://ad.example/1");
        assertEquals("https://ad.example/1", HomeTestSupport.nextStarted().getDataString());

        // the web page loads once selected; a link tapped in it opens in the browser
        tabs.getChildAt(2).performClick();
        HomeTestSupport.idle();
        TabPage page = (TabPage) adapter.getViewProvider(2);
        WebView web = (WebView) page.getChildAt(0);
        assertEquals(server.getBaseUrl() + "h5", shadowOf(web).getLastLoadedUrl());
        // Before any touch, navigation in the page is left to the web view (false) and nothing is
        // started, so loads and redirects stay inside the tab.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "redirect"));
        assertNull(HomeTestSupport.nextStarted());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap. After it, the next
        // navigation is taken over (true) and sent to the browser.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "story"));
        assertEquals(server.getBaseUrl() + "story", HomeTestSupport.nextStarted().getDataString());

        // the quick-game tab has no page of its own here
        tabs.getChildAt(3).performClick();
        HomeTestSupport.idle();
        assertNull(adapter.getViewProvider(3));

        // The back icon closes the feed and must reach the delegate as onFeedNewsClosed.
        home.findViewById(R.id.iv_back).performClick();
        assertFalse(home.isFeedNewsShowing());
        assertTrue(closed[0]);
    }
}
