/*
 * Holds the parsed top-level configuration: a version string, a cache lifetime in milliseconds,
 * and the content, notification and home-screen sections, each mapped from its JSON key through
 * Gson's SerializedName. Gson fills a new instance made through the implicit no-argument
 * constructor. Keys absent from the JSON therefore leave the field initializers in place: an empty
 * version string and a one-day cache lifetime. The three section objects get no default and stay
 * null when their key is missing.
 */
package com.cyratra.android.plus;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.content.PlacementsConfig;
import com.cyratra.android.plus.homeScreenNews.HomeScreenConfig;
import com.cyratra.android.plus.notification.NotificationConfig;

public class SdkPlusConfig {
    @SerializedName("_configVersion")
    private String configVersion = "";

    @SerializedName("configCacheExpirationTimeMs")
    private long cacheExpirationTimeMs = 24 * 60 * 60 * 1000; // one day

    @SerializedName("contentConfig")
    private PlacementsConfig contentConfig;

    @SerializedName("notificationsConfig")
    private NotificationConfig notificationsConfig;

    @SerializedName("homeScreenConfig")
    private HomeScreenConfig homeScreenConfig;

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * The primitive field is boxed on return, so this never yields null even when the JSON omits
     * the key.
     */
    public Long getCacheExpirationTimeMs() {
        return cacheExpirationTimeMs;
    }

    /**
     * May be null if the fetched JSON had no contentConfig key, since the field has no default.
     */
    public PlacementsConfig getContentConfig() {
        return contentConfig;
    }

    public HomeScreenConfig getHomeScreenConfig() {
        return homeScreenConfig;
    }

    public NotificationConfig getNotificationsConfig() {
        return notificationsConfig;
    }

    /**
     * The text includes the cache lifetime and the content and notification sections only;
     * configVersion and homeScreenConfig are not printed.
     */
    @Override
    public String toString() {
        return "SdkPlusConfig{" +
                "configCacheExpirationTimeMs=" + cacheExpirationTimeMs +
                ", contentConfig=" + contentConfig +
                ", notificationConfig=" + notificationsConfig +
                '}';
    }
}
