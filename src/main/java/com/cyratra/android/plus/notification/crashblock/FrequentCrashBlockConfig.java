/*
 * Holds the crash-blocking settings that Gson reads from JSON. The field initialisers remain as
 * defaults when a key is absent: blocking is enabled, more than 5 crashes within 86,400,000 ms (24
 * hours) trigger it, and each block lasts 259,200,000 ms (72 hours).
 */
package com.cyratra.android.plus.notification.crashblock;

import com.google.gson.annotations.SerializedName;

public class FrequentCrashBlockConfig {

    @SerializedName("isFrequentCrashBlockEnabled")
    private boolean frequentCrashBlockEnabled = true;

    @SerializedName("exceptionCountThreshold")
    private long exceptionCountThreshold = 5;

    @SerializedName("exceptionCountPeriodMs")
    private long exceptionCountPeriodMs = 86400000;

    @SerializedName("killTimeMs")
    private long killTimeMs = 259200000;

    public boolean isFrequentCrashBlockEnabled() {
        return frequentCrashBlockEnabled;
    }

    public long getExceptionCountThreshold() {
        return exceptionCountThreshold;
    }

    public long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    public long getKillTimeMs() {
        return killTimeMs;
    }
}
