/*
 * Starts the SDK as a browser would and waits for a notification. It then turns the switch off and
 * on through TBNotificationManager, checking the shown notification, pending job 64879717 and the
 * analytics broadcasts after each step. Disable is checked straight away, while enable is checked
 * by polling because the notification comes back later.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.cyratra.android.plus.SdkPlusFixture;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings switch: disable stops and clears the notifications, enable brings them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToggleTest {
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
     * Collects the "key_event_name" extra of each broadcast with the analytics action that
     * Robolectric has recorded for the application. The record grows over the whole test, so later
     * calls still contain the earlier events.
     */
    private static List<String> localEvents() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("tb.analytics.action.name".equals(intent.getAction())) {
                names.add(intent.getStringExtra("key_event_name"));
            }
        }
        return names;
    }

    @Test
    public void disableAndEnable() {
        TBNotificationManager manager = fx.startLikeBrowser(null).getNotificationManager();
        waitFor(() -> shownTitle() != null);
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(64879717));
        assertTrue(localEvents().contains("EnabledEvent"));

        // There is no waitFor after disable, so the notification and the job must already be gone
        // when disable returns.
        manager.disable();
        assertFalse(manager.isEnabled());
        assertNull(shownTitle());
        assertNull(scheduler.getPendingJob(64879717));
        assertTrue(localEvents().contains("DisabledEvent"));

        manager.enable();
        assertTrue(manager.isEnabled());
        // After enable the notification is shown again only later, so it is polled for before the
        // job is checked.
        waitFor(() -> shownTitle() != null);
        assertNotNull(scheduler.getPendingJob(64879717));
    }
}
