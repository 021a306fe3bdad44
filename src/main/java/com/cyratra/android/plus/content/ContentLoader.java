/*
 * Turns a placement name and a list of user categories into fetched recommendation placements.
 * fetchContent maps each category to a categorized placement name through PlacementsConfig and
 * drops names with no mapping. It hands the rest to PlacementFetcher, which sends one API request
 * per name, writes each response to the disk cache and gathers the placements by name.
 * PlacementFetcher reports to its caller at most once: when every request has succeeded, or on the
 * first failure. The gathered map then goes back through ContentCallback.
 */
package com.cyratra.android.plus.content;

import android.content.Context;
import android.util.Log;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContentLoader {
    private static final String logTag = ContentLoader.class.getSimpleName();
    private Context context;
    private PlacementsConfig placementsConfig;
    /**
     * Keeps every result this loader has received, keyed by categorized placement name. A later
     * fetch on the same instance merges into it with putAll, so a repeated name is replaced and
     * other names stay.
     */
    private Map<String, List<TBPlacement>> placementsByCategory = new HashMap<>();

    ContentLoader(Context context, PlacementsConfig placementsConfig) {
        this.context = context;
        this.placementsConfig = placementsConfig;
    }

    /**
     * For internal use only
     */
    void fetchContent(String placement, List<String> categories, final int itemCount, final int thumbnailWidth,
                      final int thumbnailHeight, final boolean bypassImageServer, final ContentCallback callback) {
        // An empty string from getCategorizedPlacementName means no mapping was found, so that
        // category is skipped rather than requested.
        List<String> categorizedPlacements = new ArrayList<>();
        String categorizedPlacement;
        for (String category : categories) {
            categorizedPlacement = placementsConfig.getCategorizedPlacementName(placement, category);
            if (!categorizedPlacement.isEmpty()) {
                categorizedPlacements.add(categorizedPlacement);
            }
        }

        // Either every category was unmapped or the list was empty, so the call fails without
        // sending any request.
        if (categorizedPlacements.isEmpty()) {
            callback.onFailure(new Throwable("No categories selected"));
            Log.w(logTag, "getNewContent: no valid categories were selected");
        } else {
            Map<String, List<String>> expandedCategories = expandCategories(categorizedPlacements, itemCount);
            new PlacementFetcher(context)
                    .fetchAll(
                            expandedCategories.keySet(),
                            itemCount,
                            thumbnailHeight,
                            thumbnailWidth,
                            bypassImageServer,
                            new PlacementFetcher.FetchCallback() {
                                @Override
                                public void onSuccess(Map<String, List<TBPlacement>> placements) {
                                    // The caller receives the loader's own field, which includes
                                    // entries from any earlier fetch on this loader.
                                    placementsByCategory.putAll(placements);
                                    callback.onSuccess(placementsByCategory);
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    callback.onFailure(throwable);
                                }
                            });
        }
    }

    // Maps each category to expandBy names of the form "<category> <index>"
    private static Map<String, List<String>> expandCategories(Collection<String> allCategories, int expandBy) {

        // Example: categories ["a"] with expandBy 3 give {"a": ["a 0", "a 1", "a 2"]}. An expandBy
        // of 0 gives each category an empty list.
        Map<String, List<String>> expanded = new HashMap<>();
        for (String category : allCategories) {
            List<String> newCategories = new ArrayList<>(expandBy);
            for (int i = 0; i < expandBy; i++) {
                newCategories.add(category + " " + i);
            }
            expanded.put(category, newCategories);
        }

        return expanded;
    }

    /**
     * Sends one request per placement name and joins the answers. fetchAll resets the counters,
     * the failure flag and the results map, and the request callbacks then share them under lock.
     * One instance should run one fetchAll at a time, because a second call resets state that the
     * first call's callbacks still use.
     */
    static class PlacementFetcher {

        private final Object lock = new Object();
        private Context context;
        private int pendingCount;
        private volatile int completedCount;
        private volatile boolean failed;
        private volatile Map<String, List<TBPlacement>> results;

        PlacementFetcher(Context context) {
            this.context = context;
        }

        void fetchAll(final Set<String> set,
                      int listSize, int thumbnailHeight, int thumbnailWidth, boolean bypassImageServer,
                      final FetchCallback callback) {
            // With an empty set no request is sent and neither callback ever runs; fetchContent
            // only calls this with at least one name.
            pendingCount = set.size();
            completedCount = 0;
            results = new HashMap<>();
            failed = false;

            // Each name becomes listSize indexed names. For example, "p" with listSize 3 gives "p
            // 0", "p 1" and "p 2", so the single request for "p" carries three placement requests
            // of one item each.
            Map<String, List<String>> placementsListsConfig = expandCategories(set, listSize);

            for (Map.Entry<String, List<String>> entry : placementsListsConfig.entrySet()) {
                final String placementName = entry.getKey();
                List<String> categories = entry.getValue();
                RecommendationsFetcher.fetchRecommendations2(context, categories, 1, thumbnailHeight, thumbnailWidth,
                        bypassImageServer,
                        new TBRecommendationRequestCallback() {
                            @Override
                            public void onRecommendationsFetched(TBRecommendationsResponse tbRecommendationsResponse) {
                                // Every placement in the response is written to the disk cache
                                // before the in-memory results are updated.
                                Map<String, TBPlacement> cachedPlacements = tbRecommendationsResponse.getPlacementsMap();
                                PlacementCacheWriter.savePlacements(context, cachedPlacements);

                                List<TBPlacement> lastUsedPlacements = new ArrayList<>();
                                for (Map.Entry<String, TBPlacement> placementEntry : cachedPlacements.entrySet()) {
                                    lastUsedPlacements.add(placementEntry.getValue());
                                }

                                // The lock makes the put into the plain HashMap and the count
                                // check one step, so exactly one success callback sees the count
                                // reach pendingCount.
                                synchronized (lock) {
                                    results.put(placementName, lastUsedPlacements);

                                    completedCount++;
                                    // report once every request has answered, unless one of them failed
                                    if (completedCount == pendingCount && !failed) {
                                        callback.onSuccess(results);
                                    }
                                }
                            }

                            @Override
                            public void onRecommendationsFailed(Throwable throwable) {
                                // Only the first failure is passed on. Successes that arrive after
                                // a failure are still cached and stored, but they are never
                                // reported.
                                synchronized (lock) {
                                    if (!failed) {
                                        failed = true;
                                        callback.onFailure(throwable);
                                    }
                                    Log.e(logTag, "onContentFailed: ", throwable);
                                }
                            }
                        });
            }
        }

        interface FetchCallback {
            void onSuccess(Map<String, List<TBPlacement>> results);

            void onFailure(Throwable throwable);
        }
    }

    interface ContentCallback {
        void onSuccess(Map<String, List<TBPlacement>> results);

        void onFailure(Throwable throwable);
    }
}
