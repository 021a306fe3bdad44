/*
 * Drives the long-press menu and the download choice dialog against a real tab started through
 * CoreTestSupport. A ContextMenuDialog is built for a ContextMenuInfo, with a ContextMenuCallback
 * bound to the tab, and its rows are found by view id and clicked. Effects are read from the tab
 * model, the clipboard, the activity's intent, the web view's evaluated JavaScript and the
 * activities it started. The engine is started in setUp and stopped in tearDown, so every test
 * begins with one tab on PAGE and a cookie stored for IMAGE.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.androidwebview.AWebView;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.impl.b.DownloadChoiceDialog;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuCallback;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuDialog;
import com.braranor.sumebrowser.core.impl.contextmenu.ContextMenuInfo;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Long-press menu actions and the hand-over to downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextMenuTest {

    private static final String PAGE = "https://example.com/page";
    private static final String LINK = "https://example.com/next";
    /**
     * The .jpg name of IMAGE matches the image/jpeg mimetype expected when the image is saved.
     */
    private static final String IMAGE = "https://img.example.com/cat.jpg";

    private Application app;
    private AppCompatActivity activity;
    private TabModelSelector selector;
    private Tab tab;
    private KWebView2 provider;

    @Before
    public void setUp() {
        app = CoreTestSupport.startEngine();
        activity = CoreTestSupport.activity();
        selector = CoreTestSupport.tabModel(activity);
        tab = selector.getModel(false).createTab(PAGE, null);
        AWebView webView = CoreTestSupport.webViewOf(tab);
        // The tab view's web view provider is read from its private mProvider field, because
        // ContextMenuCallback needs it as an argument.
        provider = ReflectionHelpers.getField(tab.getView(), "mProvider");
        // This cookie is expected back in the save-image arguments.
        CookieManager.getInstance().setCookie(IMAGE, "session=42");
    }

    @After
    public void tearDown() {
        CoreTestSupport.stopEngine();
    }

    /** Shows the menu for the info and returns its rows by title. */
    private List<View> showMenu(ContextMenuInfo info, boolean markAds) {
        // The dialog is shown for the tab's view. markAds decides whether the mark-ad rows are
        // offered, which changes the row count.
        new ContextMenuDialog(activity, info, new ContextMenuCallback(tab, provider, activity))
                .show(tab.getView(), false, 0, 0, markAds);
        CoreTestSupport.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // RecyclerView creates its child rows only during layout. The list is therefore measured
        // and laid out 1000 px wide and up to 4000 px tall, enough for every row to become a
        // child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Returns the first row whose view id matches, or null when the menu lacks that action.
     */
    private static View row(List<View> rows, int id) {
        for (View row : rows) {
            if (row.getId() == id) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void linkMenuOpensTabsAndCopies() {
        ContextMenuInfo link = ContextMenuInfo.create(0, PAGE, LINK, "Next page", "", null, "Next page");
        List<View> rows = showMenu(link, true);
        // A link menu with ad marking has five rows, one of them the mark-ad anchor row.
        assertEquals(5, rows.size());
        assertNotNull(row(rows, R.id.contextmenu_mark_ad_anchor));

        row(rows, R.id.contextmenu_open_in_background).performClick();
        // Opening in the background keeps the original tab current. It adds the link as the tab at
        // index 1, with the long-press background launch type.
        assertSame(tab, selector.getCurrentTab());
        Tab background = selector.getCurrentModel().getTabAt(1);
        assertEquals(LINK, background.getUrl());
        assertEquals(TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, background.getLaunchType());

        row(showMenu(link, true), R.id.contextmenu_open_in_new_tab).performClick();
        // Opening in a new tab makes the link tab current at index 1 with three tabs in all, so
        // the list goes from [tab, background] to [tab, new, background].
        assertEquals(LINK, selector.getCurrentTab().getUrl());
        assertEquals(1, selector.getCurrentModel().indexOf(selector.getCurrentTab()));
        assertEquals(3, selector.getCurrentModel().getCount());

        row(showMenu(link, false), R.id.contextmenu_copy_link_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the link's text, Next page, not its URL.
        assertEquals("Next page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Without ad marking, the same link menu has one row fewer: four.
        assertEquals(4, showMenu(link, false).size());
    }

    @Test
    public void imageMenuSavesWithCookieAndReferer() {
        ContextMenuInfo image = ContextMenuInfo.create(1, PAGE, "", "Cat", "", IMAGE, "Cat");
        List<View> rows = showMenu(image, false);
        // The image menu without ad marking has three rows.
        assertEquals(3, rows.size());
        row(rows, R.id.contextmenu_save_image).performClick();
        // without storage permission the request waits in the activity's intent
        Intent args = activity.getIntent();
        // The waiting arguments carry the image URL, the image/jpeg mimetype, the cookie stored
        // for IMAGE in setUp, the page as referer and the tab's user agent.
        assertEquals(IMAGE, args.getStringExtra("url"));
        assertEquals("image/jpeg", args.getStringExtra("mimetype"));
        assertEquals("session=42", args.getStringExtra("cookie"));
        assertEquals(PAGE, args.getStringExtra("referer"));
        assertEquals(tab.getUserAgentString(), args.getStringExtra("userAgent"));

        row(showMenu(image, false), R.id.contextmenu_open_image).performClick();
        // Open image loads the image URL into the current tab itself.
        assertEquals(IMAGE, tab.getUrl());
    }

    @Test
    public void markAdRunsTheMarkScript() {
        ContextMenuInfo image = ContextMenuInfo.create(1, PAGE, "", "Ad", "", IMAGE, "Ad");
        row(showMenu(image, true), R.id.contextmenu_mark_ad_image).performClick();
        AWebView webView = CoreTestSupport.webViewOf(tab);
        // Marking an ad first evaluates a script that defines removeAdElementAndSaveInfo. The call
        // itself is evaluated only once that script's callback fires, with the image URL, the tag
        // img and 0.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("function removeAdElementAndSaveInfo"));
        // Firing the callback with null is enough to trigger the second evaluation.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("removeAdElementAndSaveInfo(\"https://img.example.com/cat.jpg\",\"img\",0);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void shareImageDownloadsThenShares() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically; an earlier test's storage folder must not linger
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler records each request's Cookie
        // header and answers with four bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = {1, 2, 3, 4};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
            // The cookie stored for the local URL must travel with the image fetch, and the
            // recorded headers show whether it did.
            CookieManager.getInstance().setCookie(url, "k=v");
            ContextMenuInfo image = ContextMenuInfo.create(1, PAGE, "", "Cat", "", url, "Cat");
            row(showMenu(image, false), R.id.contextmenu_share_image).performClick();
            // The chooser starts only after the image has been fetched, so the test polls for a
            // started activity instead of asserting at once.
            CoreTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Exactly one request reached the server, and it carried k=v.
            assertEquals("[k=v]", seen.toString());
        } finally {
            // Stopping with a delay of 0 releases the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadChoiceHandsArgumentsOnInPlace() {
        // a download the page starts, with the page's cookie and the page as referer
        CookieManager.getInstance().setCookie("https://v.example/clip.mp4", "c=1");
        // The tab's download listener receives the start as a page would trigger it, and this mp4
        // download brings up the choice dialog.
        shadowOf(CoreTestSupport.webViewOf(tab)).getDownloadListener()
                .onDownloadStart("https://v.example/clip.mp4", "UA", "attachment", "video/mp4", 1234);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing download passes each argument on through the activity's intent. It adds the
        // cookie stored for the URL and the page as referer, then closes the dialog.
        dialog.getCustomView().findViewById(R.id.video_download).performClick();
        Intent args = activity.getIntent();
        assertEquals("https://v.example/clip.mp4", args.getStringExtra("url"));
        assertEquals("UA", args.getStringExtra("userAgent"));
        assertEquals("attachment", args.getStringExtra("contentDisposition"));
        assertEquals("video/mp4", args.getStringExtra("mimetype"));
        assertEquals(1234, args.getLongExtra("contentLength", 0));
        assertEquals("c=1", args.getStringExtra("cookie"));
        assertEquals(PAGE, args.getStringExtra("referer"));
        assertFalse(dialog.isShowing());

        DownloadChoiceDialog.startDownload(activity, "https://v.example/song.mp3", "UA", "", "audio/mpeg", 1, null, PAGE);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.video_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());

        // other files go straight to the download
        DownloadChoiceDialog.startDownload(activity, "https://f.example/a.zip", "UA", "", "application/zip", 9, "z=1", PAGE);
        // The zip's arguments reach the intent without any dialog, and the cookie passed in, z=1,
        // is kept.
        assertEquals("https://f.example/a.zip", activity.getIntent().getStringExtra("url"));
        assertEquals("z=1", activity.getIntent().getStringExtra("cookie"));
    }
}
