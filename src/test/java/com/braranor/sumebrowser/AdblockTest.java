package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.CoreServiceManager;
import com.braranor.sumebrowser.core.androidwebview.AWebView;
import com.braranor.sumebrowser.core.db.AdblockMarkAd;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.js.SnifferJsBridge;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdblockTest {

    private static final String PAGE = "https://news.example.com/story";

    private AdblockManager adblock;
    private AWebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startEngine();
        Tab tab = CoreTestSupport.tabModel(CoreTestSupport.activity()).getModel(false).createTab(PAGE, null);
        webView = CoreTestSupport.webViewOf(tab);
        client = shadowOf(webView).getWebViewClient();
        adblock = AdblockManager.getInstance();
        // BaseBrowserActivity starts the engine; the lists load in the background
        adblock.initEngine();
        CoreTestSupport.waitFor(() -> adblock.interceptRequest(PAGE, "https://ad.doubleclick.net/ping") != null
                && adblock.isBlockedHost("https://www.paypal.com/"));
        // forget the probe above
        adblock.clearData();
        ReflectionHelpers.setField(adblock, "blockedCount", 0L);
    }

    @After
    public void tearDown() {
        adblock.destroyEngine();
        CoreTestSupport.stopEngine();
    }

    private static String body(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void adRequestsAreAnsweredEmptyAndCounted() throws Exception {
        WebResourceResponse js = client.shouldInterceptRequest(webView, "https://ad.doubleclick.net/tag.js");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(AdblockManager.emptyJs, body(js));
        WebResourceResponse gif = client.shouldInterceptRequest(webView, "https://tpc.googlesyndication.com/x/ad.png");
        assertEquals("image/gif", gif.getMimeType());
        assertNull(client.shouldInterceptRequest(webView, "https://news.example.com/app.js"));
        assertEquals(20, adblock.getSaveData());
        assertEquals(20, adblock.getReduceTime());

        client.onPageFinished(webView, PAGE);
        CoreTestSupport.idleFor(3000);
        assertEquals("2 ads blocked on this page", ShadowToast.getTextOfLatestToast());
        assertEquals(2, BrowserCore.getInstance().getWebSettings().getAdBlockCount());
        assertEquals(2, CoreServiceManager.getInstance().getCallbackInstance().getBlockedAdCount());

        BrowserCore.getInstance().getWebSettings().setAdBlock(false);
        assertNull(client.shouldInterceptRequest(webView, "https://ad.doubleclick.net/tag.js"));
    }

    @Test
    public void answersFitTheResourceAndWhiteListedSitesKeepTheirAds() throws Exception {
        // the answer fits the resource type
        assertEquals("text/css", adblock.interceptRequest(PAGE, "https://doubleclick.net/s.css").getMimeType());
        assertEquals("text/xml", adblock.interceptRequest(PAGE, "https://doubleclick.net/v.xml").getMimeType());
        assertEquals(AdblockManager.emptyHtml, body(adblock.interceptRequest(PAGE, "https://doubleclick.net/frame")));

        // white-listed sites keep their ads; third-app links are recognised
        WebViewClient payClient = shadowOf(webView).getWebViewClient();
        webView.loadUrl("https://www.paypal.com/checkout");
        assertNull(payClient.shouldInterceptRequest(webView, "https://ad.doubleclick.net/tag.js"));
        assertTrue(adblock.isThirdAppUrl("tbopen://item?id=1"));
        assertTrue(payClient.shouldOverrideUrlLoading(webView, "tbopen://item?id=1"));
    }

    @Test
    public void markedAdsAreSavedAppliedAndRemoved() {
        SnifferJsBridge bridge = (SnifferJsBridge) shadowOf(webView).getJavascriptInterface("sumebrowser");
        bridge.markAdBlockRule("news.example.com", "img[src=\"/ad.png\"]");
        bridge.markAdBlockRule("news.example.com", "a[href=\"/promo\"]");
        List<AdblockMarkAd> marked = DatabaseManager.getInstance().getAdblockMarkAds();
        assertEquals(1, marked.size());
        assertEquals(2, marked.get(0).getTotal());
        assertEquals("img[src=\"/ad.png\"],a[href=\"/promo\"]", marked.get(0).getRules());

        client.onPageFinished(webView, PAGE);
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("function removeMarkedAd"));
        assertTrue(script.contains("removeMarkedAd('img[src=\\u0022/ad.png\\u0022],a[href=\\u0022/promo\\u0022]');"));

        DatabaseManager.getInstance().removeAdblockRules("news.example.com");
        assertTrue(DatabaseManager.getInstance().getAdblockMarkAds().isEmpty());
    }
}
