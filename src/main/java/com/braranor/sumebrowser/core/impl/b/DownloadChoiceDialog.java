package com.braranor.sumebrowser.core.impl.b;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.dialog.GravityEnum;
import com.braranor.dialog.MaterialDialog;
import com.braranor.sumebrowser.core.R2;

public class DownloadChoiceDialog {

    public static void startDownload(final Activity activity, final String url, final String userAgent, final String contentDisposition,
                                     final String mimeType, final long contentLength, final String downloadFileName, final String cookie) {
        if (isMediaUrl(mimeType)) {
            showChoiceDialog(activity, url, userAgent, contentDisposition, mimeType, contentLength, downloadFileName, cookie);
        } else {
            DownloadHelper.downloadWithPermission(activity, url, userAgent, contentDisposition, mimeType, contentLength, downloadFileName, cookie);
        }
    }

    private static boolean isMediaUrl(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && (mimeType.startsWith("video") || mimeType.startsWith("audio"));
    }

    private static void showChoiceDialog(final Activity activity, final String url, final String userAgent, final String contentDisposition,
                                         final String mimeType, final long contentLength, final String downloadFileName, final String cookie) {
        final MaterialDialog dialog = new MaterialDialog.a(activity)
                .a(R2.StringResources.web_download_titile)
                .a(GravityEnum.CENTER)
                .b(R2.layout.dlg_download_choice, false)
                .g(R2.StringResources.cancel)
                .b();
        View view = dialog.i();

        final TextView playView = (TextView) view.findViewById(R2.id.video_play);
        final TextView downloadView = (TextView) view.findViewById(R2.id.video_download);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == playView) {
                    playMedia(activity, url, mimeType);
                    dialog.dismiss();
                } else if (v == downloadView) {
                    DownloadHelper.downloadWithPermission(activity, url, userAgent, contentDisposition, mimeType, contentLength, downloadFileName, cookie);
                    dialog.dismiss();
                }
            }
        };

        playView.setOnClickListener(listener);
        downloadView.setOnClickListener(listener);

        dialog.show();
    }

    private static void playMedia(Context context, String url, String mime) {
        String type = (TextUtils.isEmpty(mime) || !mime.startsWith("audio")) ? "video/*" : "audio/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
