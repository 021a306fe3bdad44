/*
 * Resolves URIs to file paths and opens local files in another app. getFilePathFromUri uses the
 * path of file and scheme-less URIs directly and queries the content resolver's DATA column for
 * content URIs. openLocalFile guesses the MIME type from what getFileExtension returns and starts
 * a view intent, ignoring the case where no app handles it.
 */
package com.braranor.browser.downloadprovider.files;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.braranor.commontools.utils.FileProviderUtils;

import java.io.File;

public class FileOpenHelper {

    /**
     * 根据URI找到对应的文件路径
     * */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // Any other scheme, such as http, yields null, as does a content URI whose query fails or
        // returns no rows or no DATA column.
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = null;
                try {
                    // Query failures are only logged, and the finally block closes the cursor
                    // whether or not the query threw.
                    cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * 用指定app打开本地文件。
     *
     */

    public static void openLocalFile(Context context, String localFile) {
        if (!TextUtils.isEmpty(localFile)) {
            File file = new File(localFile);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With no extension the whole path is passed to MimeTypeMap; if it finds no type,
                // the intent carries none.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(localFile));
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri uri = FileProvider.getUriForFile(context,
                            FileProviderUtils.getFileProvider(context),
                            file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, mime);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, mime);
                }
                try {
                    // When no app handles the intent the exception is dropped and the user gets no
                    // notice.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException exception) {

                }
            }
        }
    }

    /**
     * 获取文件的扩展名，没有扩展名时返回原路径
     */
    public static String getFileExtension(String path) {
        // Examples: "a/b.pdf" gives "pdf"; "a/b." and "a/b" return the path itself because the dot
        // is last or missing; a dot in a directory counts, so "x.d/file" gives "d/file".
        String extension = path;
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');
            if (i > -1 && i < path.length() - 1) {
                extension = path.substring(i + 1);
            }
        }
        return extension;
    }

}
