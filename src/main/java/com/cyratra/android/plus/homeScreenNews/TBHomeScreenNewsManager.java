/*
 * Shows a lock-screen "home screen news" invitation. It holds one shared instance and a static
 * context, reads remote config through ConfigManager, and keeps a periodic HsnRefreshJob and a
 * one-minute retry alarm in step with that config and the user's setting. The call order is
 * setApplicationContext then init(), which builds the local stores and, on API 21+, fetches config
 * to schedule, reschedule or cancel the job. When the user turns the feature on, the minimum
 * interval and daily limit are checked before triggerHsnIfNeeded runs. That method broadcasts only
 * when the device is locked, the app is not in front and the time is within the allowed windows;
 * an unlocked screen sets the retry alarm instead. reportHomeScreenOpened records each open, and
 * its count and time gate later triggers.
 */
package com.cyratra.android.plus.homeScreenNews;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;

import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.notification.NotificationAnalyticsManager;
import com.cyratra.android.plus.notification.NotificationPreferences;
import com.cyratra.android.plus.shared.BlockingUtils;

import java.util.List;

@Keep
public class TBHomeScreenNewsManager {

    /**
     * Accepted by isAppAtTheTop28Plus together with IMPORTANCE_FOREGROUND and 230.
     */
    private static final int IMPORTANCE_TOP_SLEEPING_28 = 325; // process importance of a sleeping top app on API 28+


    /**
     * Action of the broadcast from sendHomeScreenBroadcast; the intent is limited to the app's own
     * package, so only a receiver there that filters on this action gets it.
     */
    public static final String TB_HOME_SCREEN = "com.cyratra.android.plus.homeScreen.OPEN_HOME_SCREEN";
    /**
     * Extra keys that carry the config's URL and placement to that receiver.
     */
    public static final String HOME_SCREEN_URL_TO_OPEN = "home_screen_url_to_open";
    public static final String HOME_SCREEN_PLACEMENT_TO_OPEN = "home_screen_placement_to_open";
    /**
     * 1000 * 60 = 60,000 ms, so an unlocked screen is checked again one minute later.
     */
    private static final long RETRY_INTERVAL_MS = 1000 * 60;

    /**
     * appContext is shared by every instance method and is written by both setApplicationContext
     * and init(Context).
     */
    private static TBHomeScreenNewsManager singleton = null;
    private static Context appContext = null;
    /**
     * Both stores stay null until an init method runs, so on API 21+ isHomeScreenEnabled,
     * setHomeScreenEnabled and reportHomeScreenOpened need init first.
     */
    private HomeScreenLocalStorage homeScreenLocalStorage;
    private NotificationPreferences notificationLocalStore;
    private static final String TAG = TBHomeScreenNewsManager.class.getSimpleName();
    /**
     * 1000 * 60 * 15 = 900,000 ms (15 minutes); used only when the config fetch fails in
     * setHomeScreenEnabled.
     */
    private static final long DEFAULT_INVITATION_REFRESH_INTERVAL_MS = 1000 * 60 * 15;

    private TBHomeScreenNewsManager() {

    }


    public static TBHomeScreenNewsManager getInstance() {
        Log.d(TAG, "getInstance() called");
        // The second check, made inside the class lock, stops two threads that both passed the
        // first check from each creating an instance.
        if (null == singleton) {
            synchronized (TBHomeScreenNewsManager.class) {
                if (null == singleton) {
                    singleton = new TBHomeScreenNewsManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Stores the application context used by the manager.
     */
    public static void setApplicationContext(Context context) {
        // Only stores the reference; the local stores are built later in init().
        appContext = context;
        if (appContext == null) {
            Log.e(TAG, "setApplicationContext: context is null");
        } else {
            Log.d(TAG, "setApplicationContext: context is not null");
        }
    }


    /**
     * Same effect as setApplicationContext(context) followed by init().
     */
    @Deprecated
    public TBHomeScreenNewsManager init(Context context) {
        Log.d(TAG, "init() called with: appContext = [" + context + "]");
        appContext = context;
        homeScreenLocalStorage = new HomeScreenLocalStorage(context);
        notificationLocalStore = new NotificationPreferences(context);

        // Below API 21 the stores are still built, but no config is fetched, so no job is
        // scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "init: Android version is less than LOLLIPOP. Ignoring call.");
            return this;
        }

        configHomeScreenFeature();

        return this;
    }

    /**
     * Uses the context stored earlier by setApplicationContext.
     */
    public TBHomeScreenNewsManager init() {
        Log.d(TAG, "init() called with: appContext = [" + appContext + "]");
        homeScreenLocalStorage = new HomeScreenLocalStorage(appContext);
        notificationLocalStore = new NotificationPreferences(appContext);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "init: Android version is less than LOLLIPOP. Ignoring call.");
            return this;
        }

        configHomeScreenFeature();

        return this;
    }


    public boolean isInitialized() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "isInitialized: Android version is less than LOLLIPOP. Ignoring call.");
            return false;
        }
        // True as soon as a context is stored, whether or not init() has built the stores.
        return appContext != null;
    }


    public boolean isHomeScreenEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "isInitialized: Android version is less than LOLLIPOP. Ignoring call.");
            return false;
        }
        Log.d(TAG, "isHomeScreenEnabledByUser() called");
        // Below API 21 this returns false whatever value is stored.
        return homeScreenLocalStorage.isHomeScreenEnabledByUser();
    }


    public void setHomeScreenEnabled(boolean isChecked) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "setHomeScreenEnabled: Android version is less than LOLLIPOP. Ignoring call.");
            return;
        }
        Log.d(TAG, "onSwitchToggled() called with: isChecked = [" + isChecked + "]");

        // The choice is kept in two places: the home screen storage, which the gates read, and the
        // repository's periodic-invitation flag.
        homeScreenLocalStorage.setIsHomeScreenEnabledByUser(isChecked);

        HomeScreenLocalRepository.setPeriodicInvitationEnabled(appContext, isChecked);

        // Turning off cancels both the periodic job and any pending one-minute retry, so no alarm
        // left over can trigger an invitation.
        if (!isChecked) {
            HsnRefreshJob.cancelPeriodicInvitation(appContext);
            cancelInvitationRetry(appContext);
            return;
        }

        // Turning on fetches config. On success the gates in handleHomeScreenEnabled decide; on
        // failure the 15-minute default is scheduled only if no job runs, so an existing schedule
        // is kept.
        ConfigManager.getCurrentConfigs(appContext.getApplicationContext(), notificationLocalStore.getPublisher(), notificationLocalStore.getConfigId(), new ConfigManager.ConfigsListener() {
            @Override
            public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {
                handleHomeScreenEnabled(sdkPlusConfig.getHomeScreenConfig());
            }

            @Override
            public void onConfigsFailed(Throwable t) {
                Log.e(TAG, "onConfigsFailed: ", t);

                if (!HsnRefreshJob.isJobRunning(appContext)) {
                    Log.i(TAG, "onConfigsFailed: config isn't available scheduling job with default refresh interval");
                    HsnRefreshJob.schedulePeriodicInvitation(appContext, DEFAULT_INVITATION_REFRESH_INTERVAL_MS);
                }
            }
        });
    }

    /**
     * Config off cancels the job and retry. Otherwise the invitation is skipped, leaving the
     * schedule alone, while the minimum trigger interval since the last open has not passed or
     * today's open count has reached the config's daily maximum.
     */
    private void handleHomeScreenEnabled(final HomeScreenConfig homeScreenConfig) {
        if (!homeScreenConfig.isHomeScreenFeatureEnabled()) {
            Log.i(TAG, "onConfigsFetched: home screen is disabled in config");
            HsnRefreshJob.cancelPeriodicInvitation(appContext);
            cancelInvitationRetry(appContext);
            return;
        }

        // This is the time written by reportHomeScreenOpened, so the interval counts from the last
        // open, not from the last trigger.
        long lastHomeScreenTime = homeScreenLocalStorage.getLastRunningHomeScreenTime();
        long minTriggerIntervalMillis = homeScreenConfig.getHomeScreenTriggerIntervalMs();
        if (!BlockingUtils.isIntervalExceeded(lastHomeScreenTime, minTriggerIntervalMillis, System.currentTimeMillis())) {
            Log.i(TAG, "onConfigsFetched: Min trigger interval isn't reached, not showing HSN");
            return;
        }

        // A count stored on an earlier day reads as 0.
        if (BlockingUtils.isLimitReached(homeScreenConfig.getMaxTriggerCountPerDay(), (long) homeScreenLocalStorage.getCountOfRunningHomeScreenToday())) {
            Log.i(TAG, "onConfigsFetched: Daily limit is reached, not showing HSN");
            return;
        }

        // With a stored timestamp of 0, didRefreshIntervalPass measures the whole current epoch
        // time as elapsed, far above an interval such as 900,000 ms, so its next check passes.
        HomeScreenLocalRepository.setLastInvitationTimestamp(appContext, 0);
        // The result is not used; the job below is scheduled whether or not a broadcast went out.
        triggerHsnIfNeeded(appContext, homeScreenConfig);

        // Schedule the periodic invitation job shortly after the invitation was triggered
        final Handler h = new Handler();
        // new Handler() binds to the calling thread's Looper, so this config callback must run on
        // a thread that has one; the job is scheduled five seconds (5000 ms) later with the
        // config's refresh interval.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                HsnRefreshJob.schedulePeriodicInvitation(appContext, homeScreenConfig.getHomeScreenRefreshIntervalMs());
            }
        }, 5000);
    }


    /**
     * Updates the daily open counter and the last open time, and reports the display.
     */
    public void reportHomeScreenOpened() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "reportHomeScreenOpened: Android version is less than LOLLIPOP. HSN Couldn't have opened.");
            return;
        }

        Log.d(TAG, "reportHomeScreenOpened() called");

        // The previous open time is read before it is overwritten below, so
        // updateSuccessfulOpenCounter can tell whether that open was today; swapping the order
        // would always see today and never reset the count.
        long currentlyOpeningHomeScreenTime = homeScreenLocalStorage.getLastRunningHomeScreenTime();
        updateSuccessfulOpenCounter(currentlyOpeningHomeScreenTime);

        homeScreenLocalStorage.setLastRunningHomeScreenTime(System.currentTimeMillis());
        // Reports the display event to analytics after the counters are updated.
        new NotificationAnalyticsManager(appContext.getApplicationContext(), notificationLocalStore).trackHomeScreenDisplayed();
    }


    private void updateSuccessfulOpenCounter(long currentlyOpeningHomeScreenTime) {

        // Example: previous open yesterday with count 3, so the count is set to 0, then raised to
        // 1. A stored time of 0 (never opened) is not today either, which also gives 1.
        if (!DateUtils.isToday(currentlyOpeningHomeScreenTime)) {
            homeScreenLocalStorage.setCountOfRunningHomeScreenToday(0);
        }

        int currentCount = homeScreenLocalStorage.getCountOfRunningHomeScreenToday();
        currentCount++;
        homeScreenLocalStorage.setCountOfRunningHomeScreenToday(currentCount);
    }

    /**
     * First it checks if device screen is in locked state and the app is not at the top.
     * Then check if its allowed to show the HSN according to configured time intervals.
     * And finally sends the broadcast to the app to show the HSN if everything is correct.
     */
    static boolean triggerHsnIfNeeded(Context context, HomeScreenConfig homeScreenConfig) {

        boolean isTriggered;

        // Returns false only when the device is not locked. Every locked path returns true, even
        // when nothing is sent, so true does not mean a broadcast went out.
        boolean isDeviceLocked = isDeviceLocked(context);
        if (isDeviceLocked) {

            // The app being in front while locked is treated as the invitation already showing.
            if (isAppAtTheTop(context)) {
                Log.i(TAG, "Screen is locked and invitation is already shown. No action needed");
                isTriggered = true;

            } else {
                Log.d(TAG, "Screen is locked and invitation is not yet shown");
                // Once a locked state is seen, any pending one-minute retry alarm is dropped
                // before deciding.
                cancelInvitationRetry(context);
                boolean isCurrentlySnoozing = BlockingUtils.isBlockedByAllowedTimeWindows(homeScreenConfig.getAllowedIntervals());

                // Being outside the allowed windows still returns true, so no fast retry is set
                // for it.
                if (isCurrentlySnoozing) {
                    Log.i(TAG, "Home Screen News is not shown because it is currently not within Allowed Time Windows");
                    isTriggered = true;

                } else {
                    Log.d(TAG, "Home Screen News trigger is allowed by Allowed Time Windows");
                    sendHomeScreenBroadcast(context, homeScreenConfig.getUrlToOpen(), homeScreenConfig.getPlacementToOpen());
                    isTriggered = true;
                }
            }

        } else {
            Log.i(TAG, "Screen is not locked, not showing HSN");
            // Because getRetryIntent always builds the same PendingIntent, repeated unlocked
            // checks replace the single alarm rather than adding more.
            retryInvitationFaster(context);
            isTriggered = false;
        }

        return isTriggered;
    }

    /**
     * Fetches the configs and schedules, reschedules or cancels the periodic invitation job
     * according to the config and the user's setting.
     */
    private void configHomeScreenFeature() {
        // Called only from the init methods, and only on API 21+.
        Log.d(TAG, "configHomeScreenFeature() called");

        ConfigManager.getCurrentConfigs(appContext, notificationLocalStore.getPublisher(), notificationLocalStore.getConfigId(), new ConfigManager.ConfigsListener() {
            @Override
            public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {

                // Read when the callback runs, so a change made between init and the fetch result
                // is seen.
                boolean isHomeScreenEnabledByUser = homeScreenLocalStorage.isHomeScreenEnabledByUser();

                HomeScreenConfig homeScreenConfig = sdkPlusConfig.getHomeScreenConfig();

                // Feature off or user off cancels the job. If the job runs and the stored interval
                // differs from the config, it is rescheduled (e.g. stored 900,000, config
                // 1,800,000). An equal interval leaves it untouched, and a job that is not running
                // gets scheduled.
                if (homeScreenConfig.isHomeScreenFeatureEnabled()) {
                    if (!isHomeScreenEnabledByUser) {
                        HsnRefreshJob.cancelPeriodicInvitation(appContext);
                        return;
                    }

                    if (HsnRefreshJob.isJobRunning(appContext)) {
                        long lastUsedInvitationIntervalMs = HomeScreenLocalRepository.getLastUsedInvitationIntervalMs(appContext);
                        if (lastUsedInvitationIntervalMs != homeScreenConfig.getHomeScreenRefreshIntervalMs()) {
                            HsnRefreshJob.reschedulePeriodicInvitation(appContext, homeScreenConfig.getHomeScreenRefreshIntervalMs());
                        }
                    } else {
                        HsnRefreshJob.schedulePeriodicInvitation(appContext, homeScreenConfig.getHomeScreenRefreshIntervalMs());
                    }
                } else {
                    Log.i(TAG, "onConfigsFetched: home screen is disabled in config");
                    HsnRefreshJob.cancelPeriodicInvitation(appContext);
                }
            }

            @Override
            public void onConfigsFailed(Throwable t) {
                // A failed fetch leaves any existing job as it is.
                Log.e(TAG, "onConfigsFailed: " + t.getMessage(), t);
            }
        });

    }


    /**
     * Checks whether the refresh interval has passed since the last invitation.
     */
    static boolean didRefreshIntervalPass(Context context, long refreshIntervalMs) {
        long lastInvitationTimestamp = HomeScreenLocalRepository.getLastInvitationTimestamp(context);
        long millisSinceLastInvitation = System.currentTimeMillis() - lastInvitationTimestamp;
        // Example: last invitation at 10:00 with a 900,000 ms interval gives false at 10:14 and
        // true at 10:15.
        return millisSinceLastInvitation >= refreshIntervalMs;
    }

    /**
     * Schedules a retry of the invitation one minute from now, used when the screen is not locked.
     */
    private static void retryInvitationFaster(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On API 23+ setExactAndAllowWhileIdle lets the alarm fire in Doze; RTC, unlike
        // RTC_WAKEUP, does not wake a sleeping device, so delivery waits until it wakes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + RETRY_INTERVAL_MS, getRetryIntent(context));
        } else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_INTERVAL_MS, getRetryIntent(context));
        }
    }

    /**
     * Cancels a pending retry alarm of the invitation.
     */
    static void cancelInvitationRetry(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The null check means cancelling is skipped if the service is missing;
        // retryInvitationFaster calls the manager without this check.
        if (alarmManager != null) {
            alarmManager.cancel(getRetryIntent(context));
        }
    }

    /**
     * cancelInvitationRetry only matches the alarm if it gets an equal PendingIntent. The receiver
     * class and request code 1000 decide that match, while the extras do not take part.
     */
    private static PendingIntent getRetryIntent(Context context) {
        Intent intent = new Intent(context, HsnRetryReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_request_code", 1000);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras.
        return PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * The device counts as locked when the keyguard restricts input or a display is not on.
     */
    private static boolean isDeviceLocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. the lock screen is up.
        boolean isLocked = manager.inKeyguardRestrictedInputMode();

        if (!isLocked) { // If wasn't locked check using DisplayManager
            // Check if the device display is off to know if the device is in sleep mode.
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();

            // Each pass assigns isLocked, so the returned value comes from the last display in the
            // array; with no displays it stays false.
            for (Display display : displays) {
                // If display view is currently OFF (sleep mode) -> Device is locked
                isLocked = display.getState() != Display.STATE_ON;
            }
        }
        return isLocked;
    }

    /**
     * Checks if one of the app's processes is currently in the foreground or visible.
     */
    private static boolean isAppAtTheTop(Context context) {
        // Picks which set of importance values counts as "at the top" for the running API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? isAppAtTheTop28Plus(context) : isAppAtTheTopBefore28(context);
    }


    @TargetApi(Build.VERSION_CODES.O_MR1)
    private static boolean isAppAtTheTopBefore28(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            Log.v(TAG, "isAppAtTheTopBefore28: processInfo.importance = " + processInfo.importance);
            // 230: perceptible, 150: top sleeping, 130: perceptible before API 26
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || processInfo.importance == 230
                    || processInfo.importance == 150
                    || processInfo.importance == 130) {
                // Any matching process whose package list holds this app's package name is enough
                // to return true.
                for (String processInfoPackage : processInfo.pkgList) {
                    if (processInfoPackage.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Accepts IMPORTANCE_FOREGROUND, IMPORTANCE_TOP_SLEEPING_28 (325) and 230.
     */
    private static boolean isAppAtTheTop28Plus(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            Log.v(TAG, "isAppAtTheTop28Plus: processInfo.importance = " + processInfo.importance);
            // 230: perceptible
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || processInfo.importance == IMPORTANCE_TOP_SLEEPING_28
                    || processInfo.importance == 230) {
                for (String processInfoPackage : processInfo.pkgList) {
                    if (processInfoPackage.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static void sendHomeScreenBroadcast(Context context, String urlToOpen, String placementToOpen) {
        Intent intent = new Intent();
        intent.setAction(TB_HOME_SCREEN);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(HOME_SCREEN_URL_TO_OPEN, urlToOpen);
        intent.putExtra(HOME_SCREEN_PLACEMENT_TO_OPEN, placementToOpen);

        // The method is static, so it builds its own NotificationPreferences from the given
        // context instead of using the instance field.
        NotificationPreferences localStore = new NotificationPreferences(context);
        // The trigger is tracked before the broadcast is sent, so it is counted even if no
        // receiver handles it.
        new NotificationAnalyticsManager(context, localStore).trackHomeScreenTriggered();

        context.sendBroadcast(intent);
        Log.d(TAG, "sendHomeScreenBroadcast: HSN trigger broadcast sent");
    }
}
