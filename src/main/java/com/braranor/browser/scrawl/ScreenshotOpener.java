/*
 * Attaches a save notice overlay to an activity's content and opens the saved screenshot in an
 * image viewer when its link is tapped. The caller sets path to the saved file before showing the
 * notice, and openImage reads it. As a media scanner client it also views the scanned item and
 * then disconnects the scanner.
 */
package com.braranor.browser.scrawl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.braranor.commontools.utils.StorageUtils;

import java.io.File;

public class ScreenshotOpener implements MediaScannerConnectionClient  {

    public String path;

    private SaveToast toast;

    private static final File externalStorage = Environment.getExternalStorageDirectory();
    /**
     * ScrawlView.saveBitmap creates this directory when it is missing.
     */
    public static final File screenshotDir = new File(StorageUtils.getUmeScreenshotsPath());

    private MediaScannerConnection scanner;

    Activity activity = null;

    public ScreenshotOpener(Activity activity) {
        this.activity = activity;
        toast = new SaveToast(this.activity,this);
        View v = toast.getView();
        FrameLayout containerView = (FrameLayout) this.activity
                .getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Fills the whole content frame and is added after the existing children, so it is drawn
        // on top of them.
        containerView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void showToast() {
        toast.show();
    }

    public void openImage() {
        // Does nothing when no path is set; below, a path whose file no longer exists is ignored
        // as well.
        if(TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if(file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N a file URI cannot be handed to another app, so a FileProvider content
            // URI with a read grant is used; its authority, the package name plus .fileprovider,
            // must match a provider declared by the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri shotUri = FileProvider
                        .getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(shotUri, "image/*");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
            }
            // A device with no app able to view images is ignored without a message.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } finally {
            // Runs in finally so the scanner is released even when starting the viewer throws.
            scanner.disconnect();
            scanner = null;
        }
    }

    @Override
    public void onMediaScannerConnected() {

    }

}
