package com.cyratra.android.plus.notification;

import retrofit2.Call;

interface CdnApi {
    /**
     * The relative path has no leading slash, so Retrofit resolves it against the base URL.
     */
    @retrofit2.b.f(a = "libtrc/tr5")
    Call<Void> sendTrackingData(@retrofit2.b.t(a = "data") String TrackingData);

}
