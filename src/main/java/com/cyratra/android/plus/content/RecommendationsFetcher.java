/*
 * Builds one recommendations request that holds a placement request per given name, and sends it
 * through the shared API instance. The callback receives the whole response.
 */
package com.cyratra.android.plus.content;

import android.content.Context;

import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.notification.NotificationAnalyticsManager;
import com.cyratra.android.plus.notification.NotificationPreferences;

import java.util.List;

class RecommendationsFetcher {

    static void fetchRecommendations2(
            Context context,
            List<String> categories,
            int thumbnailCount,
            int thumbnailHeight,
            int thumbnailWidth,
            boolean bypassImageServer,
            TBRecommendationRequestCallback callback) {

        TBRecommendationsRequest recommendationsRequest = new TBRecommendationsRequest("http://example.com", "text");
        // Each placement request asks for thumbnailCount items at the given width and height.
        // ContentLoader passes 1, so three names give three one-item placement requests in a
        // single call.
        for (String placement : categories) {
            recommendationsRequest.addPlacementRequest(
                    new TBPlacementRequest(placement, thumbnailCount)
                            .setThumbnailSize(thumbnailWidth, thumbnailHeight)
                            .setAvailable(bypassImageServer)
            );
        }

        // An uninitialized API is only reported to analytics, asynchronously; the request is still
        // sent on the next line.
        if (!TaboolaApi.getInstance().isInitialized()) {
            NotificationAnalyticsManager analyticsManager =
                    new NotificationAnalyticsManager(context, new NotificationPreferences(context));
            analyticsManager.reportApiNotInitializedAsync("TBContentRemoteStorage: getNewContent: fetchRecommendations()");
        }

        TaboolaApi.getInstance().fetchRecommendations(recommendationsRequest, callback);
    }
}
