/*
 * Supplies the single notifier instance and fills the two notification layouts. bindProgress maps
 * the download status to a small icon, a pause or resume button, an ongoing flag and a message
 * line, and also shows a percentage, a progress bar, the file name and the app icon. bindCompleted
 * shows success or failure with the finish time. The format helpers turn byte counts, speeds and
 * timestamps into the displayed text.
 */
package com.braranor.browser.downloadprovider.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.DownloadStatusChecks;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadNotification extends BaseNotification {

    private static DownloadNotification instance;

    private DownloadNotification() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DownloadNotification getInstance() {
        if (instance == null)
            instance = new DownloadNotification();
        return instance;
    }

    @Override
    void bindProgress(Context context, Builder notification, RemoteViews view, EDownloadInfo info) {
        boolean isPaused = DownloadStatusChecks.isStatusPaused(info.getCurrent_status());
        boolean isStopped = DownloadStatusChecks.isStatusStopped(info.getCurrent_status());
        // A resumed status is grouped with suspended, so it also shows the retry message and a
        // resume button.
        boolean isSuspend = DownloadStatusChecks.isStatusSuspended(info.getCurrent_status()) || DownloadStatusChecks.isStatusResumed(info.getCurrent_status());
        int statusIconId = R.drawable.download_status_running;
        int controlIcon = R.drawable.ic_download_notification_pause;
        // Paused, stopped and suspended states all show the start icon and a resume action, and
        // the notification is dismissable.
        if (isPaused || isStopped || isSuspend) {
            statusIconId = R.drawable.download_status_paused;
            controlIcon = R.drawable.ic_download_notification_start;
            notification.setOngoing(false);
        } else {
            if (DownloadStatusChecks.isStatusRunning(info.getCurrent_status())) {
                statusIconId = R.drawable.download_status_running;
                notification.setTicker(context.getResources().getString(R.string.starting_download_ticker));
            } else {
                statusIconId = R.drawable.download_status_queue;
                notification.setTicker(context.getResources().getString(R.string.queue4_download_ticker));
            }
            // A running or queued download stays ongoing, and so cannot be swiped away, until
            // progress reaches the total. For example, 500 of 500 bytes clears the flag; a total
            // of 0 clears it as well.
            if (info.getCurrentProgress() >= info.getTotal_bytes()) {
                notification.setOngoing(false);
            } else {
                notification.setOngoing(true);
            }
        }
        notification.setSmallIcon(statusIconId);
        view.setImageViewResource(R.id.notify_btncontrol, controlIcon);
        view.setTextViewText(R.id.notify_content, formatPercent(context, info.getTotal_bytes(), info.getCurrentProgress()));
        // The byte counts are cast to int for the progress bar, while the percentage text is
        // computed from the long values.
        view.setProgressBar(R.id.notify_progressbar, (int) info.getTotal_bytes(), (int) info.getCurrentProgress(), false);
        view.setTextViewText(R.id.notify_title, info.getFile_name());
        view.setImageViewBitmap(R.id.notify_imageicon, ((BitmapDrawable) loadAppIcon(context, context.getPackageName())).getBitmap());
        // Created and waiting statuses change only the message line here. Their icon and ticker
        // were already set by the running or queue branch above.
        boolean isWaiting = DownloadStatusChecks.isStatusCreated(info.getCurrent_status()) ||
                DownloadStatusChecks.isStatusWaiting(info.getCurrent_status());
        // The message is chosen in priority order: stopped, then suspended or resumed, then
        // paused, then waiting, and otherwise the live speed.
        if (isStopped) {
            view.setTextViewText(R.id.notify_msg, context.getResources().getString(R.string.waiting4_wifi));
        } else if (isSuspend) {
            view.setTextViewText(R.id.notify_msg, context.getResources().getString(R.string.waiting2_retry));
        } else if (isPaused) {
            view.setTextViewText(R.id.notify_msg, context.getResources().getString(R.string.downloading_paused));
        } else if (isWaiting) {
            view.setTextViewText(R.id.notify_msg, context.getResources().getString(R.string.queue4_downlaod));
        } else {
            view.setTextViewText(R.id.notify_msg, formatSpeed(info.getSpeed_bytes()));
        }
        // The button sends resume when the download is paused, stopped or suspended, and pause
        // otherwise, matching the icon chosen above.
        view.setOnClickPendingIntent(R.id.notify_btncontrol, createControlIntent(context, info.getDownloadId(), isPaused || isStopped || isSuspend));
    }

    /**
     * Loads the icon of the named package. If the name is null or the lookup throws, it falls back
     * to the bundled download_notify_icon drawable.
     */
    public static Drawable loadAppIcon(Context context, String packageName) {
        if (packageName != null) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                return info.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ContextCompat.getDrawable(context, R.drawable.download_notify_icon);
    }

    @Override
    void bindCompleted(Context context, Builder notification, RemoteViews view, EDownloadInfo info) {
        int statusIconTicker = 0;
        String statusString;
        // A successful status chooses the success icon and text; the other branch shows failure.
        if (DownloadStatusChecks.isStatusSuccessful(info.getCurrent_status())) {
            statusIconTicker = R.drawable.download_status_success;
            statusString = context.getResources().getString(R.string.notification_download_complete);
            notification.setTicker(context.getString(R.string.notification_ticker, info.getFile_name()));
        } else {
            statusIconTicker = R.drawable.download_status_failure;
            statusString = context.getResources().getString(R.string.notification_download_failure);
        }
        notification.setSmallIcon(statusIconTicker);
        view.setTextViewText(R.id.notify_content, statusString);
        view.setImageViewBitmap(R.id.notify_imageicon, ((BitmapDrawable) loadAppIcon(context, context.getPackageName())).getBitmap());

        notification.setOngoing(false);
        // The notification's timestamp and the time text in the layout both come from the last
        // modification time.
        notification.setWhen(info.getLast_modification_time());
        view.setTextViewText(R.id.notify_title, info.getFile_name());
        view.setTextViewText(R.id.time_desc, formatTime(context, info.getLast_modification_time()));
    }

    /**
     * Returns null when the total is zero or negative, so no percentage is produced for an unknown
     * size. Negative progress counts as 0 and the result is capped at 100. The product is taken in
     * long, so large files do not overflow. For example, 250 of 1000 bytes gives 250*100/1000 =
     * 25.
     */
    private String formatPercent(Context context, long total, long current) {
        if (total <= 0)
            return null;
        if (current < 0)
            current = 0;
        int percent = (int) (current * 100 / total);
        if (percent > 100)
            percent = 100;
        return context.getString(R.string.download_percent, percent);
    }

    private String formatTime(Context context, Long time) {
        // Shows clock time only, in 24- or 12-hour form following the device setting. The 12-hour
        // "hh" pattern carries no AM/PM marker.
        String template = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm";
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.ENGLISH);
        return format.format(new Date(time));
    }

    /**
     * Chooses the unit by powers of 1024. Below 1024 it prints whole bytes; below 1<<20 it prints
     * KB, below 1<<30 MB, and above that GB, each with one decimal. For example, 1536 gives
     * 1536/1024 = 1.5KB/s. String.format uses the default locale, so the decimal separator follows
     * it.
     */
    private String formatSpeed(long speed) {
        return  speed < 1 << 10 ? String.format("%d", speed) + "B/s" : speed < (1 << 20) ? String.format("%.1f", (float) speed / (1 << 10)) + "KB/s" : speed < 1L << 30 ? String.format("%.1f", (float) speed / (1 << 20)) + "MB/s" : String.format("%.1f", (float) speed / (1L << 30)) + "GB/s";
    }
}
