package com.cyratra.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content SDK's TaboolaApi (ad/recommendation service, not served).
 * <p>
 * fetchRecommendations answers from the items a run or a test hands it: the system property
 * "cyratra.api.url" names a JSON document (a file: URL or a loopback http: URL) of the form
 * {"placement name": [{item data}, ...], ...}. Each item is a map of raw string fields (url, id,
 * name, thumbnail, ...). A requested placement "name 2" is served from "name 2" or, if absent,
 * from "name"; items are handed out in order, each at most once per request. Callbacks run on the
 * main thread. Without the property the fetch fails.
 */
public class TaboolaApi {
    public static final String CONTENT_URL_PROPERTY = "cyratra.api.url";

    private static TaboolaApi instance;

    private Context context;
    private String publisher;
    private String apiKey;
    private final Map<String, String> extraProperties = new HashMap<>();
    TaboolaOnClickListener onClickListener;
    private boolean initialized;

    public static synchronized TaboolaApi getInstance() {
        if (instance == null) {
            instance = new TaboolaApi();
        }
        return instance;
    }

    public TaboolaApi init(Context context, String publisher, String apiKey, Map<String, String> extraProperties) {
        this.context = context.getApplicationContext();
        this.publisher = publisher;
        this.apiKey = apiKey;
        if (extraProperties != null) {
            this.extraProperties.putAll(extraProperties);
        }
        initialized = true;
        return this;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getPublisher() {
        return publisher;
    }

    public TaboolaApi setExtraProperties(Map<String, String> extraProperties) {
        this.extraProperties.putAll(extraProperties);
        return this;
    }

    public TaboolaApi setOnClickListener(TaboolaOnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public void fetchRecommendations(final TBRecommendationsRequest request, final TBRecommendationRequestCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TBRecommendationsResponse response = answer(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRecommendationsFetched(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRecommendationsFailed(e);
                        }
                    });
                }
            }
        }, "TaboolaApi-fetch").start();
    }

    private TBRecommendationsResponse answer(TBRecommendationsRequest request) throws Exception {
        String source = System.getProperty(CONTENT_URL_PROPERTY);
        if (source == null || source.isEmpty()) {
            throw new IllegalStateException("no content source: set " + CONTENT_URL_PROPERTY);
        }
        Map<String, List<Map<String, String>>> content;
        try (InputStream in = new URL(source).openStream()) {
            content = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                    new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        }
        if (content == null) {
            throw new IllegalStateException("empty content document");
        }
        Map<String, Integer> handedOut = new HashMap<>();
        TBRecommendationsResponse response = new TBRecommendationsResponse();
        for (TBPlacementRequest placementRequest : request.placementRequests) {
            String key = placementRequest.name;
            if (!content.containsKey(key)) {
                key = key.replaceFirst(" \\d+$", "");
            }
            List<Map<String, String>> available = content.get(key);
            List<TBRecommendationItem> items = new ArrayList<>();
            int next = handedOut.containsKey(key) ? handedOut.get(key) : 0;
            while (available != null && next < available.size() && items.size() < placementRequest.recCount) {
                items.add(new TBRecommendationItem(placementRequest.name, available.get(next++)));
            }
            handedOut.put(key, next);
            response.getPlacementsMap().put(placementRequest.name, new TBPlacement(placementRequest.name, items));
        }
        return response;
    }
}
