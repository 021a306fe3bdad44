/*
 * Checks the two gates on a refresh: a per-day trigger count and the allowed time windows. The
 * end-to-end tests start the SDK and idle briefly, then assert that nothing was shown, that
 * content.json was not fetched, and that a job stays scheduled. timeWindowRules calls the blocking
 * check directly at a fixed noon time.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.cyratra.android.plus.SdkPlusFixture;
import com.cyratra.android.plus.shared.AllowedTimeWindows;
import com.cyratra.android.plus.shared.BlockingUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static com.cyratra.android.plus.SdkPlusFixture.shownTitle;
import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The daily limit and the allowed time windows that gate a refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LimitsTest {
    /**
     * One day in milliseconds: 86400000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SdkPlusFixture fx;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
        scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void dailyLimitStopsFurtherNotificationsUntilTheNextDay() throws Exception {
        // With a limit of 1, the first render at start uses up the day.
        fx.notifications().put("maxTriggerCountPerDay", 1);
        TBNotificationManager manager = fx.startLikeBrowser(null).getNotificationManager();
        waitFor(() -> shownTitle() != null);
        int fetches = fx.count("/content.json");

        manager.disable();
        manager.enable();
        // The sleep gives a refresh that should not happen time to show up before the assertions
        // run.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(shownTitle());
        assertEquals(fetches, fx.count("/content.json"));
        // Even when blocked by the limit, a job stays pending, so notifications can resume later.
        assertNotNull(scheduler.getPendingJob(64879717));

        // yesterday's renders do not count today
        manager.getLocalStore().setLastRunningNotificationTime(System.currentTimeMillis() - DAY);
        manager.disable();
        manager.enable();
        waitFor(() -> shownTitle() != null);
        assertEquals(1, manager.getLocalStore().getMaxNotificationTriggerCountPerDay());
    }

    @Test
    public void outsideTheAllowedTimeWindowsNothingIsFetched() throws Exception {
        // Twelve hours ahead of now, so a 30-minute window starting there never holds the current
        // time; at 09:xx this gives 21, a window from 21:00 to 21:30.
        int farHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        fx.notifications().put("allowedTimeWindows", new JSONArray().put(new JSONObject()
                .put("startHour", String.valueOf(farHour)).put("startMin", "0")
                .put("endHour", String.valueOf(farHour)).put("endMin", "30")));
        fx.startLikeBrowser(null);
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(shownTitle());
        // Zero, not merely unchanged: the window check stops even the first fetch.
        assertEquals(0, fx.count("/content.json"));
        assertNotNull(scheduler.getPendingJob(64879717));
    }

    @Test
    public void timeWindowRules() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        long at = noon.getTimeInMillis();
        AllowedTimeWindows around = new AllowedTimeWindows().setStartHour("11").setEndHour("13");
        AllowedTimeWindows later = new AllowedTimeWindows().setStartHour("14").setEndHour("15");
        // true means "blocked": outside every window
        assertFalse(BlockingUtils.isBlockedByAllowedTimeWindowsAt(Arrays.asList(later, around), at));
        assertTrue(BlockingUtils.isBlockedByAllowedTimeWindowsAt(Collections.singletonList(later), at));
        // An empty list, and a window with no hours set, both leave the time unblocked.
        assertFalse(BlockingUtils.isBlockedByAllowedTimeWindowsAt(Collections.<AllowedTimeWindows>emptyList(), at));
        assertFalse(BlockingUtils.isBlockedByAllowedTimeWindowsAt(Collections.singletonList(new AllowedTimeWindows()), at));
    }
}
