package com.cyratra.android.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the content SDK's recommendations request (ad/recommendation service, not served). */
public class TBRecommendationsRequest {
    final String sourceUrl;
    final String sourceType;
    final List<TBPlacementRequest> placementRequests = new ArrayList<>();

    public TBRecommendationsRequest(String sourceUrl, String sourceType) {
        this.sourceUrl = sourceUrl;
        this.sourceType = sourceType;
    }

    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest request) {
        placementRequests.add(request);
        return this;
    }
}
