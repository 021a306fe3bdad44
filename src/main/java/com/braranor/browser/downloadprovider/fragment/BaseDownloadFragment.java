/*
 * Keeps a download list's progress display refreshing while the screen is active. On resume the
 * subclass is asked whether a refresh is still needed; if it is, a task on the main thread calls
 * onRefreshProgressIfNeeded every second until it returns true, then calls onRefreshUI and stops
 * itself. A local broadcast receiver, registered when the view is created and removed in
 * onDestroy, reports downloads entering or leaving the queue, but only for entries still shown in
 * the list. Creating the view also restarts the download named by the launching intent's "resume"
 * extra.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.mvp.BaseMvpFragment;

public abstract class BaseDownloadFragment extends BaseMvpFragment {
    private StatusReceiver statusReceiver;
    /**
     * Runs on each tick; once the subclass reports that nothing is left to refresh, it does the
     * final UI refresh and stops the ticker.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (onRefreshProgressIfNeeded()) {
                onAllRefreshDone();
            }
        }
    };

    /**
     * Return true when no further progress refresh is needed; false makes updateIsRefresh start
     * the one-second ticker.
     */
    protected abstract boolean onRefreshProgressIfNeeded();

    protected abstract void onRefreshUI();

    protected abstract void onDownloadItemInQueue(int downloadId);

    protected abstract void onDownloadItemOutQueue(int downloadId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();
        // Runs every time the view is created, so the same intent can restart its download more
        // than once.
        checkResumeDownloadDialog(activity.getIntent());
        // The null check keeps a single registration across view recreation; only onDestroy
        // unregisters it.
        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.braranor.mini.download.action_download_in_queue");
            intentFilter.addAction("com.braranor.mini.download.action_download_out_queue");
            LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, intentFilter);
        }
        return view;
    }

    private IntervalTask intervalTask;

    /**
     * At most one ticker exists at a time, so repeated calls while one runs do nothing. The serial
     * executor runs its tasks one after another, so a new task queued just after stop() begins
     * only once the old loop finishes its sleep.
     */
    private void onScheduleRefresh() {
        if (intervalTask == null) {
            intervalTask = new IntervalTask(1000, updateRunnable);
            intervalTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Also reached from onBackPress, which gives the list one last refresh before leaving.
     */
    private void onAllRefreshDone() {
        onRefreshUI();
        if (intervalTask != null) {
            intervalTask.stop();
            intervalTask = null;
        }
    }

    // Runs the callback on the main thread at a fixed interval until stopped.
    private static class IntervalTask extends AsyncTask {
        private Runnable callback;
        private boolean cancelled;
        private long intervalMillis;

        public IntervalTask(long interval, Runnable callback) {
            this.intervalMillis = interval;
            this.callback = callback;
            this.cancelled = false;
        }

        /**
         * cancel(false) does not interrupt the sleep, so the loop ends after at most one more
         * interval. Clearing the callback stops updates that are already queued from running.
         */
        public void stop() {
            cancelled = true;
            cancel(false);
            callback = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            cancelled = false;
            while (!cancelled) {
                // Posts to onProgressUpdate on the main thread; the value 0 is ignored.
                publishProgress(new Object[]{0});
                try {
                    // The first tick fires at once and each later one follows after
                    // intervalMillis, which is 1000 ms from onScheduleRefresh.
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop ends only when the cancelled flag is set.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            if (!cancelled && callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ticker that onPause stopped if the subclass still reports pending progress.
        updateIsRefresh();
    }

    public void updateIsRefresh() {
        // When this returns true no ticker starts, and onRefreshUI is not called from here.
        if (onRefreshProgressIfNeeded() == false) {
            onScheduleRefresh();
        }
    }

    @Override
    public void onPause() {
        if (intervalTask != null) {
            intervalTask.stop();
            intervalTask = null;
        }
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        onAllRefreshDone();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateRunnable = null;
        if (intervalTask != null) {
            intervalTask.stop();
            intervalTask = null;
        }
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("receiver action %s", action);
            // An item entering the queue also makes sure the ticker is running; leaving the queue
            // only tells the subclass, and the ticker stops by itself once the subclass returns
            // true.
            if ("com.braranor.mini.download.action_download_in_queue".equals(action)) {
                // A missing extra gives -1, so any negative id is ignored.
                int downloadId = intent.getIntExtra("download_id", -1);
                if (downloadId >= 0) {
                    if (isListVisible(downloadId)) {
                        onDownloadItemInQueue(downloadId);
                        onScheduleRefresh();
                    }
                }
            } else if ("com.braranor.mini.download.action_download_out_queue".equals(action)) {
                int downloadId = intent.getIntExtra("download_id", -1);
                if (downloadId >= 0) {
                    if (isListVisible(downloadId)) {
                        onDownloadItemOutQueue(downloadId);
                    }
                }
            }
        }

        /**
         * An entry is visible when its record loads from the DAO, is not flagged hidden from the
         * list, and is not deleted.
         */
        private boolean isListVisible(long downloadId) {
            EDownloadInfo downloadInfo = DownloadManager.getInstance().getEDownloadInfoDao().load(downloadId);
            return downloadInfo != null && !downloadInfo.getIs_hide_from_list() && !downloadInfo.isDeleted();
        }
    }

    public void checkResumeDownloadDialog(Intent intent) {
        if (intent == null) {
            return;
        }
        // The "resume" extra carries a download id; it is -1 when absent.
        int downloadId = intent.getIntExtra("resume", -1);
        if (downloadId >= 0) {
            Activity activity = getActivity();
            DownloadManager.getInstance().restartDownload(activity, downloadId);
        }
    }
}
