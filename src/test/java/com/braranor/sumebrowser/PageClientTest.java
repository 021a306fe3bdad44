/*
 * Drives the tab's page and chrome clients the way a web view would, by calling their callbacks
 * directly, then checks what they leave behind: history rows in the database, error pages loaded
 * into the view, dialogs for SSL, HTTP auth and geolocation, a chooser for uploads, and a new tab
 * for a script-opened window. setUp starts the engine, builds a tab model with one tab on URL and
 * reads both clients off that tab's web view shadow, so every test drives the pair the tab itself
 * installed. tearDown stops the engine after each test. Dialog checks go through latestDialog,
 * which runs pending main-looper work before looking.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.androidwebview.AWebView;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The page client (WebViewClientImpl) as the web view's callbacks reach it through a tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageClientTest {

    /**
     * Start address of the tab built in setUp, and the base URL the error-page test expects back.
     */
    private static final String URL = "https://example.com/page";

    private Application app;
    private AppCompatActivity activity;
    private TabModelSelector selector;
    private Tab tab;
    private AWebView webView;
    /**
     * Both clients are read from the shadow in setUp rather than built here, so the tests exercise
     * the exact instances wired to the tab.
     */
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        app = CoreTestSupport.startEngine();
        activity = CoreTestSupport.activity();
        selector = CoreTestSupport.tabModel(activity);
        // The tab is created on the model returned for false, and the web view is taken from that
        // tab, so callbacks below arrive as if that tab loaded the page.
        tab = selector.getModel(false).createTab(URL, null);
        webView = CoreTestSupport.webViewOf(tab);
        // The shadow keeps the clients last set on the web view; reading them here is the only way
        // the tests reach them.
        ShadowWebView shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
        chrome = shadow.getWebChromeClient();
    }

    @After
    public void tearDown() {
        CoreTestSupport.stopEngine();
    }

    /**
     * Idles first so a dialog posted to the main looper is actually shown; the cast assumes the
     * most recent dialog is a MaterialDialog and throws otherwise.
     */
    private static MaterialDialog latestDialog() {
        CoreTestSupport.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Loads every row of the bookmark table; the history test tells visits from bookmarks by the
     * getBookmark flag on each row.
     */
    private List<Bookmark> history() {
        return DatabaseManager.getInstance().getBookmarkDao().loadAll();
    }

    @Test
    public void visitedPagesGoToHistoryWithTheirIcon() {
        // The title arrives before the page finishes, so the row written on finish is expected to
        // carry it.
        chrome.onReceivedTitle(webView, "Example");
        client.onPageFinished(webView, URL);
        // A second finish for the same URL must not add a row: the test expects one row with 2
        // visits.
        client.onPageFinished(webView, URL);
        // Runs pending main-looper work before the rows are read.
        CoreTestSupport.idle();
        List<Bookmark> rows = history();
        assertEquals(1, rows.size());
        assertEquals("Example", rows.get(0).getTitle());
        assertEquals(2, rows.get(0).getVisits());
        assertFalse(rows.get(0).getBookmark());

        // A 4x4 bitmap is enough; the test expects it stored on the history row and the same
        // instance kept on the tab.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        chrome.onReceivedIcon(webView, icon);
        CoreTestSupport.idle();
        assertNotNull(history().get(0).getFavicon());
        assertSame(icon, tab.getFavicon());

        // nothing is recorded while incognito
        DatabaseManager.getInstance().getBookmarkDao().deleteAll();
        // Set after the table is cleared, so any row found afterwards could only come from the
        // finish below.
        BrowserCoreSettings.incognito(true);
        client.onPageFinished(webView, URL);
        CoreTestSupport.idle();
        assertTrue(history().isEmpty());
    }

    @Test
    public void failedPagesShowTheErrorPageEachTime() {
        // Uses the four-argument error callback; the client is expected to load an error page with
        // loadDataWithBaseURL, using the failing URL as base so the address stays on the failed
        // page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", URL);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(URL, page.baseUrl);
        assertTrue(page.data.contains("could not be loaded"));

        String other = "https://example.com/other";
        // A new load and page start come first, so the second failure happens on a different page;
        // the base URL must follow it, proving the error page appears again and not only once.
        webView.loadUrl(other);
        client.onPageStarted(webView, other, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", other);
        assertEquals(other, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    /**
     * Records which of proceed or cancel the client called; answer stays null while the dialog is
     * still open.
     */
    private static class Ssl extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void sslDecisionIsAskedOnceAndRemembered() {
        // One certificate for example.com is reused for every error below, so only the error type
        // and the URL's host change between cases.
        SslCertificate cert = new SslCertificate("example.com", "Test CA", new Date(0), new Date());
        SslError error = new SslError(SslError.SSL_UNTRUSTED, cert, URL);
        Ssl handler = new Ssl();
        client.onReceivedSslError(webView, handler, error);
        MaterialDialog dialog = latestDialog();
        // Checks the dialog by its title string, then ticks the remember box before accepting.
        assertEquals(activity.getString(R.string.dialog_ssl_title), dialog.getTitleView().getText().toString());
        ((CheckBox) dialog.getCustomView().findViewById(R.id.cb_remember)).setChecked(true);
        // Accepting with the box ticked must both proceed and store status 1 for the pair of
        // example.com and SSL_UNTRUSTED.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("proceed", handler.answer);
        assertEquals(1, DatabaseManager.getInstance().getSslExceptionStatus("example.com", SslError.SSL_UNTRUSTED));

        // a new page on the same host goes through without a dialog
        Tab other = selector.getModel(false).createTab("https://example.com/2", null);
        // A second tab with its own web view and client, so a remembered answer cannot come from
        // the first client's memory alone.
        AWebView otherView = CoreTestSupport.webViewOf(other);
        Ssl second = new Ssl();
        // Same host and same error type as the stored decision: the handler must proceed at once,
        // and the latest dialog must still be the first one.
        shadowOf(otherView).getWebViewClient().onReceivedSslError(otherView, second,
                new SslError(SslError.SSL_UNTRUSTED, cert, "https://example.com/2"));
        assertEquals("proceed", second.answer);
        assertSame(dialog, latestDialog());

        // another certificate error on that host is asked again
        Ssl mismatch = new Ssl();
        // Same host but SSL_IDMISMATCH: no answer is given and a fresh dialog appears, so the
        // stored decision counts only for the error type it was made for.
        shadowOf(otherView).getWebViewClient().onReceivedSslError(otherView, mismatch,
                new SslError(SslError.SSL_IDMISMATCH, cert, "https://example.com/3"));
        assertNull(mismatch.answer);
        assertNotSame(dialog, latestDialog());

        // a refusal without the box ticked is not stored
        Ssl third = new Ssl();
        // Another host and SSL_EXPIRED, declined with the box left unticked; status 0 is expected,
        // meaning nothing was stored.
        shadowOf(otherView).getWebViewClient().onReceivedSslError(otherView, third,
                new SslError(SslError.SSL_EXPIRED, cert, "https://other.example/"));
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("cancel", third.answer);
        assertEquals(0, DatabaseManager.getInstance().getSslExceptionStatus("other.example", SslError.SSL_EXPIRED));
    }

    /**
     * Records the credentials as username and password joined by a colon, or the word cancel.
     */
    private static class Auth extends HttpAuthHandler {
        String answer;

        @Override
        public void proceed(String username, String password) {
            answer = username + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void httpAuthAsksForCredentials() {
        Auth handler = new Auth();
        // Host and realm are passed separately; the title is expected to end with the host, a
        // space and the realm.
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "Members");
        MaterialDialog dialog = latestDialog();
        assertTrue(dialog.getTitleView().getText().toString().endsWith("example.com Members"));
        ((EditText) dialog.getCustomView().findViewById(R.id.et_username)).setText("ann");
        ((EditText) dialog.getCustomView().findViewById(R.id.et_password)).setText("secret");
        // Accepting passes the text typed into both fields to proceed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("ann:secret", handler.answer);

        Auth declined = new Auth();
        // A second request on the same page is answered from a new dialog; declining must call
        // cancel.
        client.onReceivedHttpAuthRequest(webView, declined, "example.com", "Members");
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("cancel", declined.answer);
    }

    @Test
    public void uploadChooserDeliversThePickedFile() {
        // Write-storage permission is granted up front; the test then expects the chooser to start
        // straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-slot array lets the anonymous callback hand its value back to the test.
        final Uri[][] picked = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // The callback must return true, so the web view waits for this callback instead of
        // cancelling the chooser.
        assertTrue(chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, params));
        // The chooser was started for a result from the activity, and the intent it wraps carries
        // the accept type.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", content.getType());

        Uri file = Uri.parse("content://media/external/video/7");
        // The result goes through the tab with request code 11 and RESULT_OK; the picked Uri must
        // reach the callback as a one-element array.
        tab.onUploadResult(11, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void geolocationFollowsThePolicy() {
        // The callback writes the origin and the allow flag into one string, so a single assert
        // checks both.
        final String[] answer = new String[1];
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = origin + " " + allow;
            }
        };
        // With the default setting a dialog is shown, and accepting grants the origin.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://maps.example true", answer[0]);

        // With the setting at 2 the prompt is answered false without any dialog click; at 1 it is
        // answered true the same way.
        BrowserCoreSettings.get().setAccessLocation(2);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        assertEquals("https://maps.example false", answer[0]);
        BrowserCoreSettings.get().setAccessLocation(1);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        assertEquals("https://maps.example true", answer[0]);
    }

    /**
     * Builds a JsResult with a null receiver and logs it, so later asserts can ask its shadow
     * whether it was cancelled.
     */
    private static JsResult result(List<JsResult> log) {
        JsResult result = new JsResult(null);
        log.add(result);
        return result;
    }

    @Test
    public void scriptDialogsAreBlockedWhenPopupsAre() {
        List<JsResult> log = new ArrayList<>();
        // With popups allowed the client returns false, leaving the web view to show its own
        // confirm, and the result is not cancelled.
        assertFalse(chrome.onJsConfirm(webView, URL, "Leave?", result(log)));
        assertFalse(shadowOf(log.get(0)).wasCancelled());

        // Writes the block flag straight into the preferences file and commits it; the test
        // expects the next calls to see it without any restart.
        app.getSharedPreferences("umecore_config", 0).edit().putBoolean("block_popup_window", true).commit();
        // Both confirm and before-unload must now return true and cancel their results, entries 1
        // and 2 of the log.
        assertTrue(chrome.onJsConfirm(webView, URL, "Leave?", result(log)));
        assertTrue(chrome.onJsBeforeUnload(webView, URL, "Leave?", result(log)));
        assertTrue(shadowOf(log.get(1)).wasCancelled());
        assertTrue(shadowOf(log.get(2)).wasCancelled());
    }

    @Test
    public void windowOpenGetsANewTab() {
        // The transport belongs to the opener's web view; the message carries it as obj and
        // targets a handler on the main looper.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        final Message[] delivered = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered[0] = msg;
            }
        };
        Message msg = Message.obtain(handler, 1, transport);
        // A non-dialog window with a user gesture: true is expected, then after idling a second
        // tab at index 1 becomes current, its view sits in the transport and the message reaches
        // the handler.
        assertTrue(chrome.onCreateWindow(webView, false, true, msg));
        CoreTestSupport.idle();
        assertEquals(2, selector.getCurrentModel().getCount());
        Tab opened = selector.getCurrentTab();
        assertEquals(1, selector.getCurrentModel().indexOf(opened));
        assertSame(opened.getProviderView(), transport.getWebView());
        assertNotNull(delivered[0]);
        // without a user gesture nothing opens
        assertFalse(chrome.onCreateWindow(webView, false, false, Message.obtain(handler, 1, webView.new WebViewTransport())));
    }
}
