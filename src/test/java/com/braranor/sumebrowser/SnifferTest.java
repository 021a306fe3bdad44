/*
 * Checks how page script and the JS bridge report media to a tab and to the app bus. setUp starts
 * the engine, opens one tab on PAGE, takes the SnifferJsBridge registered on its AWebView under
 * the name sumebrowser, and registers the test on AppBus so each posted BusEvent is collected in
 * posting order. The tests feed the bridge JSON strings as page script would, then check the tab's
 * videos, the sniffer registry, the resource list view and the extras of the download intent it
 * writes. The last test checks that a file's size comes from a HEAD request and how durations are
 * formatted.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.androidwebview.AWebView;
import com.braranor.sumebrowser.core.impl.js.SnifferJsBridge;
import com.braranor.sumebrowser.core.impl.js.sniffer.MediaInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.ResourceInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.SnifferRegistry;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.view.KResourceView;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnifferTest {

    private static final String PAGE = "https://video.example.com/watch";

    private AppCompatActivity activity;
    private Tab tab;
    private AWebView webView;
    private SnifferJsBridge bridge;
    /**
     * Filled by onBusEvent on the main looper, so tests read it only after idle.
     */
    private final List<BusEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        CoreTestSupport.startEngine();
        activity = CoreTestSupport.activity();
        tab = CoreTestSupport.tabModel(activity).getModel(false).createTab(PAGE, null);
        webView = CoreTestSupport.webViewOf(tab);
        // The shadow returns the object the view registered as a JavaScript interface under this
        // name.
        bridge = (SnifferJsBridge) shadowOf(webView).getJavascriptInterface("sumebrowser");
        AppBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering here matches the registration in setUp, so this instance does not stay
        // subscribed to the shared bus.
        AppBus.getInstance().unregister(this);
        CoreTestSupport.stopEngine();
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        events.add(event);
    }

    @Test
    public void pageScriptReportsVideosToTheTab() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing the page makes the view evaluate the sniffer script that defines getVideoInfo.
        client.onPageFinished(webView, PAGE);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("function getVideoInfo(pageUrl)"));
        // Calling the evaluation callback, here with a null result, makes the tab run getVideoInfo
        // on the page URL through a javascript: load.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("javascript:getVideoInfo(document.URL)", shadowOf(webView).getLastLoadedUrl());

        // Two videos arrive in page order, and the tab is expected to list the second one, Film,
        // first.
        bridge.onVideoFound(PAGE, "Watch", "[{\"title\":\"Trailer\",\"url\":\"https://cdn.example.com/t.mp4\",\"duration\":\"30\",\"type\":\"mp4\"},"
                + "{\"title\":\"Film\",\"url\":\"https://cdn.example.com/f.mp4\",\"duration\":\"5400\",\"imageUrl\":\"https://cdn.example.com/f.jpg\",\"type\":\"mp4\"}]");
        CoreTestSupport.idle();
        assertTrue(tab.hasVideos());
        assertEquals("Film", tab.getVideos().get(0).getTitle());
        // 5400 seconds formats as 01:30:00, that is 1 hour, 30 minutes and 0 seconds.
        assertEquals("01:30:00", MediaInfo.formatDuration(tab.getVideos().get(0).getDuration()));
        assertEquals(770, events.get(0).getCode());
        assertEquals(PAGE, events.get(0).getData());

        // Starting the next page clears the tab's video list back to null.
        client.onPageStarted(webView, "https://video.example.com/next", null);
        assertNull(tab.getVideos());
    }

    @Test
    public void sniffedResourcesFillTheResourceList() {
        // The cookie is set for the media URL so that the download intent can be checked for it.
        CookieManager.getInstance().setCookie("https://cdn.example.com/f.mp4", "v=1");
        bridge.findSnifferResources("1", "[{\"url\":\"https://cdn.example.com/f.mp4\",\"title\":\"Film\",\"fileName\":\"f.mp4\","
                + "\"mimeType\":\"video/mp4\",\"size\":1536000,\"contentDisposition\":\"inline\",\"pageUrl\":\"" + PAGE + "\"}]");
        // The second report repeats the same URL with fewer fields, and the registry still holds
        // one video afterwards.
        bridge.findSnifferResources("1", "[{\"url\":\"https://cdn.example.com/f.mp4\",\"pageUrl\":\"" + PAGE + "\"}]");
        CoreTestSupport.idle();
        assertEquals(1, SnifferRegistry.getVideos().size());
        assertEquals(769, events.get(0).getCode());
        assertEquals(PAGE, ((ResourceInfo) events.get(0).getData()).getPageUrl());

        // A new resource view lists what the registry holds.
        KResourceView view = new KResourceView(activity);
        view.loadResources();
        RecyclerView list = view.findViewById(android.R.id.list);
        // The list is measured and laid out by hand so that the RecyclerView creates its row;
        // without this, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getChildCount());
        // Clicking the row's download icon is expected to put the download arguments on the
        // activity's intent, which is read below.
        list.getChildAt(0).findViewById(R.id.icon_download).performClick();
        Intent args = activity.getIntent();
        assertEquals("https://cdn.example.com/f.mp4", args.getStringExtra("url"));
        // The user agent must be the tab's own, the cookie the one set above and the referer the
        // page URL.
        assertEquals(tab.getUserAgentString(), args.getStringExtra("userAgent"));
        assertEquals("inline", args.getStringExtra("contentDisposition"));
        assertEquals("video/mp4", args.getStringExtra("mimetype"));
        assertEquals(1536000, args.getLongExtra("contentLength", 0));
        assertEquals("v=1", args.getStringExtra("cookie"));
        assertEquals(PAGE, args.getStringExtra("referer"));
    }

    @Test
    public void videoSizeComesFromAHeadRequest() throws Exception {
        final List<String> methods = new ArrayList<>();
        // The local server records each request's method and answers with headers only: a
        // Content-Length of 1536000 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.mp4", exchange -> {
            methods.add(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Length", "1536000");
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // A one-element array, because the lambda cannot assign to a local variable.
            final long[] size = {0};
            MediaInfo.fetchContentLength("http://127.0.0.1:" + server.getAddress().getPort() + "/f.mp4",
                    bytes -> size[0] = bytes);
            // The size arrives asynchronously, so the main looper is pumped until the callback has
            // set it.
            CoreTestSupport.waitFor(() -> size[0] != 0);
            assertEquals(1536000, size[0]);
            // Exactly one request is allowed, and it must be a HEAD.
            assertEquals("[HEAD]", methods.toString());
        } finally {
            server.stop(0);
        }
        // 75 seconds gives 01:15, with no hours part; text that is not a number gives an empty
        // string.
        assertEquals("01:15", MediaInfo.formatDuration("75"));
        assertEquals("00:00", MediaInfo.formatDuration("0"));
        assertEquals("", MediaInfo.formatDuration("soon"));
    }
}
