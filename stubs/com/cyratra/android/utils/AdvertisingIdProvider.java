package com.cyratra.android.utils;

import android.content.Context;

/**
 * Stand-in for the content SDK's advertising-id lookup (ad/recommendation service, not served).
 * There is no advertising-id service here, so the id is known to be absent: "" (null would mean
 * "not known yet"), and a request reports it unavailable.
 */
public class AdvertisingIdProvider {
    public interface Listener {
        void onIdResolved(String advertisingId);

        void onIdUnavailable();
    }

    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static void requestAdvertisingId(Context context, Listener listener) {
        listener.onIdUnavailable();
    }
}
