/*
 * Holds the home-screen feature settings that Gson fills from JSON, with each field mapped by its
 * @SerializedName key and read back only through getters. Gson uses the implicit no-argument
 * constructor, so keys missing from the JSON leave the strings empty, the list empty and the
 * numbers zero or false. HsnRefreshJob and HsnRetryReceiver read the intervals and daily count
 * from it to decide whether to trigger.
 */
package com.cyratra.android.plus.homeScreenNews;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.shared.AllowedTimeWindows;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenConfig {
    public static final String HOME_SCREEN_CONFIG = "homeScreenConfig";

    public static final String IS_HOME_SCREEN_FEATURE_ENABLED = "isHomeScreenFeatureEnabled";
    public static final String PLACEMENT_TO_OPEN = "placementToOpen";
    public static final String HOME_SCREEN_TRIGGER_PER_DAY = "maxTriggerCountPerDay";
    public static final String HOME_SCREEN_REFRESH_INTERVAL_MS = "refreshIntervalMs";
    public static final String HOME_SCREEN_TRIGGER_INTERVAL_MS = "minTriggerIntervalMs";
    public static final String HOME_SCREEN_ALLOWED_TIME_WINDOWS = "allowedTimeWindows";
    /**
     * This is the only private key, so code outside this class cannot reference it.
     */
    private static final String URL_TO_OPEN = "urlToOpen";



    @SerializedName(PLACEMENT_TO_OPEN)
    private String placementToOpen = "";
    @SerializedName(URL_TO_OPEN)
    private String urlToOpen = "";
    @SerializedName(IS_HOME_SCREEN_FEATURE_ENABLED)
    private boolean isHomeScreenFeatureEnabled;
    @SerializedName(HOME_SCREEN_TRIGGER_INTERVAL_MS)
    private long homeScreenTriggerIntervalMs;
    @SerializedName(HOME_SCREEN_REFRESH_INTERVAL_MS)
    private long homeScreenRefreshIntervalMs;
    @SerializedName(HOME_SCREEN_TRIGGER_PER_DAY)
    private int maxTriggerCountPerDay;
    @SerializedName(HOME_SCREEN_ALLOWED_TIME_WINDOWS)
    private List<AllowedTimeWindows> allowedIntervals = new ArrayList<>();


    public long getHomeScreenRefreshIntervalMs() {
        return homeScreenRefreshIntervalMs;
    }

    public int getMaxTriggerCountPerDay() {
        return maxTriggerCountPerDay;
    }

    public String getPlacementToOpen() {
        return placementToOpen;
    }

    public String getUrlToOpen() {
        return urlToOpen;
    }

    public boolean isHomeScreenFeatureEnabled() {
        return isHomeScreenFeatureEnabled;
    }

    public List<AllowedTimeWindows> getAllowedIntervals() {
        // Returns the stored list itself, so callers that change it change this config.
        return allowedIntervals;
    }

    public long getHomeScreenTriggerIntervalMs() {
        return homeScreenTriggerIntervalMs;
    }
}
