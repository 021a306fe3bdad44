package com.cyratra.android.api;

/** Stand-in for the content SDK's fetch callback (ad/recommendation service, not served). */
public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable throwable);
}
