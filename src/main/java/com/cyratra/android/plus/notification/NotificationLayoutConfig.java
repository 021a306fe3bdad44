/*
 * Resolves a collapsed and an expanded layout enum from the names in a
 * NotificationConfig.LayoutConfig, falling back to the single default layouts, and keeps the
 * LayoutConfig to answer time, description and layout-specific questions. create is the only way
 * to build one, and the fields never change afterwards; the enums carry each layout's
 * configuration name and how many placements it can show.
 */
package com.cyratra.android.plus.notification;

/**
 * The layouts one render uses, chosen from the configured preferred layout names. A multiple
 * thumbnails layout needs at least two placements; with fewer, the single default layout is used.
 */
class NotificationLayoutConfig {

    enum CollapsedLayout {
        SingleDefault("layout_collapsed_single_default", 1),
        SingleItemV1("layout_collapsed_single_item_v1", 1),
        SingleItemV2("layout_collapsed_single_item_v2", 1),
        SingleTestInvalid("layout_collapsed_single_test_invalid", 1),
        MultipleThumbnails("layout_collapsed_multiple_thumbnails", 3);

        /**
         * Compared, ignoring case, with the preferred layout name from the configuration.
         */
        private final String configName;
        private final int maxNumberOfItems;

        CollapsedLayout(String configName, int maxNumberOfItems) {
            this.configName = configName;
            this.maxNumberOfItems = maxNumberOfItems;
        }

        int getMaxNumberOfItems() {
            return maxNumberOfItems;
        }
    }

    enum ExpandedLayout {
        SingleDefault("layout_expanded_single_default", 1),
        MultipleThumbnails("layout_expanded_multiple_thumbnails", 6);

        private final String configName;
        private final int maxNumberOfItems;

        ExpandedLayout(String configName, int maxNumberOfItems) {
            this.configName = configName;
            this.maxNumberOfItems = maxNumberOfItems;
        }

        int getMaxNumberOfItems() {
            return maxNumberOfItems;
        }
    }

    private final CollapsedLayout collapsedLayout;
    private final ExpandedLayout expandedLayout;
    private final NotificationConfig.LayoutConfig layoutConfig;

    private NotificationLayoutConfig(CollapsedLayout collapsedLayout, ExpandedLayout expandedLayout,
                                     NotificationConfig.LayoutConfig layoutConfig) {
        this.collapsedLayout = collapsedLayout;
        this.expandedLayout = expandedLayout;
        this.layoutConfig = layoutConfig;
    }

    static NotificationLayoutConfig create(NotificationConfig.LayoutConfig layoutConfig, int placementCount) {
        CollapsedLayout collapsed = CollapsedLayout.SingleDefault;
        // The names are distinct, so at most one constant matches; a null or unknown preferred
        // name matches none and leaves SingleDefault.
        for (CollapsedLayout layout : CollapsedLayout.values()) {
            if (layout.configName.equalsIgnoreCase(layoutConfig.getPreferredCollapsedLayout())) {
                collapsed = layout;
            }
        }
        ExpandedLayout expanded = ExpandedLayout.SingleDefault;
        for (ExpandedLayout layout : ExpandedLayout.values()) {
            if (layout.configName.equalsIgnoreCase(layoutConfig.getPreferredExpandedLayout())) {
                expanded = layout;
            }
        }
        // With one placement or none, multiple-thumbnail layouts are dropped: a preferred
        // collapsed MultipleThumbnails becomes SingleDefault while SingleItemV1 or SingleItemV2
        // stay, and the expanded layout is set to SingleDefault, its only other choice being
        // MultipleThumbnails.
        if (placementCount < 2) {
            if (collapsed == CollapsedLayout.MultipleThumbnails) {
                collapsed = CollapsedLayout.SingleDefault;
            }
            expanded = ExpandedLayout.SingleDefault;
        }
        return new NotificationLayoutConfig(collapsed, expanded, layoutConfig);
    }

    CollapsedLayout getCollapsedLayout() {
        return collapsedLayout;
    }

    ExpandedLayout getExpandedLayout() {
        return expandedLayout;
    }

    /**
     * The most placements one render can show: the larger of the two layouts' limits.
     */
    int getMaxItemCount() {
        // Collapsed SingleItemV1 with expanded MultipleThumbnails gives max(1, 6) = 6; both
        // multiple-thumbnail layouts also give 6; after the fewer-than-two fallback the result is
        // 1.
        return Math.max(collapsedLayout.getMaxNumberOfItems(), expandedLayout.getMaxNumberOfItems());
    }

    /**
     * Auto-dismissing renders hide the item's time.
     */
    boolean isAutoDismiss() {
        return layoutConfig.isHideTime();
    }

    /**
     * A footer replaces the description.
     */
    boolean hasFooter() {
        return layoutConfig.isHideDescription();
    }

    NotificationConfig.LayoutSpecificConfigs getLayoutSettings() {
        return layoutConfig.getLayoutSpecificConfigs();
    }
}
