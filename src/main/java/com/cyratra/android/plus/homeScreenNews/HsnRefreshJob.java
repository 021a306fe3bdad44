/*
 * Runs a persisted periodic JobScheduler job that, when the network is up, fetches the current SDK
 * config and triggers the home-screen news only if three gates pass in order: refresh interval,
 * minimum trigger interval, then daily count. The static schedule, reschedule, cancel and
 * isJobRunning methods all address the same job ID, so there is at most one instance. The fetch
 * completes asynchronously, so onStartJob returns true and each callback ends the run with
 * jobFinished.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.notification.NotificationPreferences;
import com.cyratra.android.plus.shared.BlockingUtils;

public class HsnRefreshJob extends JobService {
    private static final String TAG = HsnRefreshJob.class.getSimpleName();
    /**
     * Because the ID is fixed, scheduling again replaces the existing job instead of adding a
     * second one.
     */
    private static final int JOB_ID = 64879728;
    /**
     * JobScheduler does not run periodic jobs more often than every 15 minutes, so this value
     * keeps the requested period at or above that floor.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = 15 * 60 * 1000 + 1;

    static void schedulePeriodicInvitation(Context context, long refreshInterval) {
        Log.d(TAG, "schedulePeriodicInvitation() called");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, HsnRefreshJob.class);
        HomeScreenLocalRepository.setLastUsedInvitationIntervalMs(context, refreshInterval);
        // For example, a requested 60000 ms becomes 900001 ms, while 3600000 ms stays unchanged.
        refreshInterval = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, refreshInterval);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        builder.setPeriodic(refreshInterval);
        // Keeping the job across reboots needs the RECEIVE_BOOT_COMPLETED permission in the app.
        builder.setPersisted(true);
        jobScheduler.schedule(builder.build());
    }

    static void reschedulePeriodicInvitation(Context context, long interval) {
        // Cancelling first restarts the period timing from now rather than from the previous
        // schedule.
        cancelPeriodicInvitation(context);
        schedulePeriodicInvitation(context, interval);
    }

    static void cancelPeriodicInvitation(Context context) {
        Log.d(TAG, "cancelPeriodicInvitation() called");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob() called");
        if (!BlockingUtils.isNetworkConnected(getApplicationContext())) {
            Log.i(TAG, "onStartJob: network is unavailable");
            // Returning false marks this run as finished, so it waits for the next period rather
            // than retrying now.
            return false;
        }
        NotificationPreferences notificationPreferences = new NotificationPreferences(getApplicationContext());
        ConfigManager.getCurrentConfigs(getApplicationContext(), notificationPreferences.getPublisher(), notificationPreferences.getConfigId(),
                new ConfigManager.ConfigsListener() {
                    @Override
                    public void onConfigsFetched(SdkPlusConfig config, LanguagesConfig languagesConfig) {
                        onConfigFetched(config.getHomeScreenConfig());
                        // Passing false asks for no retry of this run, but the periodic schedule
                        // continues.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onConfigsFailed(Throwable exception) {
                        Log.w(TAG, "onConfigsFailed: ", exception);
                        jobFinished(params, false);
                    }
                });

        // Tells the system that work is still running until a callback calls jobFinished.
        return true;
    }

    private void onConfigFetched(HomeScreenConfig config) {
        HomeScreenLocalStorage localStorage = new HomeScreenLocalStorage(getApplicationContext());
        // Gates are checked in this order, and each failing gate only logs, so a skipped run
        // leaves the stored times and counts unchanged.
        if (TBHomeScreenNewsManager.didRefreshIntervalPass(getApplicationContext(), config.getHomeScreenRefreshIntervalMs())) {
            if (BlockingUtils.isIntervalExceeded(localStorage.getLastRunningHomeScreenTime(), config.getHomeScreenTriggerIntervalMs(), System.currentTimeMillis())) {
                if (!BlockingUtils.isLimitReached(config.getMaxTriggerCountPerDay(), (long) localStorage.getCountOfRunningHomeScreenToday())) {
                    TBHomeScreenNewsManager.triggerHsnIfNeeded(getApplicationContext(), config);
                } else {
                    Log.i(TAG, "onStartJob: Daily limit is reached, not showing feed invitation");
                }
            } else {
                Log.i(TAG, "onStartJob:  Min trigger interval didn't pass, not showing feed invitation");
            }
        } else {
            Log.v(TAG, "onStartJob: refresh interval didn't pass");
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a run stopped by the system is not retried.
        return false;
    }

    static boolean isJobRunning(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Only pending jobs are listed, so this reports whether the job is scheduled, not
            // whether a run is in progress.
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == JOB_ID) {
                    return true;
                }
            }
        }
        return false;
    }
}
