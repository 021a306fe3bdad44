/*
 * Checks the home-screen news manager against simulated device state: a locked keyguard plus a
 * cached background process let an invitation go out as a broadcast, while an unlocked screen
 * leads to a scheduled alarm instead. A daily open limit and a stored last-run time decide whether
 * a repeated enable sends another invitation. setUp starts the fixture as the browser would; the
 * retry test clears the cached config so the receiver must fetch it. Invitations are counted from
 * all broadcasts the application sent, keeping only the manager's action.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cyratra.android.plus.SdkPlusFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen news manager through its public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeScreenNewsTest {
    private SdkPlusFixture fx;
    private Application app;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
        app = RuntimeEnvironment.getApplication();
        fx.startLikeBrowser(null); // the publisher and a cached config are in place
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /** Locked screen, and this app's process not in front. */
    private void lockedAndInBackground() {
        // Restricted input mode is how the keyguard shadow reports a locked screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // A single process entry for this package with cached importance, so the app does not read
        // as being in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Lets the (zero) minimum interval between invitations pass. */
    private static void pause() {
        try {
            // Sleeping 5 ms moves the current time past the previous invitation's time.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private List<Intent> invitations() {
        // Copies the shadow's broadcast list so removeIf trims only the copy.
        List<Intent> sent = new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(i -> !TBHomeScreenNewsManager.TB_HOME_SCREEN.equals(i.getAction()));
        return sent;
    }

    @Test
    public void enablingInvitesOnTheLockScreenAndSchedulesTheJob() {
        lockedAndInBackground();
        // The manager is a singleton that needs init; home screen starts disabled.
        TBHomeScreenNewsManager hsn = TBHomeScreenNewsManager.getInstance().init();
        assertTrue(hsn.isInitialized());
        assertFalse(hsn.isHomeScreenEnabled());

        // Locked and in the background, enabling sends one invitation carrying the configured URL
        // and addressed to this app's own package.
        hsn.setHomeScreenEnabled(true);
        assertTrue(hsn.isHomeScreenEnabled());
        List<Intent> sent = invitations();
        assertEquals(1, sent.size());
        assertEquals("https://news.test/home", sent.get(0).getStringExtra(TBHomeScreenNewsManager.HOME_SCREEN_URL_TO_OPEN));
        assertEquals(app.getPackageName(), sent.get(0).getPackage());

        // Advances the main looper 5 seconds so delayed work runs and the job with the expected id
        // gets scheduled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(64879728));

        // Disabling must remove the pending job again.
        hsn.setHomeScreenEnabled(false);
        assertNull(scheduler.getPendingJob(64879728));
    }

    @Test
    public void unlockedScreenRetriesInAMinuteAndTheDailyLimitHolds() {
        TBHomeScreenNewsManager hsn = TBHomeScreenNewsManager.getInstance().init();
        // The screen reads unlocked here, so no invitation goes out; an alarm is scheduled
        // instead.
        hsn.setHomeScreenEnabled(true);
        assertTrue(invitations().isEmpty());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // the configured limit is two opens a day
        hsn.reportHomeScreenOpened();
        // One open is reported before the first invitation; the second enable still sends one,
        // bringing the total to 1.
        lockedAndInBackground();
        pause();
        hsn.setHomeScreenEnabled(true);
        assertEquals(1, invitations().size());
        // A second open reaches the limit of two, so the next enable sends nothing and the count
        // stays 1.
        hsn.reportHomeScreenOpened();
        pause();
        hsn.setHomeScreenEnabled(true);
        assertEquals(1, invitations().size());

        // opens of an earlier day do not count today
        new HomeScreenLocalStorage(app).setLastRunningHomeScreenTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // The last-run time moved back 86,400,000 ms, one day, puts both opens on an earlier day,
        // so this enable sends the second invitation.
        hsn.setHomeScreenEnabled(true);
        assertEquals(2, invitations().size());
    }

    @Test
    public void retryBroadcastStaysOpenUntilTheConfigFetchEnds() {
        // without a cached config the retry fetches it from the server
        app.getSharedPreferences("com.cyratra.android.reader.SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE)
                .edit().clear().commit();
        // Registered at runtime for the action used below; the extra asks for the reschedule path.
        HsnRetryReceiver receiver = new HsnRetryReceiver();
        app.registerReceiver(receiver, new IntentFilter("retry"));
        app.sendBroadcast(new Intent("retry")
                .putExtra(HsnRetryReceiver.INTENT_KEY_REQUEST_CODE, HsnRetryReceiver.REQUEST_CODE_RESCHEDULE));
        // Idling delivers the broadcast; wentAsync shows the receiver called goAsync, and the wait
        // ends only when its pending result's future completes, after the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(receiver).wentAsync());
        BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
        SdkPlusFixture.waitFor(() -> shadowOf(result).getFuture().isDone());
    }
}
