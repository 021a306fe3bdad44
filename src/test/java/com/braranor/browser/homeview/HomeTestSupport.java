/*
 * Resets the process-wide singletons of the data provider, browser core and home view by
 * reflection, installs a new AppBus, and initialises DataProvider and BrowserCore on the
 * Robolectric application. The returned instance is registered on that bus and keeps every
 * BusEvent it receives, which tests read back as codes. Static helpers drive the paused main
 * looper, simulate drags and poll for work done on other threads. stop must be called after each
 * test to close both databases.
 */
package com.braranor.browser.homeview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.squareup.otto.Subscribe;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts data and engine as UmeApplication does, on a fresh process state; records bus events. */
public final class HomeTestSupport {

    public final List<BusEvent> events = new ArrayList<>();

    public static HomeTestSupport start() {
        Application app = RuntimeEnvironment.getApplication();
        // Each entry is class#field. A class that can't be loaded fails the test at once with an
        // AssertionError.
        for (String field : new String[]{
                "com.braranor.browser.dataprovider.DataProvider#instance",
                "com.braranor.sumebrowser.core.BrowserCore#instance",
                "com.braranor.sumebrowser.core.impl.settings.WebSettingsManager#instance",
                "com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager#instance",
                "com.braranor.sumebrowser.core.db.DatabaseManager#instance",
                "com.braranor.sumebrowser.core.impl.tab.TabIdManager#sInstance",
                "com.braranor.browser.homeview.news.NewsSettings#instance",
                "com.braranor.commontools.utils.SdCardUtils#BASE_PATH"}) {
            String[] f = field.split("#");
            try {
                ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // A new AppBus built through its constructor replaces the static one, so subscribers of an
        // earlier test get no more events.
        ReflectionHelpers.setStaticField(AppBus.class, "instance", ReflectionHelpers.callConstructor(AppBus.class));
        DataProvider.init(app);
        BrowserCore.init(app, 0);
        HomeTestSupport support = new HomeTestSupport();
        // Registered only after init, so events posted during init are not recorded.
        AppBus.getInstance().register(support);
        return support;
    }

    public void stop() {
        // Pending looper work runs before the two databases are closed.
        idle();
        DatabaseManager.getInstance().getDaoSession().getDatabase().close();
        DataProvider.getInstance().getAppDatabase().getDaoSession().getDatabase().close();
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Events are kept in arrival order across the whole test.
        events.add(event);
    }

    public List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (BusEvent event : events) {
            codes.add(event.getCode());
        }
        return codes;
    }

    /** A top site of the default space, as the top-site screens build them. */
    public static Website site(String title, String url) {
        return new Website(null, title, url, "", 0, true, true, 0, 0, true, "0", true, null);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger down at (x1, y1), moved in steps to (x2, y2), held for holdMillis first, lifted. */
    public static void drag(View view, float x1, float y1, float x2, float y2, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        idleFor(holdMillis);
        // Ten moves, each after 10 ms of looper time, placed linearly: from y 100 to 300 the fifth
        // move is at y 200.
        for (int i = 1; i <= 10; i++) {
            idleFor(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        // One second of looper time after lifting lets delayed callbacks and settling work run.
        idleFor(1000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the looper clock by millis, running tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads), at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Sleeps before idling, and does not idle again once the condition holds.
            Thread.sleep(10);
            idle();
        }
    }
}
