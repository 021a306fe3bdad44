/*
 * Provides helpers for the download module: cached system services, a check of the active network
 * against a task's allowed-network bit mask, opening and sharing downloaded files, and readable
 * sizes, speeds and progress. getNetworkType feeds checkNetworkAllowed, which maps the network
 * type to a flag through toNetworkFlag and tests it against the task. Two static fields cache the
 * notification manager, held weakly, and the connectivity manager, taken from the application
 * context.
 */
package com.braranor.browser.downloadprovider.files;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.widget.Toast;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.commontools.utils.FileProviderUtils;
import com.braranor.commontools.utils.PlayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class DownloadUtils {
    /**
     * Weakly held, so the service object can be collected; getNotificationManager fetches it again
     * whenever the reference is missing or cleared.
     */
    private static WeakReference<NotificationManager> notificationManagerRef;
    /**
     * Looked up once and kept for the process; once it is set, later calls ignore their context
     * argument.
     */
    private static ConnectivityManager connectivityManager;

    public static NotificationManager getNotificationManager(Context context) {
        if (notificationManagerRef == null || notificationManagerRef.get() == null) {
            notificationManagerRef = new WeakReference<>((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        }

        return notificationManagerRef.get();
    }

    /**
     * Returns the singleton instance of the ConnectivityManager that we use
     * to check our network state
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        // A null context returns whatever is cached, which is null before the first successful
        // lookup.
        if (connectivityManager == null && context != null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Returns the type of the active network, or null if there is none
     */
    public static Integer getNetworkType(Context context) {
        // Stays null when there is no connectivity manager, no active network or a negative type;
        // checkNetworkAllowed treats all of these as having no network.
        Integer networkType = null;

        ConnectivityManager cM = getConnectivityManager(context);
        if (cM != null) {
            NetworkInfo net = cM.getActiveNetworkInfo();
            if (net != null) {
                int type = net.getType();
                if (type >= 0) {
                    networkType = type;
                }
            }
        }

        return networkType;
    }

    /**
     * Returns 0 when there is no network, -1 when the task may not use the current network, 1 otherwise
     */
    public static int checkNetworkAllowed(Context context, EDownloadInfo task) {
        // Example: on Wi-Fi the flag is 2; a task whose mask is 1 (mobile only) gives 2 & 1 = 0
        // and so -1, while a mask of 3 gives 1.
        Integer networkType = getNetworkType(context);
        if (networkType == null) {
            return 0;
        } else if ((toNetworkFlag(networkType) & task.getAllowed_network()) == 0) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Mobile is bit 1 and Wi-Fi bit 2; every other type, such as Ethernet, maps to 0, so
     * checkNetworkAllowed reports it as not allowed whatever the task's mask.
     */
    private static int toNetworkFlag(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;

            case ConnectivityManager.TYPE_WIFI:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Opens a local file
     */
    public static boolean openFile(Context context, File file, String mimeType) {
        boolean result = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // Allow file:// URIs to be handed to other apps
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(file);
        String fileName = file.getName();
        // A null mimeType returns false before any intent is sent. The checks below run in order
        // and the first match wins, testing the file name before the MIME type, so "report.pdf"
        // with MIME "text/plain" opens as application/pdf.
        if (fileName == null || mimeType == null) {
            return false;
        } else if (fileName.endsWith(".apk") || mimeType.endsWith("application/vnd.android.package-archive")) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else if (fileName.endsWith(".pdf") || mimeType.startsWith("application/pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        } else if (fileName.endsWith(".doc")
                || mimeType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || mimeType.startsWith("application/msword")) {
            // Both Word MIME types, including the newer document one, are sent as
            // application/msword.
            intent.setDataAndType(uri, "application/msword");
        } else if (fileName.endsWith(".xlsx") || mimeType.startsWith("application/vnd.ms-excel")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || mimeType.startsWith("video/")) {
            // Video goes to the shared player helper instead of an intent and returns true without
            // knowing whether playback started.
            PlayUtils.playVideoLocal(context, file.getPath(), fileName);
            return result;
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        // NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when no app accepts the intent: the user sees a short toast and the method
            // returns false.
            Toast.makeText(context, R.string.file_open_failed_notice, Toast.LENGTH_SHORT)
                    .show();
            result = false;
        }
        return result;
    }

    /**
     * Example: 1536 is not under 1024 but is under 1024 * 1024, so it prints "1.5KB/s"; values
     * under 1024 print as whole bytes. String.format uses the default locale, so the decimal mark
     * can be a comma.
     */
    public static String formatSpeed(long byteRate) {
        if (byteRate < 1024f) {
            return String.format("%d", byteRate) + "B/s";
        }
        if (byteRate < 1024 * 1024f) {
            return String.format("%.1f", byteRate / 1024f) + "KB/s";
        }

        if (byteRate < 1024 * 1024 * 1024f) {
            return String.format("%.1f", byteRate / (1024 * 1024f)) + "MB/s";
        }

        return String.format("%.1f", byteRate / (1024 * 1024 * 1024f)) + "GB/s";

    }


    /**
     * Uses the same thresholds as formatSpeed but always one decimal place, so 500 gives "500.0B"
     * and 1048576 gives "1.0MB"; DecimalFormat also follows the default locale.
     */
    public static String formatFileSize(long size) {
        float floatSize;
        String unit = "B";
        if (size < 1024) {
            floatSize = size;
            unit = "B";
        } else if (size < 1024 * 1024) {
            floatSize = size / 1024f;
            unit = "KB";
        } else if (size < 1024 * 1024 * 1024) {
            floatSize = size / (1024 * 1024f);
            unit = "MB";
        } else {
            floatSize = size / (1024 * 1024 * 1024f);
            unit = "GB";
        }

        return new DecimalFormat("0.0").format(floatSize) + unit;
    }


    /**
     * 获取下载的进度
     */
    public static String formatProgress(Context context, long currentSize, long totalSize) {
        String result;
        // A total of zero or less means the size is unknown, so a fixed string resource replaces
        // "current/total".
        if (totalSize > 0) {
            result = Formatter.formatFileSize(context, currentSize) + "/" + Formatter.formatFileSize(
                    context, totalSize);
        } else {
            result = context.getResources().getString(R.string.initial_download_speed);
        }
        return result;
    }

    /**
     * 分享下载文件
     */
    public static void shareFile(Context context, String targetFileFolder, String fileName) {
        try {
            File pathFile = new File(targetFileFolder, fileName);
            String mimeType = getMediaMimeType(pathFile.getAbsolutePath());
            boolean isAboveNougat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
            Uri uriPath = isAboveNougat ?
                    FileProvider.getUriForFile(context, FileProviderUtils.getFileProvider(context), pathFile) :
                    Uri.fromFile(pathFile);

            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            share_intent.setType(mimeType);
            share_intent.putExtra(Intent.EXTRA_STREAM, uriPath);
            // Any failure, such as a file outside the provider's configured roots, is swallowed
            // and nothing is shown.
            context.startActivity(Intent.createChooser(share_intent, context.getString(R.string.share)));
        } catch (Exception e) {
        }
    }

    private static String getMediaMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // The wildcard is returned for a null path or when the retriever throws for the file.
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
            } catch (IllegalArgumentException e) {
            } catch (RuntimeException e) {
            }
        }
        return mime;

    }

}
