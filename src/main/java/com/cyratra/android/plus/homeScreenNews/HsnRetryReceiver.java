/*
 * Handles a reschedule broadcast by fetching the current SDK config and, if the minimum trigger
 * interval has passed and the daily count allows, triggering the home-screen news. Unlike
 * HsnRefreshJob it skips the refresh-interval check, and after a successful trigger it restarts
 * the periodic job so the next period counts from now. Work runs asynchronously under goAsync, and
 * each callback finishes the pending result.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.notification.NotificationPreferences;
import com.cyratra.android.plus.shared.BlockingUtils;

public class HsnRetryReceiver extends BroadcastReceiver {
    static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    static final int REQUEST_CODE_RESCHEDULE = 1000;
    private static final String TAG = HsnRetryReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Below Lollipop JobScheduler is not available, so the periodic job this receiver works
        // with cannot exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "onReceive: Android version is less than LOLLIPOP. " +
                    "RetryReceiver Shouldn't have been launched.");
            return;
        }
        Log.d(TAG, "onReceive() called ");
        // A missing extra reads as -1, so a broadcast without REQUEST_CODE_RESCHEDULE throws.
        int requestCode = intent.getIntExtra(INTENT_KEY_REQUEST_CODE, -1);
        if (requestCode != REQUEST_CODE_RESCHEDULE) {
            throw new IllegalStateException("Illegal request code");
        }
        if (!BlockingUtils.isNetworkConnected(context)) {
            Log.i(TAG, "onReceive:  network is unavailable");
            // Returning before goAsync means nothing is left pending; this broadcast is dropped,
            // not retried.
            return;
        }
        final NotificationPreferences preferences = new NotificationPreferences(context);
        // The fetch is async; the pending result keeps the broadcast, and so the process, alive
        // until a callback finishes it.
        final PendingResult pendingResult = goAsync();
        ConfigManager.getCurrentConfigs(context.getApplicationContext(), preferences.getPublisher(), preferences.getConfigId(), new ConfigManager.ConfigsListener() {
            @Override
            public void onConfigsFetched(SdkPlusConfig config, LanguagesConfig languagesConfig) {
                Log.d(TAG, "onConfigsFetched() called with: config = [" + config + "], languagesConfig = [" + languagesConfig + "]");
                onConfigFetched(context.getApplicationContext(), config.getHomeScreenConfig());
                pendingResult.finish();
            }

            @Override
            public void onConfigsFailed(Throwable exception) {
                Log.e(TAG, "onConfigsFailed: ", exception);
                pendingResult.finish();
            }
        });
    }

    private void onConfigFetched(Context context, HomeScreenConfig config) {
        HomeScreenLocalStorage localStorage = new HomeScreenLocalStorage(context);
        if (BlockingUtils.isIntervalExceeded(localStorage.getLastRunningHomeScreenTime(), config.getHomeScreenTriggerIntervalMs(), System.currentTimeMillis())) {
            if (!BlockingUtils.isLimitReached(config.getMaxTriggerCountPerDay(), (long) localStorage.getCountOfRunningHomeScreenToday())) {
                // The reschedule happens only when the trigger reports true, leaving the existing
                // job schedule alone otherwise.
                if (TBHomeScreenNewsManager.triggerHsnIfNeeded(context, config))
                    HsnRefreshJob.reschedulePeriodicInvitation(context, config.getHomeScreenRefreshIntervalMs());
            } else {
                Log.i(TAG, "onConfigsFetched: Daily limit is reached, not showing feed invitation");
            }
        } else {
            Log.i(TAG, "onConfigsFetched: Min trigger interval isn't reached, not showing feed invitation");
        }

    }
}
