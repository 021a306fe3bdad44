package com.cyratra.android.plus.notification.crashblock;

import android.content.Context;
import android.util.Log;

import com.cyratra.android.plus.notification.NotificationAnalyticsManager;
import com.cyratra.android.utils.Logger;

/**
 * This class implements the logic of counting exceptions and blocking notifications based on local thresholds.
 * <p>
 * The logic works as follows:
 * Checks if exception is related to sdk+, or is "Bad notification posted from package"
 * When an uncaught exception is handled, we increment the counter of exceptions caught during the same period of time.
 * If that counter exceeds the threshold, we block the exceptional behavior for a period of time.
 * The wallclock time of when the exception occurred is saved in SharedPreferences, which is checked against current wallclock time to determine if we are currently between the block times.
 * <p>
 * After the delay is up, notifications are no longer blocked.
 */
public class CrashExceptionHandler {

    private static final String TAG = CrashExceptionHandler.class.getSimpleName();

    private Context context;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;
    private Thread.UncaughtExceptionHandler sdkExceptionHandler;
    private FrequentCrashBlockConfig config;
    private Throwable lastException;

    /**
     * The handler is built here but installed only by start().
     */
    public CrashExceptionHandler(Context context, FrequentCrashBlockConfig config) {
        this.context = context;
        this.config = config;

        sdkExceptionHandler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable exception) {

                Log.d(TAG, "uncaughtException: new UncaughtException: " + exception.getMessage());

                // The same exception can come back when another handler chains to this one;
                // matching is by message only, so two distinct exceptions with equal messages are
                // also skipped.
                if (isSameException(lastException, exception)) {
                    Log.d(TAG, "uncaughtException: exception ignored: the same exception received multiple times. (Probably there is a loop between exception handlers)");
                    return;
                }

                lastException = exception;

                if (isRelatedToSdk(exception)) {
                    Log.d(TAG, "uncaughtException: exception is considered related to sdk+, handling");
                    handleException(exception);
                } else {
                    Log.d(TAG, "uncaughtException: exception is not considered related to sdk+");
                }

                // Passed on whether or not it was counted, so the previous handler still sees
                // every exception.
                if (previousExceptionHandler != null) {
                    Logger.d(TAG, "Returning exception to previous exception handler: " + exception.getMessage());
                    previousExceptionHandler.uncaughtException(thread, exception);
                } else {
                    Log.d(TAG, "uncaughtException: default exception handler is not set");
                }
            }
        };
    }

    /**
     * Repeated calls do not chain the handler to itself, which would loop forever.
     */
    public void start() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (isSdkExceptionHandler(defaultUncaughtExceptionHandler)) {
            Log.d(TAG, "start: SdkPlusUncaughtExceptionHandler is already set as default. ignoring call to start()");
        } else {
            // Saved before replacing so uncaughtException can delegate to it.
            previousExceptionHandler = defaultUncaughtExceptionHandler;
            Thread.setDefaultUncaughtExceptionHandler(sdkExceptionHandler);
            Log.d(TAG, "start: everything is inited");
        }
    }

    private void handleException(Throwable exception) {
        CrashHistory crashHistory = new CrashHistory(context);
        long currentTimeMs = System.currentTimeMillis();
        crashHistory.recordCrash(currentTimeMs);
        // Record first, then prune, so the returned count includes this crash; the window is the
        // last getExceptionCountPeriodMs() milliseconds.
        int currentExceptionCountForPeriod = crashHistory.pruneCrashesBefore(currentTimeMs - config.getExceptionCountPeriodMs());
        Log.d(TAG, "handleException: currentExceptionCountForPeriod: " + currentExceptionCountForPeriod);

        long exceptionCountThreshold = config.getExceptionCountThreshold();
        Log.d(TAG, "handleException: exceptionCountThreshold: " + exceptionCountThreshold);
        NotificationAnalyticsManager notificationAnalyticsManager = new NotificationAnalyticsManager(context);
        if (currentExceptionCountForPeriod > exceptionCountThreshold) {
            Log.d(TAG, "handleException: more than max allowed " + exceptionCountThreshold + " exceptions were thrown, blocking notifications");

            // The block window is measured from the crash that crossed the threshold; each later
            // crash over the threshold moves it forward.
            crashHistory.setLastCrashTimestamp(currentTimeMs);
            notificationAnalyticsManager.trackNotificationBlockedByFrequentCrashes(currentExceptionCountForPeriod);
        }
        // Tracked for every SDK-related exception, whether or not blocking started.
        notificationAnalyticsManager.trackUncaughtException(exception, currentExceptionCountForPeriod, config.getExceptionCountPeriodMs());
    }

    private boolean isRelatedToSdk(Throwable exception) {

        boolean isRelatedToSdk = false;

        // This message check comes first because such exceptions may carry no frames from the SDK.
        if (CrashBlockChecker.isBadNotificationException(exception)) {
            isRelatedToSdk = true;
        } else {
            StackTraceElement[] stackTrace = exception.getStackTrace();
            for (StackTraceElement s : stackTrace) {
                // Substring match, so any class name containing this package string counts.
                if (s.getClassName().contains("com.cyratra.android.plus")) {
                    isRelatedToSdk = true;
                    break;
                }
            }
        }
        return isRelatedToSdk;
    }

    /**
     * A null previous exception never matches; exactly one null message also counts as different.
     */
    private boolean isSameException(Throwable lastException, Throwable newException) {

        boolean isSame = false;
        if (lastException != null) {
            String lastExpMsg = lastException.getMessage();
            String newExpMsg = newException.getMessage();
            if (newExpMsg == null && lastExpMsg == null) {
                isSame = true;
            } else if (newExpMsg != null && lastExpMsg != null) {
                isSame = newExpMsg.equals(lastExpMsg);
            }
        }
        return isSame;
    }

    private boolean isSdkExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        // Detected by the handler's toString() containing this class name rather than by identity.
        return exceptionHandler != null && exceptionHandler.toString().contains(CrashExceptionHandler.class.getSimpleName());
    }
}
