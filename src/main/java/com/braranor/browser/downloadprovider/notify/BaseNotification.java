/*
 * Builds and posts the status-bar notification for each download. It reads the record from the DAO
 * by id and lets a subclass fill a RemoteViews layout through bindProgress or bindCompleted. One
 * builder is cached per download id so that progress updates reuse it; showCompletedNotification
 * posts the final view and then drops that builder, as removeBuilder also does. Taps and
 * dismissals become broadcast PendingIntents aimed at DownloadReceiver with the download id,
 * except the progress tap, which opens DownloadActivity. On Android O and later every builder uses
 * one shared silent channel.
 */
package com.braranor.browser.downloadprovider.notify;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.DownloadActivity;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadStatusChecks;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;

public abstract class BaseNotification implements Notifier {
    private final String channelId = "download_channel_id";
    /**
     * Builders keyed by download id. An entry lives from the first notification for a download
     * until the completed notification or removeBuilder.
     */
    private SparseArray<Builder> notificationBuilders = new SparseArray<Builder>();

    private Builder getBuilder(Context context, int downloadId) {
        Builder builder;
        if (notificationBuilders == null)
            notificationBuilders = new SparseArray<Builder>();
        // A missing key means a new builder is made and cached. Otherwise the cached one is
        // reused, keeping settings from earlier updates.
        if (notificationBuilders.indexOfKey(downloadId) < 0) {
            // From API 26 a builder needs a channel id, so the channel is registered before each
            // new builder; the platform accepts a repeated registration of the same id.
            // setOnlyAlertOnce keeps repeated progress updates from alerting again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getResources().getString(R.string.download_filedownload);
                createChannel(context, channelId, name.toString(), NotificationManager.IMPORTANCE_DEFAULT);
                // The builder is made from the application context, so a cached builder does not
                // keep the caller's context alive.
                builder = new Builder(context.getApplicationContext(), channelId);
                builder.setOnlyAlertOnce(true);
            } else {
                builder = new Builder(context.getApplicationContext());
            }
            notificationBuilders.put(downloadId, builder);
        } else {
            builder = notificationBuilders.get(downloadId);
        }
        return builder;
    }

    @TargetApi(26)
    private void createChannel(Context context, String channelId, String channelName, int importance) {
        // Vibration, lights and sound are all switched off, so the channel stays silent even at
        // default importance.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        channel.enableLights(false);
        channel.setSound(null, null);
        DownloadUtils.getNotificationManager(context).createNotificationChannel(channel);
    }

    protected BaseNotification() {
    }

    @Override
    public void showNotification(Context context, int downloadId) {
        // Any exception while loading, building or posting is caught and dropped, so a progress
        // update never throws to the caller.
        try{
            EDownloadInfo info = loadDownload(downloadId);
            // Nothing is posted when the record is missing or its show-notify flag is off.
            if (info != null && info.getIs_show_notify()) {
                Builder notification = getBuilder(context, downloadId);
                // A new RemoteViews is made on each update and filled entirely by the subclass.
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.download_notify_remoteview);
                notification.setContent(view);
                bindProgress(context, notification, view, info);
                notification.setContentIntent(createMainIntent(context));
                notification.setDeleteIntent(createClearIntent(context, info.getDownloadId()));
                // For a paused download the existing notification is cancelled and then posted
                // again under the same id.
                if (DownloadStatusChecks.isStatusPaused(info.getCurrent_status()))
                    DownloadUtils.getNotificationManager(context).cancel(info.getDownloadId());
                DownloadUtils.getNotificationManager(context).notify(info.getDownloadId(), notification.build());
            }
        }catch (Exception e){

        }
    }

    @Override
    public void showCompletedNotification(Context context, int downloadId) {
        EDownloadInfo info = loadDownload(downloadId);
        if (info != null && info.getIs_show_notify()) {
            Builder notification = getBuilder(context, downloadId);
            // Uses the finish layout, which has a time field that the progress layout does not
            // set.
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.download_notify_remoteview_finish);
            notification.setContent(view);
            bindCompleted(context, notification, view, info);
            // A successful download gets the open-file action while the other branch only hides
            // and shows the list.
            if (DownloadStatusChecks.isStatusSuccessful(info.getCurrent_status())) {
                Intent intent = new Intent(DownloadReceiver.ALT_ACTION_OPEN);
                intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
                intent.putExtra("download_id", info.getDownloadId());
                // The download id doubles as the request code. Extras do not distinguish
                // PendingIntents, so this keeps one download's intent from matching another's.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.getDownloadId(),
                        intent, 0);
                notification.setContentIntent(pendingIntent);
            } else {
                Intent intent = new Intent(DownloadReceiver.ALT_ACTION_HIDE);
                intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
                intent.putExtra("download_id", info.getDownloadId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.getDownloadId(),
                        intent, 0);
                notification.setContentIntent(pendingIntent);
            }
            notification.setDeleteIntent(createClearIntent(context, info.getDownloadId()));
            // The notification is cancelled, reposted under the same id, and then its cached
            // builder is removed, so any later update for this id starts a new builder.
            DownloadUtils.getNotificationManager(context).cancel(info.getDownloadId());
            DownloadUtils.getNotificationManager(context).notify(info.getDownloadId(), notification.build());
            removeBuilder(info.getDownloadId());
        }
    }

    @Override
    public void removeBuilder(int downloadId) {
        if (notificationBuilders != null)
            notificationBuilders.remove(downloadId);
    }

    private EDownloadInfo loadDownload(long downloadId) {
        return DownloadManager.getInstance().getEDownloadInfoDao().load(downloadId);
    }

    /**
     * Fires when the user dismisses the notification. DownloadReceiver then clears the stored
     * shown flag and the cached builder.
     */
    private PendingIntent createClearIntent(Context context, int downloadId) {
        Intent intent = new Intent(DownloadReceiver.ALT_ACTION_CLEAR_NOTIFY);
        intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
        intent.putExtra("download_id", downloadId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, downloadId,
                intent, 0);
        return pendingIntent;
    }

    private PendingIntent createMainIntent(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context.getPackageName(), DownloadActivity.class.getName());
        // Request code 0 and no extras, so all downloads share this one PendingIntent, which opens
        // DownloadActivity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * pauseOrResume true builds a resume action and false builds a pause action. bindProgress
     * passes true for paused, stopped or suspended downloads.
     */
    PendingIntent createControlIntent(Context context, int downloadId, boolean pauseOrResume) {
        Intent intent = new Intent(pauseOrResume ? DownloadReceiver.ALT_ACTION_RESUME : DownloadReceiver.ALT_ACTION_PAUSE);
        intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
        intent.putExtra("download_id", downloadId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, downloadId,
                intent, 0);
        return pendingIntent;
    }

    /**
     * Called with the new progress layout before the content and delete intents are attached.
     */
    abstract
    void bindProgress(Context context, Builder notification, RemoteViews view, EDownloadInfo info);

    /**
     * Called with the finish layout before showCompletedNotification picks the tap action.
     */
    abstract
    void bindCompleted(Context context, Builder notification, RemoteViews view, EDownloadInfo info);
}
