/*
 * Starts the browser through MiniTestSupport under its test application and checks how the app
 * handles input from outside: VIEW, OPENURL and web-search intents, the first-run consent and tip
 * dialogs, the back key, a push message and an uncaught exception. The helper s starts and stops
 * the browser, exposes its controller for new intents and its current tab, and is ended in
 * tearDown. Tab counts and URLs are read through BrowserCore's tab models, and settings through
 * DataProvider.
 */
package com.braranor.browser.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.mini.crash.CrashHandler;
import com.braranor.browser.mini.notification.FirebaseNotificationService;
import com.braranor.browser.mini.ui.policy.PrivacyPolicyView;
import com.braranor.browser.mini.ui.sniffer.AspectImageDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.google.firebase.messaging.RemoteMessage;
import com.mini.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The start of the app and what reaches it from outside: links, searches, pushes, crashes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiniTestSupport.App.class)
public class BrowserStartTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own helper.
     */
    private final MiniTestSupport s = new MiniTestSupport();

    @After
    public void tearDown() {
        s.end();
    }

    @Test
    public void opensUrlsFromOutside() {
        // a link tapped in another app: VIEW opens a new tab in the normal model
        s.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")).addCategory(Intent.CATEGORY_BROWSABLE));
        // Tab 0 is the tab the app starts with, so the linked page sits at index 1.
        TabModel model = BrowserCore.getInstance().getTabModel().getModel(false);
        assertEquals(2, model.getCount());
        assertEquals("https://example.com/a", model.getTabAt(1).getUrl());
        // Saved so the later OPENURL step can show that exactly one tab was added.
        int tabs = model.getCount();

        // OPENURL without a new tab loads into the current one, with "ume://" taken off
        s.controller.newIntent(new Intent("com.braranor.browser.mini.intent.OPENURL", Uri.parse("ume://https://example.com/b")));
        assertEquals("https://example.com/b", s.tab().getUrl());
        // a script URL is refused
        s.controller.newIntent(new Intent("com.braranor.browser.mini.intent.OPENURL", Uri.parse("javascript:alert(1)")));
        // The URL is unchanged, which is how the refusal shows.
        assertEquals("https://example.com/b", s.tab().getUrl());
        // OPENURL into a new tab
        s.controller.newIntent(new Intent("com.braranor.browser.mini.intent.OPENURL", Uri.parse("https://example.com/c"))
                .putExtra("InNewTab", true));
        assertEquals(tabs + 1, model.getCount());
        assertEquals("https://example.com/c", s.tab().getUrl());

        // a web search goes to the current engine
        s.controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "kittens"));
        // The expected URL is built from whichever engine is current, so the test does not depend
        // on the default engine.
        String engine = DataProvider.getInstance().getSearchEngineProvider().getCurrentEngine().getSearch_engine_name();
        assertEquals(DataProvider.getInstance().getSearchEngineProvider().getSearchUrl(engine, "kittens"), s.tab().getUrl());
    }

    @Test
    public void showsTheConsentDialogInEuropeAndTheTipOnFirstInstall() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM country of de makes this start count as in Europe.
        shadowOf(phone).setSimCountryIso("de");
        s.start();
        MaterialDialog consent = null;
        AspectImageDialog tip = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Both dialogs are picked out of all shown dialogs by type, so their order does not
            // matter.
            if (d instanceof MaterialDialog && ((MaterialDialog) d).getCustomView() instanceof PrivacyPolicyView) consent = (MaterialDialog) d;
            if (d instanceof AspectImageDialog) tip = (AspectImageDialog) d;
        }
        assertTrue(consent.isShowing());
        assertTrue(tip.isShowing());
        s.click(consent.findViewById(R.id.kd));
        assertFalse(consent.isShowing());
        assertTrue(DataProvider.getInstance().getAppSettings().isGDPRViewShow());
        s.click(tip.findViewById(R.id.jx));
        assertFalse(tip.isShowing());

        // the next start shows neither
        s.stop();
        // Clears the record of shown dialogs so the check below sees only the second start.
        ShadowDialog.reset();
        s.start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void backGoesBackThenAsksTwiceBeforeExit() {
        s.start();
        s.tab().loadUrl("https://example.com/1");
        s.tab().loadUrl("https://example.com/2");
        HomeTestSupport.idle();
        s.browser.onBackPressed();
        HomeTestSupport.idle();
        assertEquals("https://example.com/1", s.tab().getUrl());

        // the search overlay is closed before anything else
        s.browser.showSearchInputView("https://example.com/1");
        s.browser.onBackPressed();
        HomeTestSupport.idleFor(500);
        assertFalse(s.browser.findViewById(R.id.r_).isShown());

        // Walks back through all history first so the next presses reach the exit handling.
        while (s.tab().canGoBack()) {
            s.browser.onBackPressed();
        }
        // With no history, the first press only shows the toast and the browser stays open; the
        // second press finishes it.
        s.browser.onBackPressed();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quit_press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(s.browser.isFinishing());
        s.browser.onBackPressed();
        assertTrue(s.browser.isFinishing());
    }

    @Test
    public void showsAPushMessageThatOpensItsLink() {
        s.start();
        int tabs = BrowserCore.getInstance().getTabModel().getCurrentModel().getCount();
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Big news");
        data.put("url", "news.example/today");
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Read all about it")));

        NotificationManager nm = (NotificationManager) s.browser.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Big news", shadowOf(shown).getContentTitle().toString());
        assertEquals("Read all about it", shadowOf(shown).getContentText().toString());

        // the tap sends the link to the browser, which opens it in a new tab
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(),
                s.browser.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Delivered to the running browser as a new intent, which opens one more tab.
        s.controller.newIntent(tap);
        assertEquals(tabs + 1, BrowserCore.getInstance().getTabModel().getCurrentModel().getCount());
        assertEquals("http://news.example/today", s.tab().getUrl());

        // a message without a body shows nothing
        data.put("title", "Quiet");
        // A message without a notification part posts nothing, so the count stays at 1.
        service.onMessageReceived(new RemoteMessage(data, null));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void writesACrashToTheCrashLog() throws Exception {
        s.start();
        // Saves the default uncaught handler and the time zone; finally restores both, whatever
        // init or the crash changed, so later tests are not affected.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        TimeZone zone = TimeZone.getDefault();
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            // a wake-lock error is logged and the process keeps running
            Thread crash = new Thread(() -> {
                throw new SecurityException("Neither user nor current process has android.permission.WAKE_LOCK.");
            });
            crash.start();
            crash.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvm);
            TimeZone.setDefault(zone);
        }
        // Crash logs are looked up under android/data/<package>/crash on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + s.browser.getPackageName() + "/crash");
        File[] logs = dir.listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log must hold the exception message and the version name; the log text is the
        // failure message.
        assertTrue(log, log.contains("WAKE_LOCK") && log.contains("version_name=1.0"));
    }
}
