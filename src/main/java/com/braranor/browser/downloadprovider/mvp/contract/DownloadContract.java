/*
 * Declares the two sides the presenter connects. Model lists the download operations the presenter
 * can request, and View2 lists the two callbacks a screen provides to receive a list of downloads
 * and to toggle a loading indicator.
 */
package com.braranor.browser.downloadprovider.mvp.contract;

import android.app.Activity;
import android.content.Context;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;

import java.io.File;
import java.util.List;

public interface DownloadContract {
    interface Model {
        List<EDownloadInfo> queryDownloads(String privacy, String type, String miniapp);
        void pauseDownload(Context context, int downloadId);
        void resumeDownload(Context context, int downloadId);
        /**
         * The shown implementation deletes the download here rather than only changing its status.
         */
        void updateStatus(Context context, long downloadId, boolean showAlert);
        void deleteVideo(String filePath);
        void startDownload(Activity context, EDownloadInfo downloadInfo);
        void openFile(Context context, File file, String type);
        EDownloadInfo loadDownload(long downloadId);
        int countDownloads(String privacy, String type);

        void updateDownload(EDownloadInfo eDownloadInfo);
    }


    interface View2 {
        void updateData(List<EDownloadInfo> data);

        void showProgressbar(boolean enable);
    }
}
