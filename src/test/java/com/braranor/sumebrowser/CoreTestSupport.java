/*
 * Helpers the Robolectric tests share for bringing the browser engine up and down inside one JVM
 * process. startEngine first forgets the static singletons left by an earlier test, then
 * initialises the data provider and the core. A test then builds an activity and asks tabModel for
 * its selector, and it ends with stopEngine, which drains the main looper, destroys the tab model
 * and closes both databases. idle, idleFor and waitFor drive Robolectric's paused main looper, so
 * posted callbacks run only when a test calls one of them.
 */
package com.braranor.sumebrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.androidwebview.AWebView;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabIdManager;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the engine the way UmeApplication and BaseBrowserActivity do, on a fresh process state. */
final class CoreTestSupport {

    private CoreTestSupport() {
    }

    static Application startEngine() {
        Application app = RuntimeEnvironment.getApplication();
        // The reset must come before both init calls: EngineInitTest shows that a second
        // BrowserCore.init keeps the existing core, so without this a test would get the previous
        // test's instance.
        resetStatics();
        DataProvider.init(app);
        BrowserCore.init(app, 0);
        return app;
    }

    /** Forgets the singletons an earlier test's application left in this process. */
    static void resetStatics() {
        // Fields are looked up by name, so renaming any of these statics makes this call throw at
        // test start.
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(BrowserCore.class, "instance", null);
        ReflectionHelpers.setStaticField(WebSettingsManager.class, "instance", null);
        // The two user-agent caches are cleared as well, so a value worked out for an earlier
        // application is not reused.
        ReflectionHelpers.setStaticField(WebSettingsManager.class, "webViewUserAgent", null);
        ReflectionHelpers.setStaticField(WebSettingsManager.class, "cachedUserAgent", null);
        ReflectionHelpers.setStaticField(AdblockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TabIdManager.class, "sInstance", null);
    }

    static void stopEngine() {
        // Pending main-looper work is drained first, so callbacks posted during the test run while
        // the tab model still exists.
        idle();
        BrowserCore.getInstance().destroyTabModel();
        // Both database connections are closed here because resetStatics in the next test drops
        // these instances.
        DatabaseManager.getInstance().getDaoSession().getDatabase().close();
        DataProvider.getInstance().getAppDatabase().getDaoSession().getDatabase().close();
    }

    static AppCompatActivity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The tab model of a browser screen, as BaseBrowserActivity asks for it. */
    static TabModelSelector tabModel(AppCompatActivity activity) {
        // TabsTest calls this again after destroyTabModel to get a new selector that can restore
        // saved state.
        BrowserCore.getInstance().initTabModel(activity, 0);
        return BrowserCore.getInstance().getTabModel();
    }

    static AWebView webViewOf(Tab tab) {
        return (AWebView) tab.getProviderView();
    }

    static void idle() {
        // The paused looper runs only tasks that are already due; delayed ones wait for idleFor to
        // advance its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads), at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline is used because work on other threads does not move the looper's
        // fake clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping gives background threads time to run; idle then runs whatever they posted
            // before the condition is checked again.
            Thread.sleep(10);
            idle();
        }
    }
}
