/*
 * Gson-mapped configuration for content fetching: report frequencies, API settings, and a list of
 * mappings from a placement name to per-category placement names. getCategorizedPlacementName
 * resolves a placement and a category to the placement name to request. When either lookup fails,
 * it logs an error and returns an empty string, which ContentLoader treats as a category to skip.
 */
package com.cyratra.android.plus.content;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacementsConfig {

    private static final String LOG_TAG = PlacementsConfig.class.getSimpleName();
    /**
     * Both frequencies default to 1.0 and keep that value when the JSON omits them, since Gson
     * builds the object through the no-argument constructor that runs the field initializers.
     */
    @SerializedName("kibanaReportFrequency")
    private float kibanaReportFrequency = 1.0f;
    @SerializedName("amplitudeReportFrequency")
    private float amplitudeReportFrequency = 1.0f;
    @SerializedName("taboolaApiConfig")
    private ApiConfig apiConfig;
    /**
     * Defaults to an empty list, so when the key is absent, lookups find nothing rather than fail.
     */
    @SerializedName("placementsMappings")
    private List<PlacementMapping> placementMappings = new ArrayList<>();

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public float getKibanaReportFrequency() {
        return kibanaReportFrequency;
    }

    public float getAmplitudeReportFrequency() {
        return amplitudeReportFrequency;
    }

    public PlacementMapping getPlacementMapping(String placementName) {
        // Placement names match ignoring case, and the first match in list order wins. A null
        // result means there is no mapping.
        for (PlacementMapping pm : placementMappings) {
            if (pm.getPlacementName().equalsIgnoreCase(placementName)) {
                return pm;
            }
        }
        return null;
    }

    public String getCategorizedPlacementName(String placementName, String category) {
        String categorizedPlacementName;

        PlacementMapping placementMapping = getPlacementMapping(placementName);
        if (placementMapping != null) {
            // The category lookup is an exact, case-sensitive map get, unlike the placement name
            // match above.
            categorizedPlacementName = placementMapping.getCategoryToPlacement().get(category);
            if (categorizedPlacementName == null) {
                categorizedPlacementName = "";
                Log.e(LOG_TAG, "getCategorizedPlacementName: haven't found categorized placement name for " + category);
            }
        } else {
            categorizedPlacementName = "";
            Log.e(LOG_TAG, "getCategorizedPlacementName: haven't found categories mappings for " + placementName);
        }

        return categorizedPlacementName;
    }

    public static class PlacementMapping {
        @SerializedName("placementName")
        private String placementName;
        @SerializedName("categoryToPlacement")
        private Map<String, String> categoryToPlacement;

        public String getPlacementName() {
            return placementName;
        }

        public Map<String, String> getCategoryToPlacement() {
            return categoryToPlacement;
        }
    }

    public static class ApiConfig {
        @SerializedName("apiKey")
        private String apiKey;
        @SerializedName("taboolaApiExtraProperties")
        private HashMap<String, String> apiExtraProperties;

        public String getApiKey() {
            return apiKey;
        }

        public HashMap<String, String> getApiExtraProperties() {
            return apiExtraProperties;
        }
    }
}
