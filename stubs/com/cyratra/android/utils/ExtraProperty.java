package com.cyratra.android.utils;

/**
 * Stand-in for the content SDK's list of known extra properties (ad/recommendation service, not
 * served). Keys the app passes map to their constant; any other key is UNRECOGNIZABLE.
 */
public enum ExtraProperty {
    OVERRIDE_IMAGE_LOAD("overrideImageLoad"),
    ENABLE_HORIZONTAL_SCROLL_PROP("enableHorizontalScroll"),
    ENABLE_RAW_PROP_FULL("enableFullRawDataResponse"),
    ENABLE_RAW_DATA_PROP("enabledRawDataResponse"),
    ALLOW_NON_ORGANIC_OVERRIDE_PROP("allowNonOrganicClickOverride"),
    USE_HTTP_PROP("useHttp"),
    KEEP_DEPENDENCIES_PROP("keepDependencies"),
    SET_GUEH("setGueh"),
    FORCE_FIXED_HEIGHT("forceFixedHeight"),
    FEATURE_FORCE_CLICK_ON_APP("forceClickOnApp"),
    API_PARAMS("apiParams"),
    HOST_NAME("hostName"),
    UNRECOGNIZABLE("");

    private final String key;

    ExtraProperty(String key) {
        this.key = key;
    }

    public static ExtraProperty getExtraProperty(String key) {
        for (ExtraProperty property : values()) {
            if (property != UNRECOGNIZABLE && property.key.equals(key)) {
                return property;
            }
        }
        return UNRECOGNIZABLE;
    }
}
