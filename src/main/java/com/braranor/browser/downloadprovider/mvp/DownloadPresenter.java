/*
 * Sits between a view and a DownloadModel that it builds itself. loadDownloads is the only method
 * that touches the view: it wraps the model query between showProgressbar(true) and
 * showProgressbar(false) and hands the result to updateData. Every other method passes its
 * arguments straight to the model and returns the model's result.
 */
package com.braranor.browser.downloadprovider.mvp;

import android.app.Activity;
import android.content.Context;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;

import java.io.File;
import java.util.List;

public class DownloadPresenter<V extends DownloadContract.View2> extends BasePresenter<V> {
    /**
     * Always a DownloadModel created in the constructor. No method supplies a different model.
     */
    private DownloadContract.Model model;

    public DownloadPresenter() {
        model = new DownloadModel();
    }

    public void loadDownloads(String privacy, String type, String miniapp) {
        // With no view attached, before setView or after detachView, nothing runs, not even the
        // query. The query runs synchronously on the calling thread, so the progress bar is shown
        // and hidden within this same call.
        if (view != null) {
            view.showProgressbar(true);
            List<EDownloadInfo> downloads = model.queryDownloads(privacy, type, miniapp);
            view.updateData(downloads);
            view.showProgressbar(false);
        }
    }

    public void pauseDownload(Context context, int downloadId) {
        model.pauseDownload(context, downloadId);
    }

    public void resumeDownload(Context context, int downloadId) {
        model.resumeDownload(context, downloadId);
    }

    public void updateStatus(Context context, long downloadId, boolean showAlert) {
        model.updateStatus(context, downloadId, showAlert);
    }

    public void deleteVideo(String filePath) {
        model.deleteVideo(filePath);
    }

    public void startDownload(Activity context, EDownloadInfo downloadInfo) {
        model.startDownload(context, downloadInfo);
    }

    public void openFile(Context context, File file, String type) {
        model.openFile(context, file, type);
    }

    public EDownloadInfo loadDownload(long downloadId) {
        return model.loadDownload(downloadId);
    }

    public int countDownloads(String privacy, String type) {
        return model.countDownloads(privacy, type);
    }

    public void updateDownload(EDownloadInfo eDownloadInfo) {
        model.updateDownload(eDownloadInfo);
    }
}
