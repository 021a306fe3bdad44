/*
 * Retrofit endpoint that POSTs one event, sending the key and the event as query parameters; the
 * leading slash resolves the path from the host root.
 */
package com.cyratra.android.plus.notification;

import retrofit2.Call;

interface AmplitudeApi {
    @retrofit2.http.POST("/httpapi")
    Call<Void> sendEvent(@retrofit2.http.Query("api_key") String apiKey,
                         @retrofit2.http.Query("event") String event);

}
