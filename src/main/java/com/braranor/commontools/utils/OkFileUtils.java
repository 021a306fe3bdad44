package com.braranor.commontools.utils;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Small text-file cache helpers on Okio.
 */
public class OkFileUtils {

    /** The file's UTF-8 text; null when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = new File(path);
        // Missing paths and directories both return null before any open is tried.
        if (!file.isFile()) {
            return null;
        }
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(file));
            return source.readUtf8();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.closeQuietly(source);
        }
    }

    /** Replaces the file with the text (null writes an empty file), creating its folder. */
    public static boolean writeFile(String path, String content) {
        BufferedSink sink = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is unchecked; a failure surfaces when the sink is opened and
                // the method returns false.
                parent.mkdirs();
            }
            // Okio.sink truncates an existing file, so its old text is gone once this opens.
            sink = Okio.buffer(Okio.sink(file));
            if (content != null) {
                sink.writeUtf8(content);
            }
            // Flushing before the quiet close lets a write failure return false.
            sink.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtil.closeQuietly(sink);
        }
    }
}
