/*
 * Builds directory paths for downloads, private downloads and offline data under a UBrowser folder
 * on external storage, and for ad-block and news caches inside the app's private directories. Each
 * path getter appends a subfolder and creates it through the shared mkdirs helper before returning
 * it.
 */
package com.braranor.commontools.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 获取应用在sdcard 或 私有db 存储的位置
 * 
 * 
 */
public class SdCardUtils {
    /**
     * Cached once storage is first seen mounted; while it is null, getBasePath checks again on
     * each call.
     */
    private static String BASE_PATH = null;

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 使用外置存储
     * 
     * @return
     */
    private static String getBasePath() {
        if (BASE_PATH == null && isExternalStorageAvailable()) {
            // Ends with a separator so that subfolder names can be appended directly.
            BASE_PATH = Environment.getExternalStorageDirectory() + "/UBrowser/";
        }
        return BASE_PATH;
    }

    /**
     * 获取根目录
     * 
     * @return
     */
    public static String getSdcardRootPath() {
        // Concatenating with an empty string turns the File into its path text.
        return Environment.getExternalStorageDirectory() + "";
    }

    public static String getDefaultDownloadPath() {
        String downloadDir = getBasePath() + "download/";
        createIfNotExist(downloadDir);

        return downloadDir;
    }

    public static String getPrivacyDownloadPath() {
        String downloadDir = getBasePath() + ".privacy/";
        createIfNotExist(downloadDir);

        return downloadDir;
    }

    public static String getOffLinePath() {
        String offlinePath = getBasePath() + "offline/";
        createIfNotExist(offlinePath);
        return offlinePath;
    }

    /**
     * Returns whether the directory exists after the attempt, which includes the case where it
     * already existed.
     */
    private static boolean createIfNotExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.exists();
    }

    /**
     * 获取adblock的缓存路径
     * 
     * @param context
     * @return
     */
    public static String getAdblockCachePath(Context context) {
        // getDir returns an app-private directory, so the adblock subfolder lives under it and
        // does not depend on external storage.
        String downloadDir = context.getDir("update", Context.MODE_PRIVATE) + "/adblock/";
        createIfNotExist(downloadDir);
        return downloadDir;
    }

    /**
     * 获取新闻模块的数据缓存路径
     * 
     * @param context
     * @return
     */
    public static String getNewsCachePath(Context context) {
        String downloadDir = context.getDir("fileCache", Context.MODE_PRIVATE) + "/newscache/";
        createIfNotExist(downloadDir);

        return downloadDir;
    }

}
