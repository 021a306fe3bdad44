// Stand-in for the walle channel reader (com.meituan.android.walle:library, not served by Maven
// Central). Reads the channel packed into the app's own APK: a "META-INF/channel" entry whose text
// is the channel, or else the zip comment as a JSON object {"channel": "..."}. Null when the APK
// carries neither.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /**
     * Walle itself reads the APK signing block, which this stub never does.
     */
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo() != null ? context.getApplicationInfo().sourceDir : null;
        if (apk == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("META-INF/channel");
            if (entry != null) {
                try (InputStream in = zip.getInputStream(entry); Scanner s = new Scanner(in, "UTF-8")) {
                    String channel = s.useDelimiter("\\A").hasNext() ? s.next().trim() : "";
                    return channel.isEmpty() ? null : channel;
                }
            }
            String comment = zip.getComment();
            if (comment != null && comment.trim().startsWith("{")) {
                return new JSONObject(comment.trim()).optString("channel", null);
            }
        } catch (Exception e) {
            // not a readable APK: no channel
        }
        return null;
    }
}
