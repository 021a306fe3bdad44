// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by Maven
// Central): each event is written to the Android log under the tag "FirebaseAnalytics" with its
// name and parameters instead of being sent to the Firebase service.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs e.g. "menu_share {cid=1, country=US}"; parameters sorted by key. */
    public void logEvent(String name, Bundle params) {
        // Event names go unchecked here, while Firebase drops events with invalid names.
        StringBuilder sb = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }
}
