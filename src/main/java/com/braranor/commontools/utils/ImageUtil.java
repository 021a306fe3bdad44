/*
 * Maps a picked image's Uri to a file path according to its kind. A file URI gives its own path,
 * and a document URI is resolved by its provider authority. Any other content URI is queried for
 * its DATA column. Unmatched cases and failed queries return null.
 */
package com.braranor.commontools.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageUtil {

    /**
     * The file-system path of a picked image ("file:" URI, media or documents content URI);
     * null when it has none.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // Ids here look like "primary:DCIM/a.jpg". Only the primary volume is mapped, giving
            // the external storage directory plus "/DCIM/a.jpg".
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Some download ids carry the path after a "raw:" prefix, and the path is returned
                // as it is. Other ids must be numbers, or parseLong fails and null is returned.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids have the form "type:id", e.g. "video:42". The type picks the media table,
                // with images as the default, and the id selects the row.
                String[] split = docId.split(":");
                if (split.length == 2) {
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                            new String[]{split[1]});
                }
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the first row's DATA column. A null cursor, an empty result or any exception, such
     * as a missing column, gives null. A cursor that was opened is closed in finally.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
