/*
 * Starts a download, but first offers play or download when the MIME type is audio or video.
 * startDownload is the entry point: isMediaUrl decides the route, showChoiceDialog builds a
 * two-option dialog, and playMedia hands the URL to an external player. Both routes pass the same
 * download arguments unchanged to DownloadHelper.downloadWithPermission.
 */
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
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;

public class DownloadChoiceDialog {

    /**
     * Media types open the choice dialog, while anything else, including a null or empty MIME
     * type, downloads at once.
     */
    public static void startDownload(final Activity activity, final String url, final String userAgent, final String contentDisposition,
                                     final String mimeType, final long contentLength, final String cookie, final String referer) {
        if (isMediaUrl(mimeType)) {
            showChoiceDialog(activity, url, userAgent, contentDisposition, mimeType, contentLength, cookie, referer);
        } else {
            DownloadHelper.downloadWithPermission(activity, url, userAgent, contentDisposition, mimeType, contentLength, cookie, referer);
        }
    }

    /**
     * Only the prefix is checked, so "video/mp4" and "audio/mpeg" count as media, while
     * "application/ogg" or null do not.
     */
    private static boolean isMediaUrl(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && (mimeType.startsWith("video") || mimeType.startsWith("audio"));
    }

    private static void showChoiceDialog(final Activity activity, final String url, final String userAgent, final String contentDisposition,
                                         final String mimeType, final long contentLength, final String cookie, final String referer) {
        // The dialog is built but not shown yet, because the listener below needs this reference
        // to dismiss it. The cancel button only closes it and starts nothing.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.web_download_titile)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dlg_download_choice, false)
                .negativeText(R.string.cancel)
                .build();
        View view = dialog.getCustomView();

        final TextView playView = (TextView) view.findViewById(R.id.video_play);
        final TextView downloadView = (TextView) view.findViewById(R.id.video_download);

        // One listener serves both options and tells them apart by view identity. Each branch acts
        // first and dismisses afterwards.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == playView) {
                    // If no app can play the URL, playMedia swallows the error and the dialog
                    // still closes with nothing started.
                    playMedia(activity, url, mimeType);
                    dialog.dismiss();
                } else if (v == downloadView) {
                    DownloadHelper.downloadWithPermission(activity, url, userAgent, contentDisposition, mimeType, contentLength, cookie, referer);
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
