package com.braranor.browser.downloadprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.browser.downloadprovider.files.FileOpenHelper;

/**
 * Handles the platform DownloadManager broadcasts: a notification click calls
 * DownloadHelper.prepare, and a finished download is resolved to a local path and opened only when
 * the path ends in ".apk".
 */
public class SystemDownloadManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            long[] ids = intent
                    .getLongArrayExtra(android.app.DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            DownloadHelper.prepare(context);
        } else if ((android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).equals(action)) {
            // Uses -1 when the extra is absent; that id is still passed on, and the lookup below
            // then finds no file.
            long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            handleDownloadComplete(context, downloadId);
        }
    }

    private void handleDownloadComplete(Context context, long downloadId) {
        try {
            android.app.DownloadManager downloadManager =
                    (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // The platform returns null when the download did not complete successfully, and
            // nothing is opened then.
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            if (null != uri) {
                String filepath = FileOpenHelper.getFilePathFromUri(context, uri);
                if (!TextUtils.isEmpty(filepath)) {
                    // Only package files are opened automatically; other completed downloads are
                    // left alone.
                    if (filepath.endsWith(".apk")) {
                        FileOpenHelper.openLocalFile(context, filepath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
