/*
 * Runs a persisted periodic JobScheduler job that refreshes the notification content.
 * schedulePeriodicRefresh registers the job under the fixed id 64879717 and stores the category
 * list and the requested interval in its extras. cancelPeriodicRefresh and isRefreshJobPending use
 * that same id. When the job fires, onStartJob restores the SDK instance asynchronously and, if
 * the refresh interval has passed, hands off to tryRefreshNotification. That method walks a chain
 * of gates and stops at the first one that fails; when all pass, it dismisses and refreshes the
 * notification. Each failed gate and both refresh callbacks end in rescheduleIfIntervalChanged,
 * which re-enqueues the job if the configured interval differs from the stored one and then calls
 * jobFinished.
 */
package com.cyratra.android.plus.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.TaboolaPlus;
import com.cyratra.android.plus.TaboolaPlusBridge;
import com.cyratra.android.plus.notification.crashblock.CrashBlockChecker;
import com.cyratra.android.plus.shared.BlockingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TBNotificationRefreshJob extends JobService {

    private static final String logTag = TBNotificationRefreshJob.class.getSimpleName();

    /**
     * Creates a job to refresh the notification content periodically
     * @param context the application's context
     * @param categoryList a list of category names to be propagated to {@link TBNotificationManager#refreshNotification(ArrayList, NotificationCallback)}
     * @param refreshIntervalMs the interval between each refreshNotification attempt
     */
    static void schedulePeriodicRefresh(Context context, List<String> categoryList, long refreshIntervalMs) {
        // categoryList must be non-null, because toString here and TextUtils.join below are both
        // called on it.
        Log.v(logTag, "Scheduling periodic refreshNotification with categories: " + categoryList.toString() + " and interval: " + refreshIntervalMs);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceComponent = new ComponentName(context, TBNotificationRefreshJob.class);

        // Minimum interval for a periodic job should be 15 minutes (900,000 milliseconds)
        long minimumPeriodicMs = 900000L;
        // JobScheduler does not allow a periodic job to run more often than every 15 minutes, so a
        // shorter request is raised to that floor. For example, 600000 becomes 900000, while
        // 3600000 stays 3600000.
        long refreshMs = Math.max(minimumPeriodicMs, refreshIntervalMs);

        // Scheduling again with the same id replaces the pending job instead of adding a second
        // one. setPersisted keeps the job across device reboots.
        JobInfo.Builder builder = new JobInfo.Builder(64879717, serviceComponent)
                    .setPeriodic(refreshMs)
                    .setPersisted(true);

        PersistableBundle extras = new PersistableBundle();
        // The categories are joined with ", " and split on the same separator when read back. So
        // ["news", "sports"] is stored as "news, sports". A category name that itself contains ",
        // " would come back as two names, and an empty list comes back as a list holding one empty
        // string.
        extras.putString("com.cyratra.android.plus.notification.job.extras.categories", TextUtils.join(", ", categoryList));
        // The unclamped requested interval is stored, not refreshMs. rescheduleIfIntervalChanged
        // compares against this raw value, so a config of 600000 matches the stored 600000 even
        // though the job actually runs every 900000.
        extras.putLong("com.cyratra.android.plus.notification.job.extras.refreshIntervalMs", refreshIntervalMs);

        builder.setExtras(extras);

        jobScheduler.schedule(builder.build());
    }

    /**
     * Cancels persisted periodic refresh job previously scheduled
     * @param context the application's context
     */
    static void cancelPeriodicRefresh(Context context) {
        Log.v(logTag, "Canceling periodic refresh");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels by the shared id; if no such job is pending, nothing happens.
        jobScheduler.cancel(64879717);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(logTag, "onStartJob() called");

        // Shared by both restore calls below. It ends the job with wantsReschedule false, so this
        // run is not retried with backoff, but the periodic schedule still fires at its next
        // period.
        final TaboolaPlus.FailureListener onTaboolaPlusFailureListener = new TaboolaPlus.FailureListener() {
            @Override
            public void onTaboolaPlusRetrieveFailed(Throwable throwable) {
                Log.e(logTag, "onStartJob: failed to update content : Taboola Plus restore failed : " + throwable.getMessage());
                jobFinished(params, false);
            }
        };

        // restore delivers the instance through a callback. The first callback only checks the
        // refresh interval. A second restore then supplies the instance that
        // tryRefreshNotification uses, and that method checks the interval again.
        TaboolaPlusBridge.restore(new TaboolaPlus.RetrievedListener() {
            @Override
            public void onTaboolaPlusRetrieved(final TaboolaPlus taboolaPlus) {
                boolean doesIntervalPass = taboolaPlus.getNotificationManager().didRefreshIntervalPass();

                if (!doesIntervalPass) {
                    Log.i(logTag, "onStartJob: trying to refreshNotification content before refreshNotification interval have passed");
                    jobFinished(params, false);

                } else {
                    TaboolaPlusBridge.restore(new TaboolaPlus.RetrievedListener() {
                        @Override
                        public void onTaboolaPlusRetrieved(TaboolaPlus taboolaPlus) {
                            tryRefreshNotification(taboolaPlus, params);
                        }
                    }, onTaboolaPlusFailureListener);
                }
            }

        }, onTaboolaPlusFailureListener);


        // Returning true tells the system that the work continues in the callbacks above. The job
        // stays active until jobFinished is called, so every path through those callbacks has to
        // reach jobFinished.
        return true;
    }

    /**
     * The gates run in this order: refresh interval, daily trigger limit, minimum trigger
     * interval, allowed time windows, wifi, device config, user block, frequent-crash block. Only
     * after all of them pass is the current notification dismissed and a refresh requested.
     */
    private void tryRefreshNotification(TaboolaPlus taboolaPlus, final JobParameters params) {
        final TBNotificationManager notificationManager = taboolaPlus.getNotificationManager();
        final NotificationPreferences localStore = notificationManager.getLocalStore();
        final NotificationAnalyticsManager analyticsManager = notificationManager.getAnalyticsManager();
        final NotificationConfig config = notificationManager.getNotificationConfig();
        // This runs before the group lookup below, which reads the current group type from
        // localStore. The per-group limits that the gates apply therefore come from the group
        // chosen here.
        TBNotificationManager.updateCurrentEngagementGroup(config, localStore, analyticsManager);
        final NotificationConfig.SmartNotificationFrequency.EngagementGroup group = TBNotificationManager.getCurrentEngagementGroup(config, localStore
                                            .getCurrentEngagedGroupType());

        boolean doesIntervalPass = notificationManager.didRefreshIntervalPass();
        if (!doesIntervalPass) {
            Log.i(logTag, "onStartJob: trying to refreshNotification content before refreshNotification interval have passed");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        // Compares the group's daily maximum with the value held in localStore. A true result from
        // BlockingUtils stops the refresh.
        boolean didLimitExceed = BlockingUtils.isLimitReached(group.getMaxTriggerCountPerDay(),
                (long) localStore.getMaxNotificationTriggerCountPerDay());
        if (didLimitExceed) {
            Log.i(logTag, "initialNotificationRefresh: Notification is not shown because of max trigger times per day set in the config");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        // The time is read once and passed in, so the interval check uses a single consistent
        // "now".
        long currentTime = System.currentTimeMillis();
        boolean isIntervalExceeded = BlockingUtils.isIntervalExceeded(localStore.getLastRunningNotificationTime(),
                        group.getMinTriggerIntervalMs(), currentTime);
        if (!isIntervalExceeded) {
            Log.i(logTag, "initialNotificationRefresh: Notification is not shown because of min trigger interval set in the config");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        boolean isTimeBlocked = BlockingUtils.isBlockedByAllowedTimeWindows(group.getAllowedTimeWindows());
        // The notification is skipped when isBlockedByAllowedTimeWindows returns true.
        if (isTimeBlocked) {
            Log.i(logTag, "renderNotification: Notification is not shown because of allow time windows set in the config");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        boolean doesWifiRequirementMet = isWifiRequirementMet(notificationManager);
        if (!doesWifiRequirementMet) {
            Log.i(logTag, "No wifi connection");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        // When no cached SDK config exists, sdkConfigContainer is null and both config-based gates
        // (device config and frequent-crash block) are skipped rather than blocking the refresh.
        ConfigManager.CachedSdkConfigContainer sdkConfigContainer = ConfigManager.getCurrentSdkConfig(getApplicationContext());
        if (sdkConfigContainer != null
                && !TBDeviceInfoUtil.isAllowedByConfig(sdkConfigContainer.getSdkConfig().getNotificationsConfig())) {
            Log.i(logTag, "Notifications is blocked by config on the device");
            rescheduleIfIntervalChanged(notificationManager, params);
            // Of all the gates, this is the only one that reports analytics when it blocks.
            analyticsManager.trackBlockedByConfig();
            return;
        }

        // A true result means the user has blocked notifications, and the refresh stops here.
        if (notificationManager.handleNotificationBlockByUser()) {
            Log.i(logTag, "onStartJob: not refreshing notification: Notifications are blocked by user");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }

        if (sdkConfigContainer != null
                && CrashBlockChecker.isBlocked(getApplicationContext(),
                        sdkConfigContainer.getSdkConfig().getNotificationsConfig().getKillSwitchConfig().getFrequentCrashBlockConfig())) {
            Log.i(logTag, "Notification is blocked by frequent unhandled exceptions");
            rescheduleIfIntervalChanged(notificationManager, params);
            return;
        }


        PersistableBundle extras = params.getExtras();
        String categoryName =
                extras.getString("com.cyratra.android.plus.notification.job.extras.categories");
        // If the extras hold no categories string, an empty list is passed to refreshNotification.
        ArrayList<String> categories = categoryName == null
                ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(categoryName.split(", ")));

        // The current notification is dismissed once every gate has passed so the refresh
        // below replaces it.
        notificationManager.dismissNotification();
        // The job is finished from inside both callbacks, so it stays active until the refresh
        // reports success or error.
        notificationManager.refreshNotification(categories, new NotificationCallback() {
            @Override
            public void onSuccess() {
                Log.i(logTag, "Notification content refreshed successfully!");
                rescheduleIfIntervalChanged(notificationManager, params);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(logTag, "Failed to refresh Notification content with error: " + e.getMessage());
                rescheduleIfIntervalChanged(notificationManager, params);
            }
        });
    }

    /**
     * Compares the interval stored in the job extras with the current config value; the int is
     * widened to long for the comparison. For example, stored 3600000 and config 7200000 differ,
     * so a new job is enqueued with 7200000. PersistableBundle.getLong returns 0 when the key is
     * absent.
     */
    private void rescheduleIfIntervalChanged(TBNotificationManager notificationManager, JobParameters params) {
        PersistableBundle extras = params.getExtras();
        long previousRefreshInterval =
                extras.getLong("com.cyratra.android.plus.notification.job.extras.refreshIntervalMs");

        NotificationConfig notificationConfig = notificationManager.getNotificationConfig();
        int currentRefreshInterval = notificationConfig.getRefreshIntervalMs();

        if (previousRefreshInterval != currentRefreshInterval) {
            Log.i(logTag, "onNotificationUpdateFinished: notification RefreshInterval has changed. Rescheduling job");

            String categoryName =
                    extras.getString("com.cyratra.android.plus.notification.job.extras.categories");

            // The category list is rebuilt from the extras using the same ", " split as in
            // tryRefreshNotification.
            ArrayList<String> categories = new ArrayList<>(Arrays.asList(categoryName.split(", ")));

            notificationManager.getBackgroundManager()
                    .enqueueRefreshJob(categories, currentRefreshInterval);
        }

        // Runs whether or not a new job was enqueued, ending this run without a backoff retry.
        jobFinished(params, false);
    }

    /**
     * Returning false means a run stopped by the system is not retried. The periodic schedule
     * itself stays in place.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.w(logTag, "Job stopped by OS");

        return false;
    }

    /**
     * A Boolean set in the notification config takes precedence over the local preference; the
     * local value is used only when the config leaves it null. If wifi-only mode is off, this
     * returns true without checking the network.
     */
    private boolean isWifiRequirementMet(TBNotificationManager notificationManager) {
        NotificationConfig notificationConfig = notificationManager.getNotificationConfig();
        Boolean onlyWifiMode = notificationConfig.isOnlyWifiMode();

        if (onlyWifiMode == null) {
            NotificationPreferences localStore = notificationManager.getLocalStore();
            onlyWifiMode = localStore.isOnlyWifiMode();
        }

        if (onlyWifiMode) {
            return isWifiConnected(getApplicationContext());
        }

        return true;
    }

    /**
     * Looks for the fixed job id among all pending jobs of this app. If no scheduler is available,
     * the result is false.
     */
    static boolean isRefreshJobPending(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == 64879717) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when there is an active network, it is connected, and its type is TYPE_WIFI. A
     * missing ConnectivityManager or no active network gives false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                isWifiConn = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return isWifiConn;
    }

}
