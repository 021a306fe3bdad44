package com.cyratra.android.plus.notification.crashblock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the configuration of the SDK that determine blocking. For example, blocked devices and frequent crash blocking.
 */
public class NotificationBlockConfig {

    /**
     * Field initializers keep both members non-null when the JSON leaves them out.
     */
    @SerializedName("frequentCrashBlockConfig")
    private FrequentCrashBlockConfig frequentCrashBlockConfig = new FrequentCrashBlockConfig();

    @SerializedName("blockedDevices")
    private List<String> blockedDevices = new ArrayList<>();

    public FrequentCrashBlockConfig getFrequentCrashBlockConfig() {
        return frequentCrashBlockConfig;
    }

    public List<String> getBlockedDevices() {
        return blockedDevices;
    }
}
