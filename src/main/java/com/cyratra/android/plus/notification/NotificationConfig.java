/*
 * Holds notification settings read from JSON by Gson, where each field's initializer supplies the
 * value used when its key is absent, since the implicit no-arg constructor runs first. Nested
 * types group layout choices, per-layout options and engagement groups for smart frequency.
 * Getters hand back the stored objects and lists themselves, so a caller that changes them changes
 * this config. Only EngagementGroup has setters, and they return the group for chaining.
 */
package com.cyratra.android.plus.notification;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.notification.crashblock.NotificationBlockConfig;
import com.cyratra.android.plus.shared.AllowedTimeWindows;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification configuration, mapped from JSON by Gson.
 *
 */
public class NotificationConfig {
    private static final String logTag = NotificationConfig.class.getSimpleName();

    /**
     * Off unless the JSON sets it to true.
     */
    @SerializedName("isNotificationsEnabled")
    private boolean notificationsEnabled = false;

    @SerializedName("itemsBatchSize")
    private int itemsBatchSize = 1;

    /**
     * 1000 * 60 * 15 = 900,000 ms; stored as an int, so the largest value JSON can give is
     * 2,147,483,647 ms, about 24.8 days.
     */
    @SerializedName("refreshIntervalMs")
    private int refreshIntervalMs = 1000 * 60 * 15;//15 mins

    /**
     * 1000 * 60 * 1 = 60,000 ms, used when the JSON omits this key.
     */
    @SerializedName("switchContentIntervalMs")
    private int switchContentIntervalMs = 1000 * 60 * 1;// 1 mins

    /**
     * Stays -1 when the key is absent; each engagement group has the same default.
     */
    @SerializedName("maxTriggerCountPerDay")
    private int maxTriggerCountPerDay = -1;

    /**
     * Zero when absent; unlike the engagement-group field with the same JSON name, this one is an
     * int.
     */
    @SerializedName("minTriggerIntervalMs")
    private int minTriggerIntervalMs = 0;

    /**
     * A boxed Boolean, so three states remain: true, false, or null when the JSON does not give
     * it.
     */
    @SerializedName("isOnlyWifiMode")
    private Boolean onlyWifiMode = null;

    /**
     * Empty string rather than null when absent, though an explicit JSON null still sets it to
     * null.
     */
    @SerializedName("placementName")
    private String placementName = "";

    @SerializedName("applicationName")
    private String applicationName = "";

    @SerializedName("configVariant")
    private String configVariant = "";

    @SerializedName("nonClickableUrlMarker")
    private String nonClickableUrlMarker = "";

    /**
     * Object fields start as fresh instances, so a missing key yields defaults rather than null;
     * an explicit JSON null replaces them with null.
     */
    @SerializedName("layoutConfig")
    private LayoutConfig layoutConfig = new LayoutConfig();

    @SerializedName("notificationCategories")
    private List<String> notificationCategories = new ArrayList<>();

    @SerializedName("killSwitchConfig")
    private NotificationBlockConfig killSwitchConfig = new NotificationBlockConfig();

    @SerializedName("smartNotificationFrequency")
    private SmartNotificationFrequency smartNotificationFrequency = new SmartNotificationFrequency();

    @SerializedName("allowedTimeWindows")
    private List<AllowedTimeWindows> allowedTimeWindows = new ArrayList<>();

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    String getPlacementName() {
        return placementName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Returned as given; nothing here rejects 0 or negative sizes.
     */
    int getItemsBatchSize() {
        return itemsBatchSize;
    }

    int getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    int getSwitchContentIntervalMs() {
        return switchContentIntervalMs;
    }

    public int getMaxTriggerCountPerDay() {
        return maxTriggerCountPerDay;
    }

    public int getMinTriggerIntervalMs() {
        return minTriggerIntervalMs;
    }

    /**
     * May return null, so check before unboxing to boolean.
     */
    public Boolean isOnlyWifiMode() {
        return onlyWifiMode;
    }

    public String getConfigVariant() {
        return configVariant;
    }

    public String getNonClickableUrlMarker() {
        return nonClickableUrlMarker;
    }

    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    public List<String> getNotificationCategories() {
        return notificationCategories;
    }

    public NotificationBlockConfig getKillSwitchConfig() {
        return killSwitchConfig;
    }

    public List<AllowedTimeWindows> getAllowedTimeWindows() {
        return allowedTimeWindows;
    }

    public SmartNotificationFrequency getSmartNotificationFrequency() {
        return smartNotificationFrequency;
    }

    /**
     * Names the preferred collapsed and expanded layouts and whether time and description are
     * hidden; the default collapsed name equals the JSON key of one entry in
     * LayoutSpecificConfigs.
     */
    static class LayoutConfig {

        @SerializedName("preferredCollapsedLayout")
        private String preferredCollapsedLayout = "layout_collapsed_single_default";

        @SerializedName("preferredExpandedLayout")
        private String preferredExpandedLayout = "layout_expanded_single_default";

        @SerializedName("shouldHideTime")
        private boolean hideTime = false;

        @SerializedName("shouldHideDescription")
        private boolean hideDescription = false;

        @SerializedName("layoutSpecificConfigs")
        private LayoutSpecificConfigs layoutSpecificConfigs = new LayoutSpecificConfigs();

        public String getPreferredCollapsedLayout() {
            return preferredCollapsedLayout;
        }

        public String getPreferredExpandedLayout() {
            return preferredExpandedLayout;
        }

        public boolean isHideTime() {
            return hideTime;
        }

        public boolean isHideDescription() {
            return hideDescription;
        }

        public LayoutSpecificConfigs getLayoutSpecificConfigs() {
            return layoutSpecificConfigs;
        }
    }

    /**
     * Keeps one option object per layout, keyed in JSON by layout name, so a layout the JSON does
     * not mention keeps its default options.
     */
    static class LayoutSpecificConfigs {

        @SerializedName("layout_collapsed_single_default")
        private CollapsedSingleDefaultConfig collapsedSingleDefault = new CollapsedSingleDefaultConfig();

        @SerializedName("layout_collapsed_single_item_v1")
        private ActionNextConfig collapsedSingleItemV1 = new ActionNextConfig();

        @SerializedName("layout_collapsed_single_item_v2")
        private ActionButtonConfig collapsedSingleItemV2 = new ActionButtonConfig();


        public CollapsedSingleDefaultConfig getCollapsedSingleDefault() {
            return collapsedSingleDefault;
        }

        public ActionNextConfig getCollapsedSingleItemV1() {
            return collapsedSingleItemV1;
        }

        public ActionButtonConfig getCollapsedSingleItemV2() {
            return collapsedSingleItemV2;
        }

        /**
         * The only option for the default collapsed layout; false unless the JSON sets it.
         */
        static class CollapsedSingleDefaultConfig {
            @SerializedName("shouldImagePlacedRight")
            private boolean imagePlacedRight = false;

            public boolean isImagePlacedRight() {
                return imagePlacedRight;
            }

        }

        /**
         * Text and icon URL for the next action, each with a built-in default that an explicit
         * JSON null would replace with null.
         */
        static class ActionNextConfig {
            @SerializedName("actionNextText")
            private String actionNextText = "Change";

            @SerializedName("actionNextIconUrl")
            private String actionNextIconUrl = "https://assets.vendor.example/plus/res/change_icon.png";

            public String getActionNextText() {
                return actionNextText;
            }

            public String getActionNextIconUrl() {
                return actionNextIconUrl;
            }
        }

        /**
         * Button options: not transparent by default, with a default label.
         */
        static class ActionButtonConfig {
            @SerializedName("shouldActionButtonBeTransparent")
            private boolean transparent = false;

            @SerializedName("ctaButtonText")
            private String ctaButtonText = "Open";

            public boolean isTransparent() {
                return transparent;
            }

            public String getCtaButtonText() {
                return ctaButtonText;
            }
        }

    }

    /**
     * Wraps the list of engagement groups, which is empty when the JSON has none.
     */
    static class SmartNotificationFrequency {
        @SerializedName("engagementGroups")
        private List<EngagementGroup> engagementGroups = new ArrayList<>();

        List<EngagementGroup> getEngagementGroups() {
            return engagementGroups;
        }

        /**
         * One group's trigger limits, time windows, engaged and dismissed limits, and its
         * upgradeTo and downgradeTo strings; the int limits default to -1 and the interval to 0.
         */
        public static class EngagementGroup {
            @SerializedName("groupName")
            private String groupName = "";

            /**
             * A long here, while the top-level field with the same JSON name is an int, so a group
             * can hold intervals past about 24.8 days.
             */
            @SerializedName("minTriggerIntervalMs")
            private long minTriggerIntervalMs = 0;

            @SerializedName("maxTriggerCountPerDay")
            private int maxTriggerCountPerDay = -1;

            @SerializedName("allowedTimeWindows")
            private List<AllowedTimeWindows> allowedTimeWindows = new ArrayList<>();

            @SerializedName("engagedNotificationLimit")
            private int engagedNotificationLimit = -1;

            @SerializedName("dismissedNotificationLimit")
            private int dismissedNotificationLimit = -1;

            @SerializedName("upgradeTo")
            private String upgradeTo = "";

            @SerializedName("downgradeTo")
            private String downgradeTo = "";

            /**
             * Empty string when the JSON omits the name.
             */
            String getGroupName() {
                return groupName;
            }

            public int getEngagedNotificationLimit() {
                return engagedNotificationLimit;
            }

            public int getDismissedNotificationLimit() {
                return dismissedNotificationLimit;
            }

            long getMinTriggerIntervalMs() {
                return minTriggerIntervalMs;
            }

            int getMaxTriggerCountPerDay() {
                return maxTriggerCountPerDay;
            }

            public String getUpgradeTo() {
                return upgradeTo;
            }

            public String getDowngradeTo() {
                return downgradeTo;
            }

            List<AllowedTimeWindows> getAllowedTimeWindows() {
                return allowedTimeWindows;
            }

            /**
             * Each setter returns this, so a group can be set up in one chain, e.g. new
             * EngagementGroup().setGroupName(name).setMaxTriggerCountPerDay(3).
             */
            public EngagementGroup setGroupName(String groupName) {
                this.groupName = groupName;
                return this;
            }

            public EngagementGroup setMinTriggerIntervalMs(long minTriggerIntervalMs) {
                this.minTriggerIntervalMs = minTriggerIntervalMs;
                return this;
            }

            public EngagementGroup setMaxTriggerCountPerDay(int maxTriggerCountPerDay) {
                this.maxTriggerCountPerDay = maxTriggerCountPerDay;
                return this;
            }

            /**
             * Stores the given list itself; passing null makes getAllowedTimeWindows return null.
             */
            public EngagementGroup setAllowedTimeWindows(List<AllowedTimeWindows> allowedTimeWindows) {
                this.allowedTimeWindows = allowedTimeWindows;
                return this;
            }
        }
    }
}
