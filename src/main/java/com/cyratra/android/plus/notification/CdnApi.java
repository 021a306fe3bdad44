/*
 * Retrofit GET that sends tracking data as one query parameter, with a path relative to the base
 * URL.
 */
package com.cyratra.android.plus.notification;

import retrofit2.Call;

interface CdnApi {
    @retrofit2.http.GET("libtrc/tr5")
    Call<Void> sendTrackingData(@retrofit2.http.Query("data") String TrackingData);

}
