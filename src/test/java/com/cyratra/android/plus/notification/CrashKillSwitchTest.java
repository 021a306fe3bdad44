/*
 * Checks the crash kill-switch end to end, with a cached config in place. The process-wide
 * uncaught exception handler counts SDK crashes, and once their count passes the threshold within
 * the period, rendering, fetching and scheduling stop. Crashes are fed straight to the installed
 * handler with one-frame stack traces. A test handler set before the restart collects every crash
 * passed on.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.cyratra.android.plus.SdkPlusFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.cyratra.android.plus.SdkPlusFixture.shownTitle;
import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The crash kill-switch: frequent SDK crashes stop the notifications for the kill time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashKillSwitchTest {
    private SdkPlusFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /**
     * The class of the single frame is what the handler sees as the crash's origin.
     */
    private static Throwable crash(String message, String frameClass) {
        Throwable t = new IllegalStateException(message);
        t.setStackTrace(new StackTraceElement[]{new StackTraceElement(frameClass, "run", "X.java", 1)});
        return t;
    }

    @Test
    public void frequentSdkCrashesBlockNotifications() throws Exception {
        // Threshold 2 within 60000 ms, with a kill time of 3600000 ms, one hour.
        fx.notifications().put("killSwitchConfig", new JSONObject().put("frequentCrashBlockConfig", new JSONObject()
                .put("exceptionCountThreshold", 2).put("exceptionCountPeriodMs", 60000).put("killTimeMs", 3600000)));
        fx.startLikeBrowser(null); // first run: config fetched and cached
        final List<Throwable> passedOn = new ArrayList<>();
        // Set before the restart, so crashes the SDK's handler passes on land in this list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));

        fx.restartProcess(); // with a cached config the handler is installed
        TBNotificationManager manager = fx.startLikeBrowser(null).getNotificationManager();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread main = Thread.currentThread();
        // Of these four crashes, the two from the app's own activity are not counted. The SDK
        // frame and the bad-notification message are counted, making two, which equals the
        // threshold, so a render still follows.
        handler.uncaughtException(main, crash("app 1", "com.braranor.browser.mini.BrowserActivity"));
        handler.uncaughtException(main, crash("app 2", "com.braranor.browser.mini.BrowserActivity"));
        handler.uncaughtException(main, crash("sdk 1", "com.cyratra.android.plus.notification.NotificationRenderer"));
        handler.uncaughtException(main, crash("Bad notification posted from package x", "android.app.ActivityThread"));
        manager.disable();
        manager.enable();
        waitFor(() -> shownTitle() != null); // two counted crashes: not over the threshold yet
        Thread.sleep(1000); // a render still under way from the start lands before the next step
        waitFor(() -> true);

        // The third counted crash exceeds the threshold of 2. All five crashes were still passed
        // on, as the next line checks.
        handler.uncaughtException(main, crash("sdk 2", "com.cyratra.android.plus.content.ContentLoader"));
        assertEquals(5, passedOn.size());
        manager.disable();
        // Taken before enabling, so an unchanged count shows the fetch was stopped too, not only
        // the render.
        int fetches = fx.count("/content.json");
        manager.enable();
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(shownTitle());
        assertEquals(fetches, fx.count("/content.json"));
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // No job is pending either, whereas the daily limit in LimitsTest keeps one.
        assertNull(scheduler.getPendingJob(64879717));
    }
}
