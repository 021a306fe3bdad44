/*
 * Starts browser downloads along one of three paths. On API 23 and above, when
 * PermissionsChecker.checkStoragePermission returns true, the request is stored in the activity's
 * intent extras and the storage dialog is shown. Otherwise the download either starts at once or
 * first shows a confirmation dialog, depending on the ask-for-new-task setting. restoreDownload
 * reads the stored extras back and resumes the matching path, and startDownloadTask builds the
 * DownloadManager request that each direct start ends in. The isSkip flag in the extras records
 * whether the request had already passed the dialog decision.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.files.FileNameParser;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.downloadprovider.ui.DownloadInfoDialog;
import com.braranor.commontools.permisssion.PermissionsChecker;

/**
 * 封装了下载相关接口的类
 *
 */
public class DownloadHelper {

    /**
     * 检测下载执行权限，对下载权限和响应进行封装
     *
     */
    public static void downloadWithPermission(final android.app.Activity activity, final String url,
                                              final String userAgent,
                                              final String contentDisposition,
                                              final String mimetype,
                                              final long contentLength,
                                              final String cookie,
                                              final String referer) {
        // This branch is taken only on API 23 or higher. fileName and tag are stored as empty
        // strings and isSkip as false, so restoreDownload repeats this whole method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsChecker.checkStoragePermission(activity)) {
            DownloadHelper.saveArgsAndRequestPermission(activity, "", url, userAgent, contentDisposition, mimetype,
                    contentLength, cookie, referer, "", false);
        } else if (!DownloadSettings.getInstance().isAskNewTask()) {
            // With asking turned off, the download starts directly with a null file name, which
            // startDownloadTask then derives from the url and headers.
            downloadFile(activity, null, url, userAgent, contentDisposition, mimetype, contentLength, cookie, referer, null);
        } else {
            showDownloadDialog(activity, url, userAgent, contentDisposition, mimetype,
                    contentLength, cookie, referer);
        }
    }

    /**
     * 检测下载执行权限，对下载权限和响应进行封装
     *
     */
    public static void downloadFile(final android.app.Activity activity, final String fileName, final String url,
                                    final String userAgent, final String contentDisposition, final String mimetype,
                                    final long contentLength, final String cookie, final String referer, String tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsChecker.checkStoragePermission(activity)) {
            // isSkip true makes restoreDownload go straight to startDownloadTask instead of
            // deciding about the dialog again.
            DownloadHelper.saveArgsAndRequestPermission(activity, fileName, url, userAgent, contentDisposition,
                    mimetype, contentLength, cookie, referer, tag, true);
        } else {
            // The folder comes from the current privacy space, using the same choice as
            // restoreDownload.
            DownloadHelper.startDownloadTask(activity, "0".equals(DataProvider.getInstance()
                            .getPrivacySpaceProvider().getCurrentPrivacySpaceId())
                            ? DownloadSettings.getInstance().getDownloadPath() : DownloadSettings.getInstance().getPrivacyDownloadPath(),
                    url, contentDisposition, fileName, mimetype, cookie, userAgent, referer, tag);
        }
    }

    /**
     * The bundle keys must match the ones restoreDownload reads. Arguments are stored only when
     * the activity has an intent, but the permission dialog is shown either way. A null activity
     * does nothing.
     */
    private static void saveArgsAndRequestPermission(Activity activity, String fileName, String url, String userAgent,
                                                     String contentDisposition, String mimetype, long contentLength,
                                                     String cookie, String referer, String tag, boolean isSkip) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle args = new Bundle();
                args.putString("fileName", fileName);
                args.putString("url", url);
                args.putString("userAgent", userAgent);
                args.putString("contentDisposition", contentDisposition);
                args.putString("mimetype", mimetype);
                args.putLong("contentLength", contentLength);
                args.putString("cookie", cookie);
                args.putBoolean("isSkip", isSkip);
                args.putString("referer", referer);
                args.putString("tag", tag);
                // putExtras merges into the existing extras, so keys left by an earlier request
                // are overwritten.
                intent.putExtras(args);
            }
            PermissionsChecker.showStorageDialog(activity, 1793);
        }
    }

    /**
     * 下载确认框
     *
     */
    public static void showDownloadDialog(Activity activity, String url, String userAgent,
                                          String contentDisposition, String mimetype,
                                          long contentLength, String cookie, String referer) {
        // Shows the request details for the user to confirm.
        DownloadInfoDialog cpDownloadDialog = new DownloadInfoDialog(activity);
        cpDownloadDialog.showDownloadInfo(url, contentDisposition, mimetype, contentLength, userAgent, cookie, referer);
        cpDownloadDialog.showDialog();
    }


    public static void prepare(Context context) {
    }

    /**
     * 开始下载，实际调用Downloadmanager接口
     *
     */
    public static void startDownloadTask(Activity activity, String dPath,
                                         final String url,
                                         final String contentDisposition,
                                         final String fileName,
                                         final String mimetype,
                                         final String cookie,
                                         final String userAgent,
                                         final String referer,
                                         String tag) {


        String fName = fileName;

        // Only a null name is derived. With fileName "" the parser is skipped, and the empty check
        // below sets nameUnknown.
        if (fName == null) {
            fName = FileNameParser.getFileName(url, contentDisposition, mimetype);
        }

        if (TextUtils.isEmpty(fName)) {
            fName = "nameUnknown";
        }

        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(url, fName, dPath);

        // Cookies are read from the WebView CookieManager for this url when the request is built.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.setCookieData(cookies);
        // The request records which privacy space it was started in.
        request.setPrivacyId(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
        // The file type label is derived from the final name, so the nameUnknown fallback affects
        // it too.
        String fileTypeLabel = DownloadManager.getInstance().getFileTypeLabel(activity, fName);
        request.setFileType(fileTypeLabel);
        request.setTag(tag);
        // Notification display follows the user setting at the moment the request is built.
        request.setShowNotify(DownloadSettings.getInstance().isNotificationEnabled());
        // User agent and referer are set only when non-empty, so both null and "" leave them unset
        // on the request.
        if (!TextUtils.isEmpty(userAgent)) {
            request.setUserAgent(userAgent);
        }
        // 设置下载的referer
        if (!TextUtils.isEmpty(referer)) {
            request.setReferer(referer);
        }
        DownloadManager.getInstance().startRequest(activity, request);

    }

    /**
     * Replays a request stored by saveArgsAndRequestPermission. Missing keys come back as null,
     * false or 0 from Bundle, so an empty bundle takes the isSkip false branch with a null url.
     */
    public static void restoreDownload(Activity activity, Bundle args) {
        if (activity != null && args != null) {
            boolean isSkip = args.getBoolean("isSkip");
            String fileName = args.getString("fileName");
            String url = args.getString("url");
            String userAgent = args.getString("userAgent");
            String contentDisposition = args.getString("contentDisposition");
            String mimetype = args.getString("mimetype");
            long contentLength = args.getLong("contentLength");
            String cookie = args.getString("cookie");
            String referer = args.getString("referer");
            String tag = args.getString("tag");
            if (!isSkip) {
                DownloadHelper.downloadWithPermission(activity, url, userAgent,
                        contentDisposition, mimetype, contentLength, cookie, referer);
            } else {
                // Privacy space "0" downloads to the normal path; any other space uses the privacy
                // download path. downloadFile makes the same choice.
                DownloadHelper.startDownloadTask(activity,"0".equals(DataProvider.getInstance()
                                .getPrivacySpaceProvider().getCurrentPrivacySpaceId())
                                ?DownloadSettings.getInstance().getDownloadPath():DownloadSettings.getInstance().getPrivacyDownloadPath(),
                        url, contentDisposition, fileName,
                        mimetype, cookie, userAgent, referer,
                        tag);
            }
        }
    }
}
