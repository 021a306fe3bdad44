/*
 * Maps file-name extensions to six integer category codes. The static block fills the map once
 * through add, and every lookup reads it. A name becomes a FileTypeResult, a yes/no category test
 * or an icon drawable. getFileIcon runs the lookup and then getFileIconRes, so a null name, a name
 * with no extension and an unknown extension all get ic_thumbnail_other.
 */
package com.braranor.browser.downloadprovider.files;

import com.braranor.browser.downloadprovider.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Classifies a file by the extension of its name into the categories the download screens show.
 */
public class FileTypes {
    /**
     * Category codes run from 1 to 6, and the switch in getFileIconRes and the is* tests compare
     * against them.
     */
    public static final int MUSIC = 1;
    public static final int VIDEO = 2;
    public static final int PHOTO = 3;
    public static final int APK = 4;
    public static final int DOCUMENT = 5;
    public static final int ZIP = 6;

    /**
     * Keys are lower-case extensions without the dot. Each extension in the lists below appears
     * once, so it maps to exactly one code.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        add(MUSIC, "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid", "midi", "opus");
        add(VIDEO, "mp4", "3gp", "mkv", "avi", "mov", "flv", "wmv", "webm", "m3u8", "ts", "rm", "rmvb", "mpg", "mpeg", "m4v");
        add(PHOTO, "jpg", "jpeg", "png", "gif", "bmp", "webp", "ico", "svg", "heic");
        add(APK, "apk");
        add(DOCUMENT, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "csv", "epub", "htm", "html", "xml", "json");
        add(ZIP, "zip", "rar", "7z", "tar", "gz", "bz2");
    }

    private static void add(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    public static class FileTypeResult {
        public final int type;

        FileTypeResult(int type) {
            this.type = type;
        }
    }

    /** Null when the name has no extension or an unknown one. */
    public static FileTypeResult getFileTypeResult(String fileName) {
        if (fileName == null) return null;
        // Only the text after the last dot counts, so "archive.tar.gz" gives "gz", which is ZIP.
        int dot = fileName.lastIndexOf('.');
        // No dot gives null. A trailing dot gives an empty key, which is not in the map, so the
        // result is also null. Locale.ENGLISH keeps case folding the same on every device locale,
        // so "Photo.JPG" always becomes "jpg", which is PHOTO.
        Integer type = dot < 0 ? null : TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? null : new FileTypeResult(type);
    }

    public static FileTypeResult lookupFileType(String fileName) {
        return getFileTypeResult(fileName);
    }

    public static boolean isMusic(int type) {
        return type == MUSIC;
    }

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }

    public static boolean isPhoto(int type) {
        return type == PHOTO;
    }

    public static boolean isApps(int type) {
        return type == APK;
    }

    public static boolean isApkType(int type) {
        return type == APK;
    }

    public static boolean isDocument(int type) {
        return type == DOCUMENT;
    }

    public static int getFileIcon(String fileName) {
        FileTypeResult result = getFileTypeResult(fileName);
        // A null result (unknown or missing extension) takes the generic icon without consulting
        // the switch.
        return result == null ? R.drawable.ic_thumbnail_other : getFileIconRes(result.type);
    }

    public static int getFileIconRes(int type) {
        switch (type) {
            case MUSIC:
                return R.drawable.ic_file_audio;
            case VIDEO:
                return R.drawable.ic_file_video;
            case PHOTO:
                return R.drawable.ic_file_picture;
            case APK:
                return R.drawable.ic_thumbnail_app;
            case DOCUMENT:
                return R.drawable.ic_file_document;
            case ZIP:
                return R.drawable.ic_file_zip;
            // Any code outside 1 to 6 also gets the generic icon.
            default:
                return R.drawable.ic_thumbnail_other;
        }
    }
}
