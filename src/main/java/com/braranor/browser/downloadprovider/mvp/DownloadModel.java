/*
 * Implements the download model by passing each call straight to the DownloadManager singleton,
 * its DAO, the DataProvider video provider or DownloadUtils, and keeps no state of its own.
 */
package com.braranor.browser.downloadprovider.mvp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;

import java.io.File;
import java.util.List;

public class DownloadModel implements DownloadContract.Model {
    @Override
    public List<EDownloadInfo> queryDownloads(String privacy, String type, String miniapp) {
        // Picks one of four queries by which filters are present, with TextUtils.isEmpty treating
        // null like "". No type and no miniapp queries by privacy alone. A type adds a file-type
        // filter, and a miniapp value is passed as a tag. For example, type "" with miniapp "x"
        // calls queryByPrivacyIdAndTag(privacy, "x").
        if (TextUtils.isEmpty(type)) {
            if (TextUtils.isEmpty(miniapp))
                return DownloadManager.getInstance().queryByPrivacyId(privacy);
            else
                return DownloadManager.getInstance().queryByPrivacyIdAndTag(privacy, miniapp);
        } else {
            if (TextUtils.isEmpty(miniapp))
                return DownloadManager.getInstance().queryByPrivacyIdAndFileType(privacy, type);
            else
                return DownloadManager.getInstance().queryByFileTypeAndTag(privacy, type, miniapp);
        }
    }

    @Override
    public void pauseDownload(Context context, int downloadId) {
        DownloadManager.getInstance().pauseDownload(context, downloadId);
    }

    @Override
    public void resumeDownload(Context context, int downloadId) {
        // Resuming is served by the manager's restartDownload, not by its resumeDownload method.
        DownloadManager.getInstance().restartDownload(context, downloadId);
    }

    @Override
    public void updateStatus(Context context, long downloadId, boolean showAlert) {
        // Despite the method name, this deletes the download through deleteDownload and passes
        // showAlert on unchanged.
        DownloadManager.getInstance().deleteDownload(context, downloadId, showAlert);
    }

    @Override
    public void deleteVideo(String filePath) {
        DataProvider.getInstance().getIVideoProvider().deleteVideoPlayer(filePath);
    }

    @Override
    public void startDownload(Activity context, EDownloadInfo downloadInfo) {
        DownloadManager.getInstance().startDownload(context, downloadInfo);
    }

    @Override
    public void openFile(Context context, File file, String type) {
        DownloadUtils.openFile(context, file, type);
    }

    @Override
    public EDownloadInfo loadDownload(long downloadId) {
        // Reads the record directly from the DAO by its id, bypassing the manager's query methods.
        return DownloadManager.getInstance().getEDownloadInfoDao().load(downloadId);
    }

    @Override
    public int countDownloads(String privacy, String type) {
        // The manager's count method takes the file type first and privacy second, the reverse of
        // this method's own parameter order.
        return DownloadManager.getInstance().countByPrivacyIdAndFileType(type, privacy);
    }

    @Override
    public void updateDownload(EDownloadInfo eDownloadInfo) {
        DownloadManager.getInstance().saveDownload(eDownloadInfo);
    }
}
