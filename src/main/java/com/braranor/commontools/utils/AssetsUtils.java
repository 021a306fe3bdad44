/*
 * Reads a whole app asset or raw resource into UTF-8 text, or copies a raw resource to a file.
 * Each stream is closed in finally. Any exception is printed and turned into null or false instead
 * of being thrown to the caller. readText is the read loop the two text readers share.
 */
package com.braranor.commontools.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /** The whole asset as UTF-8 text; null when it cannot be read. */
    public static String getStringFromAssetsFile(Context context, String fileName) {
        // Declared outside try so that finally can reach it. It stays null when open throws.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            return readText(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    /** The whole raw resource as UTF-8 text; null when it cannot be read. */
    public static String getStringFromRawFile(Context context, int rawId) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(rawId);
            return readText(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    /** Copies a raw resource to destPath, creating its folder; false when the copy fails. */
    public static boolean copyRawFile(Context context, int rawId, String destPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // Missing parent folders are created first. The mkdirs result is not checked, so a
            // failure shows up only when the output stream cannot be opened.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            is = context.getResources().openRawResource(rawId);
            // Opening the output truncates any existing file at destPath.
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            for (int len; (len = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even when the copy stops partway, and a partly written file
            // can be left at destPath.
            StreamUtil.closeQuietly(is);
            StreamUtil.closeQuietly(os);
        }
    }

    /**
     * Collects every byte before decoding, so a multi-byte UTF-8 character split across two
     * 8192-byte reads still decodes correctly. The stream is not closed here; callers close it.
     */
    static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
