package com.cyratra.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the content SDK's fetch response (ad/recommendation service, not served). */
public class TBRecommendationsResponse {
    private final Map<String, TBPlacement> placementsMap = new LinkedHashMap<>();

    public Map<String, TBPlacement> getPlacementsMap() {
        return placementsMap;
    }
}
