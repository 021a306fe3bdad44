/*
 * Handles the broadcasts that the download notifications send, plus connectivity changes,
 * dispatching on the action string. Notification actions carry the id in the download_id extra and
 * are ignored when it is missing (read as -1) or negative. They retry, pause or resume a download,
 * hide or open a finished one, or clear the stored notification state after a dismissal. On a
 * connectivity change, or the reconnect action on Android N and later, records with status 103 or
 * 104 are set to 100 in one transaction and DownloadService is started.
 */
package com.braranor.browser.downloadprovider.notify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.braranor.browser.downloadprovider.DownloadActivity;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadService;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.files.DownloadUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Intent actions used in downloading via the browser
     */
    public static final String ALT_ACTION_RETRY = "com.braranor.mini.download.action_retry";

    public static final String ALT_ACTION_PAUSE = "com.braranor.mini.download.action_pause";

    public static final String ALT_ACTION_RESUME = "com.braranor.mini.download.action_resume";

    public static final String ALT_ACTION_HIDE = "com.braranor.mini.download.action_hide";

    public static final String ALT_ACTION_CLEAR_NOTIFY = "com.braranor.mini.download.action_clear_notify";

    public static final String ALT_ACTION_OPEN = "com.braranor.mini.download.action_open";

    public static final String ALT_ACTION_RECONNECT = "com.braranor.mini.download.action_reconnect";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d("action received with " + action);
        if (ALT_ACTION_RETRY.equals(action)) {
            // Only the retry action is synchronized on this receiver instance. It goes through the
            // manager's resumeDownload, whereas the resume action uses restartDownload.
            synchronized (this) {
                int downloadId = intent.getIntExtra("download_id", -1);
                if (downloadId >= 0) {
                    DownloadManager.getInstance().resumeDownload(context, downloadId);
                }
            }
        } else if (ALT_ACTION_PAUSE.equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                DownloadManager.getInstance().pauseDownload(context, downloadId);
            }
        } else if (ALT_ACTION_RESUME.equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                Integer integer = DownloadUtils.getNetworkType(context);
                // 0 - integer == 0 holds exactly when the network type is 0. In that case
                // DownloadActivity is started with 0 and the id instead of restarting the
                // download. A null type falls to the restart branch.
                if (integer != null && 0 - integer == 0) {
                    DownloadActivity.startActivity(context, 0, downloadId);
                } else {
                    DownloadManager.getInstance().restartDownload(context, downloadId);
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Integer integer = DownloadUtils.getNetworkType(context);
            // When getNetworkType returns null, no records are reset and the service is not
            // started.
            if (integer != null) {
                List<EDownloadInfo> downloadInfo = DownloadManager.getInstance().getEDownloadInfoDao()
                        .queryBuilder().whereOr(EDownloadInfoDao.Properties.Current_status.eq(103),
                                EDownloadInfoDao.Properties.Current_status.eq(104)).build()
                        .list();
                if (downloadInfo.size() > 0) {
                    Iterator<EDownloadInfo> iterator = downloadInfo.iterator();
                    while (iterator.hasNext()) {
                        EDownloadInfo next = iterator.next();
                        // Each matching record is changed in memory first, then all of them are
                        // written together by updateInTx.
                        next.setCurrent_status(100);
                    }
                    DownloadManager.getInstance().getEDownloadInfoDao().updateInTx(downloadInfo);
                    Intent intent1 = new Intent(context, DownloadService.class);
                    // From Android O an app in the background must use startForegroundService to
                    // start a service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent1);
                    } else {
                        context.startService(intent1);
                    }
                }


            }
        } else if (ALT_ACTION_HIDE.equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Cancels the notification and clears its stored flag and cached builder before
                // opening the list.
                cancelNotification(context, downloadId);
                openDownloadList(context);
            }
        } else if (ALT_ACTION_CLEAR_NOTIFY.equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Sent when the notification is dismissed, so only the stored flag and the cached
                // builder are cleared.
                clearNotifyState(downloadId);
            }
        } else if (ALT_ACTION_OPEN.equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Cancelled before opening, so the finished notification disappears whether or not
                // the file opens.
                cancelNotification(context, downloadId);
                openDownload(context, downloadId);
            }
        } else if (ALT_ACTION_RECONNECT.equals(action)) {
            // Below Android N this action does nothing. From N on it repeats the connectivity
            // reset above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Integer integer = DownloadUtils.getNetworkType(context);
                if (integer != null) {
                    List<EDownloadInfo> downloadInfo = DownloadManager.getInstance().getEDownloadInfoDao()
                            .queryBuilder().whereOr(EDownloadInfoDao.Properties.Current_status.eq(103),
                                    EDownloadInfoDao.Properties.Current_status.eq(104)).build()
                            .list();
                    if (downloadInfo.size() > 0) {
                        Iterator<EDownloadInfo> iterator = downloadInfo.iterator();
                        while (iterator.hasNext()) {
                            EDownloadInfo next = iterator.next();
                            next.setCurrent_status(100);
                        }
                        DownloadManager.getInstance().getEDownloadInfoDao().updateInTx(downloadInfo);
                        Intent intent1 = new Intent(context, DownloadService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent1);
                        } else {
                            context.startService(intent1);
                        }
                    }
                }
            }
        }
    }

    private void openDownloadList(Context context) {
        // Passes 0 and -1, the same value this receiver uses for a missing id.
        DownloadActivity.startActivity(context, 0, -1);
    }

    private EDownloadInfo loadDownload(long downloadId) {
        return DownloadManager.getInstance().getEDownloadInfoDao().load(downloadId);
    }

    private void cancelNotification(Context context, int downloadId) {
        NotificationManager manager = DownloadUtils.getNotificationManager(context);
        manager.cancel(downloadId);
        clearNotifyState(downloadId);
    }

    /**
     * Clears the shown flag only when the record exists. The cached builder is dropped even for an
     * unknown id.
     */
    private void clearNotifyState(int downloadId) {
        EDownloadInfo downloadInfo = loadDownload(downloadId);
        if (downloadInfo != null) {
            downloadInfo.setIs_notification_shown(false);
            DownloadManager.getInstance().getEDownloadInfoDao().update(downloadInfo);

        }
        DownloadManager.getInstance().getNotificationManager().removeBuilder(downloadId);
    }

    private void openDownload(Context context, int downloadId) {
        EDownloadInfo downloadInfo = loadDownload(downloadId);
        if (downloadInfo != null) {
            // Rebuilds the file path from the saved directory and the file name. If openFile
            // reports failure, the download list opens instead; a missing record does nothing.
            File file = new File(downloadInfo.getSave_path(), downloadInfo.getFile_name());
            if (!DownloadUtils.openFile(context, file, downloadInfo.getMime_type())) {
                openDownloadList(context);
            }
        }
    }
}
