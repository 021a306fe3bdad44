/*
 * Helpers for media entries: one asks a server for a resource's byte size in the background, the
 * other turns a seconds string into a clock-style label. The size lookup sends a HEAD request
 * through the shared OkHttp client. It reports back on the main thread only when a positive
 * Content-Length arrives, and every other outcome stays silent.
 */
package com.braranor.sumebrowser.core.impl.js.sniffer;

import android.text.TextUtils;

import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.utils.HandlerUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MediaInfo {

    public interface SizeCallback {
        void onSizeReceived(long bytes);
    }

    public static void fetchContentLength(final String url, final SizeCallback callback) {
        // An empty or null URL returns at once and the callback is never invoked.
        if (TextUtils.isEmpty(url)) return;

        // HEAD asks only for headers, so no body is downloaded to learn the size.
        Request request = new Request.Builder().url(url).head().build();

        HttpRequest.getInstance().getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    // Network errors are dropped and the caller receives nothing, so it must not
                    // wait on the callback.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // ignore
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Canceled calls and non-2xx responses skip parsing, but the else branch
                        // still closes the response.
                        if (!call.isCanceled() && response.isSuccessful() && response.headers() != null) {
                            try {
                                // OkHttp header lookup ignores case, so a Content-Length header
                                // matches this lowercase name.
                                String contentLength = response.headers().get("content-length");
                                if (!TextUtils.isEmpty(contentLength)) {
                                    try {
                                        final long length = Long.parseLong(contentLength);
                                        // A zero or negative length is not reported, and neither
                                        // is anything when the callback is null.
                                        if (length > 0 && callback != null) {
                                            // onResponse runs on an OkHttp worker thread, so the
                                            // callback is posted to the main thread.
                                            HandlerUtils.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSizeReceived(length);
                                                }
                                            });
                                        }
                                    } catch (NumberFormatException e) {
                                        // ignore
                                    }
                                }
                            } catch (Exception e) {
                                // ignore
                            } finally {
                                response.close();
                            }
                        } else {
                            response.close();
                        }
                    }
                });
    }

    /**
     * Example: "75" gives 1 minute and 15 s, so "01:15"; "3725" gives 62 minutes, so hours 1,
     * minutes 2 and seconds 3725-3600-120=5, giving "01:02:05". Zero or negative counts give
     * "00:00", while empty input and text Integer.valueOf rejects, such as "1.5", give "".
     */
    public static String formatDuration(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            int totalSeconds = Integer.valueOf(seconds);
            if (totalSeconds <= 0) {
                return "00:00";
            } else {
                int minutes = totalSeconds / 60;
                if (minutes < 60) {
                    int remSec = totalSeconds % 60;
                    return padTwo(minutes) + ":" + padTwo(remSec);
                } else {
                    int hours = minutes / 60;
                    int remMin = minutes % 60;
                    int remSec2 = totalSeconds - hours * 3600 - remMin * 60;
                    return padTwo(hours) + ":" + padTwo(remMin) + ":" + padTwo(remSec2);
                }
            }
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Only 0 to 9 get a leading zero; larger values pass through, so 100 hours prints as "100".
     */
    private static String padTwo(int n) {
        if (n >= 0 && n < 10) {
            return "0" + n;
        }
        return "" + n;
    }
}
