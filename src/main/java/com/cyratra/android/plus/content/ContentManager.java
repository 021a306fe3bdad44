/*
 * Public entry point for fetching content. Each call builds a new ContentLoader with the given
 * config, so no results carry over between calls, and passes every parameter on unchanged. The
 * per-name placement lists are flattened into one list for PlacementsCallback. Failures pass
 * straight through, including the case where no category maps to a placement.
 */
package com.cyratra.android.plus.content;

import android.content.Context;

import com.cyratra.android.api.TBPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentManager {
    private static final String logTag = ContentManager.class.getSimpleName();
    private Context context;

    public ContentManager(Context context) {
        this.context = context;
    }

    public void fetchContent(
            PlacementsConfig config,
            final String placement,
            List<String> userCategories,
            int itemCount,
            int thumbnailWidth,
            int thumbnailHeight,
            boolean bypassImageServer,
            final PlacementsCallback callback) {

        new ContentLoader(context,
                config)
                .fetchContent(placement,
                        userCategories,
                        itemCount,
                        thumbnailWidth,
                        thumbnailHeight,
                        bypassImageServer,
                        new ContentLoader.ContentCallback() {
                            @Override
                            public void onSuccess(Map<String, List<TBPlacement>> results) {
                                // Placements follow the map's iteration order, which a HashMap
                                // does not fix, while each name's own items stay together. For
                                // {"a": [x, y], "b": [z]}, the list holds x and y next to each
                                // other, and z either before or after them.
                                List<TBPlacement> flatPlacements = new ArrayList<>();
                                for (Map.Entry<String, List<TBPlacement>> entry : results.entrySet()) {
                                    flatPlacements.addAll(entry.getValue());
                                }
                                callback.onSuccess(flatPlacements);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                callback.onFailure(throwable);
                            }
                        });
    }

    public interface PlacementsCallback {
        void onSuccess(List<TBPlacement> placementList);

        void onFailure(Throwable throwable);
    }
}
