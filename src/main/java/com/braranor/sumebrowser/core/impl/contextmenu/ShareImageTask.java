/*
 * Shares an image from a page through the system share chooser. Local file and content URIs are
 * shared at once. A valid network URL is first downloaded with OkHttp, sending the default web
 * user agent and the cookie read in the constructor, into a timestamped .jpg under external
 * storage, and is then shared from that file. The download is asynchronous: prepareImagePath must
 * set imagePath before the request, and the OkHttp callback thread reads it when writing and
 * sharing, then posts the dialog dismissal to the main thread.
 */
package com.braranor.sumebrowser.core.impl.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.NetUtils;
import com.braranor.commontools.utils.ShareUtils;
import com.braranor.commontools.utils.StreamUtil;
import com.braranor.commontools.utils.URLUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class ShareImageTask {
    private Context context;
    private String imageUrl;
    private String imagePath;
    private String userAgent;
    private String cookie;
    private MaterialDialog dialog;

    public ShareImageTask(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
        userAgent = BrowserCore.getInstance().getWebSettings().getDefaultUserAgent();
        cookie = BrowserCore.getInstance().getCookieManager().getCookie(imageUrl);
    }

    public void share() {
        // A null or empty URL returns without any feedback.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        //file img, content img, do not need to download, call share directly
        if (imageUrl.startsWith("file") || imageUrl.startsWith("content")) {
            ShareUtils.shareImageByUriPath(context, imageUrl,
                    context.getString(R.string.share_link_chooser_title));
            return;
        }
        // A URL that is neither local nor valid falls past this block, and nothing happens.
        if (URLUtils.isValidUrl(imageUrl)) {
            if (!NetUtils.isNetworkConnected(context)) {
                onShareFailed();
                return;
            }
            if (!prepareImagePath()) {
                onShareFailed();
                return;
            }
            OkHttpClient httpClient = HttpRequest.getInstance().getOkHttpClient();
            Request.Builder builder = new Request.Builder().url(imageUrl);
            // Each header is sent only when it has a value, so a missing cookie adds no empty
            // cookie header.
            if (!TextUtils.isEmpty(userAgent)) {
                builder.header("User-Agent",userAgent);
            }
            if (!TextUtils.isEmpty(cookie)){
                builder.header("cookie",cookie);
            }
            Request request = builder.build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onShareFailed();
                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        onShareFailed();
                        // Closing the unsuccessful response releases its body and connection.
                        response.close();
                        return;
                    }
                    BufferedSink sink = null;
                    InputStream inputStream = null;
                    try {
                        File imageFile = new File(imagePath);
                        imageFile.createNewFile();
                        sink = Okio.buffer(Okio.sink(imageFile));
                        inputStream = response.body().byteStream();
                        byte[] bytes = new byte[4096];
                        // Copies the body in 4096-byte chunks until read returns -1. A 10000-byte
                        // image takes writes of 4096, 4096 and 1808 bytes, though read may return
                        // fewer bytes per call.
                        for (int len =0; (len = inputStream.read(bytes)) != -1; ) {
                            sink.write(bytes, 0, len);
                        }
                        sink.flush();
                        // Sharing starts only after the whole body is flushed to the file; any
                        // exception on the way skips it.
                        finishShare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed whether the copy finished or threw.
                        StreamUtil.closeQuietly(sink);
                        StreamUtil.closeQuietly(inputStream);
                    }
                }
            });

        }
    }

    /**
     * Returns true only after setting imagePath; every other path returns false, so share stops
     * before any request is made.
     */
    private boolean prepareImagePath() {
        boolean hasPermission = PermissionsChecker.checkStoragePermission(context);
        if (!hasPermission) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                StringBuilder pathBuilder = new StringBuilder(128);
                pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/umeweb/shareimage/");
                File imageDir = new File(pathBuilder.toString());
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                // The name is the current time in milliseconds, for example
                // <storage>/umeweb/shareimage/1234567890123.jpg, and it always ends in .jpg
                // whatever the image format.
                pathBuilder.append(System.currentTimeMillis()).append(".jpg");
                imagePath = pathBuilder.toString();
                return true;
            }
        } else {
            // context must be an Activity on this path, or the cast throws ClassCastException. The
            // URL is stored in the activity's intent under "shareImageUrl" before the storage
            // dialog is shown.
            Activity activity = (Activity) context;
            Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                Bundle resultBundle = new Bundle();
                resultBundle.putString("shareImageUrl", imageUrl);
                activityIntent.putExtras(resultBundle);
            }
            PermissionsChecker.showStorageDialog(activity, 1540);
        }
        return false;
    }

    private void finishShare() {
        // The file is shared only if it exists.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            ShareUtils.shareImage(context, imagePath,
                    context.getString(R.string.share_link_chooser_title));
        }
        // finishShare runs on the OkHttp callback thread, so the dialog is dismissed through a
        // post to the main thread.
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private void onShareFailed() {
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
