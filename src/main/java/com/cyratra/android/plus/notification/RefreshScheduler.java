/*
 * Schedules and cancels notification refresh through two mechanisms: a periodic job handled by
 * TBNotificationRefreshJob and a one-shot alarm that broadcasts to TBNotificationStateReceiver.
 * stopRefreshing cancels both.
 */
package com.cyratra.android.plus.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

class RefreshScheduler {
    private final Context appContext;
    private final PendingIntent alarmIntent;

    RefreshScheduler(Context context) {
        appContext = context.getApplicationContext();
        // Created once, so scheduleAlarm and cancelAlarm use the same PendingIntent, which cancel
        // needs in order to find the alarm.
        alarmIntent = createAlarmIntent(context);
    }

    void enqueueRefreshJob(List<String> placementNames, int interval) {
        // Does nothing for a null or empty list.
        if (placementNames != null && !placementNames.isEmpty()) {
            TBNotificationRefreshJob.schedulePeriodicRefresh(appContext, placementNames, interval);
        }
    }

    private void runRefreshJobNow() {
        TBNotificationRefreshJob.cancelPeriodicRefresh(appContext);
    }

    boolean isRefreshJobScheduled() {
        return TBNotificationRefreshJob.isRefreshJobPending(appContext);
    }

    void scheduleAlarm(int interval) {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; e.g. an interval of 60,000 fires
        // about one minute after this call and replaces any earlier alarm set with this intent.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + interval, alarmIntent);
    }

    void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    void stopRefreshing() {
        runRefreshJobNow();
        cancelAlarm();
    }

    private PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, TBNotificationStateReceiver.class);
        Bundle extras = new Bundle();
        extras.putInt("intent_key_request_code", 3500);
        intent.putExtras(extras);
        // Request code 3500 is also put in the extras; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and updates its extras.
        return PendingIntent.getBroadcast(context, 3500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
