/*
 * Gives each test a freshly started app, the browser activity that launch ends in, and a loopback
 * server shared by the whole run. App clears static singletons before the real application startup
 * runs, and server() starts the server once, pointing the config and feedback URL properties at
 * it. start records browser and controller, which view, deliver and stop then use, so start must
 * run before them. end is the last call of a test.
 */
package com.braranor.browser.mini;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.braranor.browser.configserver.ConfigServer;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.commontools.bus.AppBus;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.tab.Tab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the app for a test as the phone's launcher does (MainActivity hands over to
 * BrowserActivity) on a fresh process state, with the config and feedback servers on loopback.
 */
final class MiniTestSupport {

    /** UmeApplication on a fresh process: the singletons of an earlier test are dropped first. */
    public static class App extends UmeApplication {
        @Override
        public void onCreate() {
            try {
                // The server starts before super.onCreate, so the URL properties are set before
                // any startup code can read them.
                server();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Each entry names class#field; setting it to null drops the instance that an earlier
            // test's application left in that static.
            for (String field : new String[]{
                    "com.braranor.browser.dataprovider.DataProvider#instance",
                    "com.braranor.browser.dataprovider.config.ConfigCenter#instance",
                    "com.braranor.sumebrowser.core.BrowserCore#instance",
                    "com.braranor.sumebrowser.core.impl.settings.WebSettingsManager#instance",
                    "com.braranor.sumebrowser.core.impl.settings.WebSettingsManager#webViewUserAgent",
                    "com.braranor.sumebrowser.core.impl.settings.WebSettingsManager#cachedUserAgent",
                    "com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager#instance",
                    "com.braranor.sumebrowser.core.db.DatabaseManager#instance",
                    "com.braranor.sumebrowser.core.impl.tab.TabIdManager#sInstance",
                    "com.braranor.browser.downloadprovider.DownloadManager#instance",
                    "com.braranor.browser.downloadprovider.settings.DownloadSettings#instance",
                    "com.braranor.browser.downloadprovider.notify.DownloadNotification#instance",
                    "com.braranor.commontools.utils.SdCardUtils#BASE_PATH",
                    "com.braranor.commontools.bus.AppBus#instance",
                    "com.braranor.bookmark.data.BookmarkManager#instance",
                    "com.braranor.browser.mini.crash.CrashHandler#instance",
                    "com.braranor.browser.mini.notification.NotificationHelper#instance"}) {
                String[] f = field.split("#");
                try {
                    ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
                } catch (Throwable absent) {
                    // a class or field that this build does not have
                }
            }
            // If the reset left AppBus with no instance, a new one is built through its
            // constructor, private or not, so a bus exists before super.onCreate runs.
            if (ReflectionHelpers.getStaticField(AppBus.class, "instance") == null) {
                ReflectionHelpers.setStaticField(AppBus.class, "instance", ReflectionHelpers.callConstructor(AppBus.class));
            }
            // RestProxy gets a new instance every time rather than being cleared to null.
            ReflectionHelpers.setStaticField(RestProxy.class, "instance", ReflectionHelpers.callConstructor(RestProxy.class));
            // Mounted external storage and both storage permissions are set before startup, so
            // storage checks made during startup pass.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // The test JVM's handler is captured before super.onCreate so that it can be put back
            // afterwards.
            Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
            super.onCreate();
            // CrashHandler ends the process after a crash; the test JVM keeps its own handler.
            Thread.setDefaultUncaughtExceptionHandler(jvm);
        }
    }

    /**
     * Static, so the server and its directory outlive each test's application and helper instance.
     */
    static ConfigServer server;
    static File serverDir;

    /** One loopback config/feedback/suggest server for the whole run. */
    static synchronized ConfigServer server() throws Exception {
        // The server is created once per JVM, but the properties are set on every call, so a test
        // that changed them gets them back.
        if (server == null) {
            serverDir = Files.createTempDirectory("mini-server").toFile();
            server = new ConfigServer(serverDir, 0);
            server.start();
        }
        System.setProperty("config.server.url", server.getBaseUrl());
        System.setProperty("feedback.server.url", server.getBaseUrl());
        return server;
    }

    static void serve(String path, String body) throws Exception {
        // Writes body as UTF-8 under serverDir, creating parent directories; serverDir is null
        // until server() has run.
        File file = new File(serverDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    ActivityController<BrowserActivity> controller;
    BrowserActivity browser;

    /** Taps the launcher icon; returns the browser screen MainActivity handed over to. */
    BrowserActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Starts the activity that takes the intent, and the ones it starts, up to BrowserActivity. */
    BrowserActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // An intent that already names BrowserActivity is used directly; one that resolves to
        // another activity is first given to MainActivity, and the intent that MainActivity starts
        // is used instead.
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(BrowserActivity.class.getName())) {
            String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            if (!target.equals(BrowserActivity.class.getName())) {
                Activity first = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                intent = shadowOf(first).getNextStartedActivity();
            }
        }
        // setup drives the activity through create, start and resume to visible, and idle then
        // drains the work it posted.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        browser = controller.get();
        HomeTestSupport.idle();
        return browser;
    }

    /** Hands activities the browser started for itself (OPENURL, VIEW) back to it; returns any other. */
    Intent deliver() {
        Intent next;
        // Started activities are taken from the application's queue one at a time; each one that
        // targets BrowserActivity, by explicit component or by resolution, is handed to it as a
        // new intent.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            android.content.pm.ResolveInfo info = browser.getPackageManager().resolveActivity(next, 0);
            String target = next.getComponent() != null ? next.getComponent().getClassName()
                    : info != null ? info.activityInfo.name : null;
            if (!BrowserActivity.class.getName().equals(target)) {
                return next;
            }
            controller.newIntent(next);
            HomeTestSupport.idle();
        }
        // null means every started activity went back to the browser.
        return null;
    }

    void stop() {
        // Skips the lifecycle calls when start never ran or the activity is already destroyed.
        if (controller != null && !browser.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        HomeTestSupport.idle();
    }

    /** The end of a test: the screen is closed and the databases with it. */
    void end() {
        stop();
        // Closes the app's database, the core's database and the download manager's; the download
        // session is private, so it is read by reflection.
        DataProvider.getInstance().getAppDatabase().getDaoSession().getDatabase().close();
        com.braranor.sumebrowser.core.db.DatabaseManager.getInstance().getDaoSession().getDatabase().close();
        ((org.greenrobot.greendao.AbstractDaoSession) ReflectionHelpers.getField(
                com.braranor.browser.downloadprovider.DownloadManager.getInstance(), "daoSession")).getDatabase().close();
    }

    Tab tab() {
        // Read on every call, so it follows tab switches made since the last call.
        return BrowserCore.getInstance().getTabModel().getCurrentTab();
    }

    <T extends View> T view(int id) {
        // Generic so callers can assign the result to any view type without a cast; a wrong type
        // fails with a ClassCastException at the caller.
        return browser.findViewById(id);
    }

    void click(View view) {
        // performClick runs the listener at once, and idle then runs whatever the listener posted,
        // so the next assertion sees the result.
        view.performClick();
        HomeTestSupport.idle();
    }
}
