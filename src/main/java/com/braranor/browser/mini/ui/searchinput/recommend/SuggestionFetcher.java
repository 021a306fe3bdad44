/*
 * Sends suggestion requests over the shared OkHttp client and turns each JSON reply into
 * SearchItem entries for a SuggestionListener. fetch enqueues an async GET and keeps the latest
 * Call so that cancel can stop it. SuggestionCallback reports back on OkHttp's background thread,
 * with either a list of entries or the failure.
 */
package com.braranor.browser.mini.ui.searchinput.recommend;

import com.braranor.browser.mini.ui.searchinput.HttpClientProvider;
import com.braranor.browser.mini.ui.searchinput.SearchItem;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.logger.UmeLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionFetcher {
    private OkHttpClient client;
    /**
     * Holds only the most recent call; cancel affects that one alone.
     */
    private Call call;

    private int maxResults = 10;

    public SuggestionFetcher() {
        client = HttpClientProvider.getInstance().getClient();
    }

    public void fetch(String url, SuggestionListener listener) {
        // With a null listener no request is sent.
        if (listener != null) {
            Request request = new Request.Builder().url(url).get().build();

            call = client.newCall(request);

            call.enqueue(new SuggestionCallback(listener));
        }
    }

    public void cancel() {
        if (call != null) {
            try {
                call.cancel();
            }
            catch (Exception e) {
                // A failure to cancel is only logged.
                UmeLogger.e("suggestionManager error=%s", e.getMessage());
            }

        }
    }

    private class SuggestionCallback implements Callback {
        private final SuggestionListener listener;

        public SuggestionCallback(SuggestionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures, and calls canceled before a reply, reach onError rather than
            // onSuggestions.
            if (listener != null)
                listener.onError(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                List<SearchItemInfo> suggestionInfos = new ArrayList<>();

                // A canceled call, an unsuccessful status or a missing body still reports an empty
                // list. A body such as {"results":["a","ab"]} gives two entries titled "a" and
                // "ab", each with icon URI "Associative".
                if (!call.isCanceled() && response.isSuccessful() && response.body() != null) {
                    // Reading the body as a string consumes and closes it.
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    JSONArray array = jsonObject.optJSONArray("results");

                    if (array != null && array.length() > 0) {

                        int count = array.length();

                        for (int i = 0; i < count; i++) {
                            SearchItem itemInfo = new SearchItem();

                            itemInfo.setTitle(array.optString(i));
                            itemInfo.setIconUri("Associative");
                            suggestionInfos.add(itemInfo);
                        }
                    }
                } else {
                    // Closes the response when the body was not read, releasing its connection.
                    response.close();
                }

                listener.onSuggestions(suggestionInfos);
            }
            catch (Exception e) {
                // Parse errors are only logged, so the listener is not called and the shown
                // suggestions stay as they were.
                UmeLogger.i("suggestion service error=%s", e.getMessage());
            }

        }
    }
}
