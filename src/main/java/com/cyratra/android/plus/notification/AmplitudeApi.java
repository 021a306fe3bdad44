package com.cyratra.android.plus.notification;

import retrofit2.Call;

interface AmplitudeApi {
    /**
     * Sends the key and the event as query parameters on a POST to /httpapi, not in a body.
     */
    @retrofit2.b.o(a = "/httpapi")
    Call<Void> sendEvent(@retrofit2.b.t(a = "api_key") String apiKey,
                         @retrofit2.b.t(a = "event") String event);

}
