/*
 * Runs downloads through a polling loop on one background thread. Every second it reads the
 * download records of the current privacy space and moves created records to status 101. It grants
 * download tokens to waiting records, up to a cap of at most 6, and starts a DownloadWorker for
 * each. It also releases tokens of finished or deleted records, then retries suspended ones or
 * asks the media scanner to index the file. The service stops itself once none of its queued
 * records remain, and onDestroy then deletes removed rows and pauses every status-130 download.
 */
package com.braranor.browser.downloadprovider;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.orhanobut.logger.Logger;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.notify.DownloadReceiver;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private QueueThread workerThread;
    /**
     * -1 means the cap has not been read yet; volatile because the preference callback writes it
     * while the queue thread reads it.
     */
    private volatile int maxTaskCount = -1;
    /**
     * Set only by onDestroy; the loop checks it at the top of every pass and before each record.
     */
    private boolean stopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8 and later the service must run in the foreground, so it posts a silent
        // notification on a channel whose id and name are the same string resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getResources().getString(R.string.download_filedownload);
            createChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            // The notification id is derived from the current time and always falls in 1..9999.
            startForeground((int) (System.currentTimeMillis() % 9999) + 1, notification);
        }
        startQueueThread();
    }

    @TargetApi(26)
    private void createChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        // The channel plays no sound, shows no badge and is forced to IMPORTANCE_NONE even if a
        // caller passes another level.
        channel.setSound(null, null);
        channel.setShowBadge(false);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate also calls startQueueThread, and the synchronized null check keeps repeated
        // start commands from spawning more loops; START_STICKY asks the system to recreate the
        // service after it is killed.
        startQueueThread();
        return START_STICKY;
    }

    /**
     * Reads the limit lazily as min(getMaxNum(), 6), so a setting of 10 gives 6 and a setting of 3
     * gives 3.
     */
    private int getMaxTaskCount() {
        if (maxTaskCount < 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("downloads",
                    Context.MODE_PRIVATE);
            maxTaskCount = Math.min(DownloadSettings.getInstance().getMaxNum(), 6);
            // The listener is attached on the first read only and is removed again in onDestroy.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        return maxTaskCount;
    }

    synchronized private void startQueueThread() {
        // workerThread is never cleared, so at most one queue thread runs per service instance,
        // even after that thread ends.
        if (workerThread == null) {
            workerThread = new QueueThread();
            workerThread.start();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the max-number key recomputes the cap, using the same upper bound of 6 as
        // getMaxTaskCount.
        if ("download_max_num".equals(key)) {
            maxTaskCount = Math.min(DownloadSettings.getInstance().getMaxNum(), 6);
            Logger.d("download task count adjust to %d ", maxTaskCount);
        }
    }

    private void runDownloadQueue() {

        // Holds only the records this loop itself moved to status 101, keyed by download id;
        // finished records it never queued are skipped without broadcasts or token release.
        SparseArray<EDownloadInfo> enqueuedDownloads = new SparseArray<>();
        AtomicInteger permitCount = new AtomicInteger(getMaxTaskCount());
        Logger.d("download queue start loop ");

        while (!stopped) {
            String privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
            List<EDownloadInfo> downloadInfos = DownloadManager.getInstance().queryByPrivacyIdOnly(privacySpaceId);
            // Counts token holders across all records of the space, including downloads started on
            // earlier passes.
            int runningCount = 0;
            for (EDownloadInfo info : downloadInfos) {
                if (info.hasDownloadToken()) runningCount++;
            }
            // Refills permits only when they are used up and slots are free; with a cap of 3, one
            // running download and 0 permits, the count becomes 2.
            if ((runningCount - getMaxTaskCount()) < 0 && permitCount.get() <= 0) {
                permitCount.addAndGet(getMaxTaskCount() - runningCount);
            }
            for (EDownloadInfo downloadInfo : downloadInfos) {
                // A stop during a pass returns at once and leaves the remaining records
                // unprocessed.
                if (stopped) return;
                if (downloadInfo.isDeleted() || DownloadStatusChecks.isStatusFinished(downloadInfo.getCurrent_status())) {
                    EDownloadInfo downloadInfos1 = enqueuedDownloads.get(downloadInfo.getDownloadId());
                    if (downloadInfos1 != null) {
                        Logger.d("stoped downloadInfos with " + downloadInfos1.getFile_name());
                        // A permit is returned only if the record still held a token, and never
                        // beyond the cap.
                        if (downloadInfo.hasDownloadToken()) {
                            downloadInfo.removeDownloadToken();
                            saveDownloadInfo(downloadInfo);
                            if ((permitCount.get() - getMaxTaskCount()) < 0)
                                permitCount.incrementAndGet();
                        }
                        enqueuedDownloads.remove(downloadInfos1.getDownloadId());

                        Intent intent = new Intent("com.braranor.mini.download.action_download_out_queue");
                        intent.putExtra("download_id", downloadInfo.getDownloadId());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                        // retryDownload re-reads the record; a suspended one goes to status 107
                        // and DownloadReceiver is told by an explicit component broadcast,
                        // otherwise the saved file is handed to the media scanner.
                        if (!downloadInfo.isDeleted() && retryDownload(downloadInfo.getDownloadId(), privacySpaceId)) {
                            Intent it = new Intent("com.braranor.mini.download.action_retry");
                            it.setClassName(getPackageName(), DownloadReceiver.class.getName());
                            it.putExtra("download_id", downloadInfo.getDownloadId());
                            sendBroadcast(it);
                        } else {
                            // let the media scanner pick up the file
                            File file = new File(downloadInfo.getSave_path(), downloadInfo.getFile_name());
                            Uri mediaUri = Uri.fromFile(file);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
                            sendBroadcast(scanFileIntent);
                        }
                    }
                    continue;
                }
                // A created record is set to 101, saved, tracked in enqueuedDownloads and
                // announced through a local in-queue broadcast.
                if (DownloadStatusChecks.isStatusCreated(downloadInfo.getCurrent_status())) {
                    downloadInfo.setCurrent_status(101);
                    saveDownloadInfo(downloadInfo);
                    enqueuedDownloads.put(downloadInfo.getDownloadId(), downloadInfo);

                    Intent intent = new Intent("com.braranor.mini.download.action_download_in_queue");
                    intent.putExtra("download_id", downloadInfo.getDownloadId());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    Logger.d("enqueue downloadInfo about " + downloadInfo.getFile_name());
                }

                // Needs both a permit and a free slot; with a cap of 2, one running download and 2
                // permits, the first waiting record starts, runningCount reaches 2, and the next
                // one waits.
                if (DownloadStatusChecks.isStatusWaiting(downloadInfo.getCurrent_status()) && permitCount.get() > 0) {
                    if ((runningCount - getMaxTaskCount()) < 0) {
                        permitCount.getAndDecrement();
                        // The token and status 130 are saved before the worker starts, so the next
                        // pass counts this download as running.
                        downloadInfo.grantDownloadToken();
                        downloadInfo.setCurrent_status(130);
                        downloadInfo.setIs_notification_shown(true);
                        saveDownloadInfo(downloadInfo);
                        // new and start DownloadWorker
                        DownloadWorker downloadWorker = new DownloadWorker(downloadInfo);
                        downloadWorker.start(DownloadService.this, DownloadManager.getInstance().getNotificationManager());

                        runningCount++;
                        Logger.d("run downloadInfo about %s, with total %d", downloadInfo.getFile_name(), runningCount);
                    }
                }
            }
            // An empty map stops the service, and onDestroy then ends the loop; if a pass queues
            // nothing, this happens even on the first pass.
            if (enqueuedDownloads.size() <= 0) {
                stopSelf();
            }
            try {
                // One-second poll interval; an interrupt is only logged and the loop goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void saveDownloadInfo(EDownloadInfo info) {
        DownloadManager.getInstance().getEDownloadInfoDao().update(info);
    }

    /**
     * Returns true only when the stored record exists and is suspended, after saving it with
     * status 107; a missing record gives false.
     */
    private boolean retryDownload(long id, String privacySpaceId) {
        EDownloadInfo info = DownloadManager.getInstance().findById(id, privacySpaceId);
        if (info != null && DownloadStatusChecks.isStatusSuspended(info.getCurrent_status())) {
            info.setCurrent_status(107);
            saveDownloadInfo(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every record marked deleted in the current privacy space in a single DAO
     * transaction.
     */
    private void deleteRemovedDownloads() {
        List<EDownloadInfo> downloadInfoList = DownloadManager.getInstance().getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_deleted.eq(true),
                        EDownloadInfoDao.Properties.PrivacyId.eq((Object) DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId()))
                .build().list();
        DownloadManager.getInstance().getEDownloadInfoDao().deleteInTx(downloadInfoList);
    }

    /**
     * Moves every status-130 record of the current space to status 120 and strips its token. It
     * also collects the ids of those with a shown notification so they can be cancelled.
     */
    private void pauseDownloads() {
        List<EDownloadInfo> downloadInfoList = DownloadManager.getInstance().getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Current_status.eq(130),
                        EDownloadInfoDao.Properties.PrivacyId.eq((Object) DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId()))
                .build().list();
        List<Integer> notificationIds = new ArrayList<>();
        for (EDownloadInfo info : downloadInfoList) {
            info.removeDownloadToken();
            if (info.getIs_notification_shown()) {
                info.setIs_notification_shown(false);
                notificationIds.add(info.getDownloadId());
            }
            info.setCurrent_status(120);
        }
        // The records are saved first, and only then are their notifications cancelled and their
        // builders dropped, both keyed by download id.
        DownloadManager.getInstance().getEDownloadInfoDao().updateInTx(downloadInfoList);
        for (int id : notificationIds) {
            DownloadUtils.getNotificationManager(DownloadService.this).cancel(id);
            DownloadManager.getInstance().getNotificationManager().removeBuilder(id);
        }
    }

    @Override
    public void onDestroy() {
        // stopped is set first so the queue thread ends, and cleanup errors are caught so
        // super.onDestroy always runs.
        try {
            stopped = true;
            deleteRemovedDownloads();
            pauseDownloads();
            SharedPreferences sharedPreferences = getSharedPreferences("downloads",
                    Context.MODE_PRIVATE);
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    class QueueThread extends Thread {
        @Override
        public void run() {
            // Any exception ends the thread quietly after logging, and the service does not start
            // a replacement.
            try {
                runDownloadQueue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
