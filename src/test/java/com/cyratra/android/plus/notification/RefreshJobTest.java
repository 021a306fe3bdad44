/*
 * Starts the SDK through SdkPlusFixture as a browser would and waits for the first notification.
 * It then checks that job 64879717 is pending in JobScheduler as periodic and persisted, runs
 * every 900000 ms (15 minutes) and carries the category extra. Next it puts new articles into the
 * fixture's content and runs TBNotificationRefreshJob by hand with that job's id and extras. Last,
 * it waits until one of the new titles is shown and the service has reported the job finished.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.cyratra.android.plus.SdkPlusFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.cyratra.android.plus.SdkPlusFixture.item;
import static com.cyratra.android.plus.SdkPlusFixture.shownTitle;
import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic refresh job: scheduled after the first refresh, and when run it renders new content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshJobTest {
    /**
     * A new fixture is made for each test in setUp and closed in tearDown, so no state carries
     * over between tests.
     */
    private SdkPlusFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void refreshJobIsScheduledAndRenewsTheNotification() throws Exception {
        fx.startLikeBrowser(null);
        // The first shown notification marks the first refresh as done, which is the point after
        // which the job is expected to be pending.
        waitFor(() -> shownTitle() != null);
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(64879717);
        assertNotNull(job);
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(900000L, job.getIntervalMillis());
        // The extra is one string: the category names joined by a comma and a space.
        assertEquals("general, breakingNews", job.getExtras().getString("com.cyratra.android.plus.notification.job.extras.categories"));

        fx.content.put("General", new org.json.JSONArray().put(item("g9", "Markets rally")));
        fx.content.put("Breaking", new org.json.JSONArray().put(item("b9", "Storm warning")));
        Thread.sleep(5); // the min trigger interval (0 ms) must be exceeded
        TBNotificationRefreshJob service = Robolectric.setupService(TBNotificationRefreshJob.class);
        // onStartJob returning true means the work goes on after it returns, which is why the new
        // title and the job's finish are polled for below.
        assertTrue(service.onStartJob(SdkPlusFixture.jobParameters(job.getId(), job.getExtras())));
        waitFor(() -> "Markets rally".equals(shownTitle()) || "Storm warning".equals(shownTitle()));
        waitFor(() -> shadowOf(service).getIsJobFinished());
    }
}
