/*
 * Builds ACTION_SEND intents and shows them through a system chooser. Page shares carry plain
 * text, and image shares carry a URI in EXTRA_STREAM with a read grant. A file path is first
 * turned into a content URI through the app's FileProvider, whose authority comes from
 * FileProviderUtils, and a "file:" URI string is routed the same way. Every share ends in
 * startChooser.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Hands a page link or an image to the system share sheet.
 */
public class ShareUtils {

    /** Shares a page as text: the title as subject, "title url" as text. */
    public static void sharePage(Context context, String title, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        startChooser(context, intent, chooserTitle);
    }

    /** Shares an image file, through the app's FileProvider. */
    public static void shareImage(Context context, String imagePath, String chooserTitle) {
        File file = new File(imagePath);
        // getUriForFile throws IllegalArgumentException when the file is outside the provider's
        // configured paths, and that exception reaches the caller.
        Uri uri = FileProvider.getUriForFile(context, FileProviderUtils.getFileProvider(context), file);
        shareImageUri(context, uri, chooserTitle);
    }

    /** Shares an image given as a "file:" or "content:" URI string. */
    public static void shareImageByUriPath(Context context, String uriPath, String chooserTitle) {
        Uri uri = Uri.parse(uriPath);
        // A "file:" URI is converted by its path to a FileProvider content URI, while "content:"
        // and other schemes pass through unchanged.
        if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            shareImage(context, uri.getPath(), chooserTitle);
        } else {
            shareImageUri(context, uri, chooserTitle);
        }
    }

    private static void shareImageUri(Context context, Uri uri, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI without holding a permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent, chooserTitle);
    }

    private static void startChooser(Context context, Intent intent, String chooserTitle) {
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            // A failed launch is only logged, and callers get no result.
            e.printStackTrace();
        }
    }
}
