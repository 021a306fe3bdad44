/*
 * Holds a configuration read with Gson: a cache expiry time and a map of publisher language
 * entries, each exposed by a getter.
 */
package com.cyratra.android.plus.content;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LanguagesConfig {

    /**
     * Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. Gson builds the object
     * through its no-argument constructor, so this default stays when the JSON has no such key.
     */
    @SerializedName("configCacheExpirationTimeMs")
    private long configCacheExpirationTimeMs = 24 * 60 * 60 * 1000;

    public long getConfigCacheExpirationTimeMs() {
        return configCacheExpirationTimeMs;
    }

    @SerializedName("languages")
    private PublisherLanguages languages;

    public PublisherLanguages getLanguages() {
        return languages;
    }

    @Override
    public String toString() {
        return "LanguagesConfig{" +
                "configCacheExpirationTimeMs=" + configCacheExpirationTimeMs +
                ", languages=" + languages +
                '}';
    }

    public class PublisherLanguages {
        @SerializedName("publisher")
        private Map<String, String> publisher;

        public Map<String, String> getPublisher() {
            return publisher;
        }
    }
}
