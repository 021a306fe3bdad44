/*
 * Carries display, event and error values in one object built through NotificationSettingsBuilder.
 * The builder requires a source id and an enabled flag, and each optional value starts at a marker
 * for unset: -1 for numbers, null for objects and boxed flags, false for primitive booleans. build
 * copies the builder's current values into a new object, which has no setters.
 */
package com.cyratra.android.plus.notification;

import com.cyratra.android.api.TBPlacement;

/**
 * A class that contains notification settings information.
 */
class NotificationSettings {
    private String sourceId;
    private TBPlacement placement;
    /**
     * -1 when the builder never set it, so 0 is a real priority distinct from unset.
     */
    private int priority;
    private String channelId;
    private boolean enabled;
    private String body;
    private boolean sound;
    private String tag;
    private String category;
    private String largeIconUrl;
    private String actionUrl;
    /**
     * Boxed: null means never set, while setAutoCancel always stores true or false.
     */
    private Boolean autoCancel;
    /**
     * Same three states as autoCancel: null until setShowBadge is called.
     */
    private Boolean showBadge;
    private int maxDisplayCount;
    /**
     * -1 when unset, so a delay of 0 is a real value distinct from no delay given.
     */
    private long delayMs;
    private String deepLinkUrl;
    private String payload;
    private String extraData;
    private String errorDetails;
    /**
     * -1 marks unset, so a response with zero items is still told apart from no count.
     */
    private int responseItemCount;
    /**
     * Null until the matching setter runs, so getIsDeviceLocked and getIsBlocked can tell unset
     * from false.
     */
    private Boolean isDeviceLocked;
    private Boolean isBlocked;
    /**
     * Primitive, so unlike the boxed flags it reads false both when unset and when set false.
     */
    private boolean clickIgnored;
    private String summaryPlacementName;
    private String imageUrl;
    /**
     * Layout and engagement group names are plain strings, null when unset.
     */
    private String collapsedNotificationLayout;
    private String expandedNotificationLayout;
    private String newEngagementGroupName;
    private String previousEngagementGroupName;
    /**
     * Message and stack trace are kept as strings, so the built object holds no Throwable.
     */
    private String exceptionMessage;
    /**
     * Both this and exceptionCountPeriodMs are -1 when unset, so 0 exceptions is told apart from
     * no count given.
     */
    private int exceptionCount;
    private long exceptionCountPeriodMs;
    private String exceptionStackTrace;

    /**
     * Copies every builder field one by one; a field added to both classes must also be copied
     * here, or the built object keeps Java's default of null, 0 or false.
     */
    private NotificationSettings(NotificationSettingsBuilder notificationSettingsBuilder) {
        this.sourceId = notificationSettingsBuilder.sourceId;
        // The placement reference is shared with the builder, not copied.
        this.placement = notificationSettingsBuilder.placement;
        this.priority = notificationSettingsBuilder.priority;
        this.channelId = notificationSettingsBuilder.channelId;
        this.enabled = notificationSettingsBuilder.enabled;
        this.body = notificationSettingsBuilder.body;
        this.sound = notificationSettingsBuilder.sound;
        this.tag = notificationSettingsBuilder.tag;
        this.category = notificationSettingsBuilder.category;
        this.autoCancel = notificationSettingsBuilder.autoCancel;
        this.largeIconUrl = notificationSettingsBuilder.largeIconUrl;
        this.showBadge = notificationSettingsBuilder.showBadge;
        this.actionUrl = notificationSettingsBuilder.actionUrl;
        this.maxDisplayCount = notificationSettingsBuilder.maxDisplayCount;
        this.delayMs = notificationSettingsBuilder.delayMs;
        this.deepLinkUrl = notificationSettingsBuilder.deepLinkUrl;
        this.extraData = notificationSettingsBuilder.extraData;
        this.payload = notificationSettingsBuilder.payload;
        this.errorDetails = notificationSettingsBuilder.errorDetails;
        this.responseItemCount = notificationSettingsBuilder.responseItemCount;
        this.isDeviceLocked = notificationSettingsBuilder.isDeviceLocked;
        this.isBlocked = notificationSettingsBuilder.isBlocked;
        this.clickIgnored = notificationSettingsBuilder.clickIgnored;
        this.summaryPlacementName = notificationSettingsBuilder.summaryPlacementName;
        this.imageUrl = notificationSettingsBuilder.imageUrl;
        this.collapsedNotificationLayout = notificationSettingsBuilder.collapsedNotificationLayout;
        this.expandedNotificationLayout = notificationSettingsBuilder.expandedNotificationLayout;
        this.newEngagementGroupName = notificationSettingsBuilder.newEngagementGroupName;
        this.previousEngagementGroupName = notificationSettingsBuilder.previousEngagementGroupName;
        this.exceptionMessage = notificationSettingsBuilder.exceptionMessage;
        this.exceptionCount = notificationSettingsBuilder.exceptionCount;
        this.exceptionCountPeriodMs = notificationSettingsBuilder.exceptionCountPeriodMs;
        this.exceptionStackTrace = notificationSettingsBuilder.exceptionStackTrace;
    }

    /**
     * Returns the value given as the builder's first constructor argument.
     */
    public String getSourceId() {
        return sourceId;
    }

    public TBPlacement getPlacement() {
        return placement;
    }

    public int getPriority() {
        return priority;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBody() {
        return body;
    }

    public boolean isSound() {
        return sound;
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    /**
     * May return null, so check before unboxing to boolean.
     */
    public Boolean isAutoCancel() {
        return autoCancel;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public Boolean isShowBadge() {
        return showBadge;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Returns -1 when setMaxDisplayCount was never called.
     */
    public int getMaxDisplayCount() {
        return maxDisplayCount;
    }

    /**
     * Returns -1 when no delay was set, distinct from a delay of 0.
     */
    public long getDelayMs() {
        return delayMs;
    }

    public String getPayload() {
        return payload;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * The analytics event name, given to the builder as the source id.
     */
    public String getEventName() {
        return sourceId;
    }

    /**
     * Whether this event may start an analytics session, given to the builder as the enabled flag.
     */
    public boolean isSessionStartEvent() {
        return enabled;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * -1 unless set; 0 is a real count.
     */
    public int getResponseItemCount() {
        return responseItemCount;
    }

    /**
     * Returns null when setDeviceLocked was never called.
     */
    public Boolean getIsDeviceLocked() {
        return isDeviceLocked;
    }

    /**
     * Returns null when setBlocked was never called.
     */
    public Boolean getIsBlocked() {
        return isBlocked;
    }

    /**
     * False both when unset and when set false; there is no null state here.
     */
    public boolean isClickIgnored() {
        return clickIgnored;
    }

    public String getSummaryPlacementName() {
        return summaryPlacementName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCollapsedNotificationLayout() {
        return collapsedNotificationLayout;
    }

    public String getExpandedNotificationLayout() {
        return expandedNotificationLayout;
    }

    public String getNewEngagementGroupName() {
        return newEngagementGroupName;
    }

    public String getPreviousEngagementGroupName() {
        return previousEngagementGroupName;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * -1 unless setExceptionCount was called.
     */
    public int getExceptionCount() {
        return exceptionCount;
    }

    /**
     * -1 unless a period was set.
     */
    public long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    /**
     * Collects values one at a time; each setter returns the builder so calls chain, and the
     * builder can be reused, since build copies the values at the moment it is called and later
     * setter calls do not change objects already built.
     */
    public static class NotificationSettingsBuilder {
        /**
         * The only final field, fixed by the constructor; no setter exists for it.
         */
        private final String sourceId;

        // optional
        private TBPlacement placement = null;
        /**
         * -1 marks unset for this and the other int and long fields below.
         */
        private int priority = -1;
        private String channelId = null;
        /**
         * Not final, but set only by the constructor; no setter changes it.
         */
        private boolean enabled;
        private String body = null;
        private boolean sound = false;
        private String tag = null;
        private String category = null;
        /**
         * Boxed and null by default; the setters take a primitive boolean, so once called the
         * value is never null again.
         */
        private Boolean autoCancel = null;
        private Boolean showBadge = null;
        private String largeIconUrl = null;
        private String actionUrl = null;
        private int maxDisplayCount = -1;
        private long delayMs = -1;
        private String deepLinkUrl = null;
        private String payload = null;
        private String extraData = null;
        private String errorDetails = null;
        private int responseItemCount = -1;
        /**
         * Null until setDeviceLocked or setBlocked stores a boxed value.
         */
        private Boolean isDeviceLocked = null;
        private Boolean isBlocked = null;
        private boolean clickIgnored = false;
        private String summaryPlacementName = null;
        private String imageUrl = null;
        private String collapsedNotificationLayout = null;
        private String expandedNotificationLayout = null;
        private String newEngagementGroupName = null;
        private String previousEngagementGroupName = null;
        private String exceptionMessage = null;
        private int exceptionCount = -1;
        private long exceptionCountPeriodMs = -1;
        private String exceptionStackTrace = null;


        /**
         * Both arguments are required; a null sourceId is stored as given, with no check.
         */
        public NotificationSettingsBuilder(String sourceId,  boolean enabled) {
            this.sourceId = sourceId;
            this.enabled = enabled;
        }

        /**
         * Stores the reference, so the same TBPlacement object ends up in every settings object
         * built from this builder.
         */
        public NotificationSettingsBuilder setPlacement(TBPlacement placement) {
            this.placement = placement;
            return this;
        }

        public NotificationSettingsBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public NotificationSettingsBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public NotificationSettingsBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public NotificationSettingsBuilder setSound(boolean sound) {
            this.sound = sound;
            return this;
        }

        public NotificationSettingsBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public NotificationSettingsBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * Autoboxes the primitive argument into the Boolean field.
         */
        public NotificationSettingsBuilder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public NotificationSettingsBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public NotificationSettingsBuilder setLargeIconUrl(String largeIconUrl) {
            this.largeIconUrl = largeIconUrl;
            return this;
        }

        public NotificationSettingsBuilder setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
            return this;
        }

        /**
         * Takes any int; passing -1 is indistinguishable from never calling it.
         */
        public NotificationSettingsBuilder setMaxDisplayCount(int maxDisplayCount) {
            this.maxDisplayCount = maxDisplayCount;
            return this;
        }

        /**
         * Same rule as setMaxDisplayCount: passing -1 looks like never calling it.
         */
        public NotificationSettingsBuilder setDelayMs(long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        public NotificationSettingsBuilder setDeepLinkUrl(String deepLinkUrl) {
            this.deepLinkUrl = deepLinkUrl;
            return this;
        }

        public NotificationSettingsBuilder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public NotificationSettingsBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public NotificationSettingsBuilder setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }

        public NotificationSettingsBuilder setResponseItemCount(int responseItemCount) {
            this.responseItemCount = responseItemCount;
            return this;
        }

        /**
         * Stores into isDeviceLocked; the setter name drops the is prefix.
         */
        public NotificationSettingsBuilder setDeviceLocked(boolean isDeviceLocked) {
            this.isDeviceLocked = isDeviceLocked;
            return this;
        }

        /**
         * Stores into isBlocked; once called, getIsBlocked never returns null.
         */
        public NotificationSettingsBuilder setBlocked(boolean isBlocked) {
            this.isBlocked = isBlocked;
            return this;
        }

        /**
         * Setting false leaves the same state as not calling it.
         */
        public NotificationSettingsBuilder setClickIgnored(boolean clickIgnored) {
            this.clickIgnored = clickIgnored;
            return this;
        }

        public NotificationSettingsBuilder setSummaryPlacementName(String summaryPlacementName) {
            this.summaryPlacementName = summaryPlacementName;
            return this;
        }

        public NotificationSettingsBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public NotificationSettingsBuilder setCollapsedNotificationLayout(String collapsedNotificationLayout) {
            this.collapsedNotificationLayout = collapsedNotificationLayout;
            return this;
        }

        public NotificationSettingsBuilder setExpandedNotificationLayout(String expandedNotificationLayout) {
            this.expandedNotificationLayout = expandedNotificationLayout;
            return this;
        }

        public NotificationSettingsBuilder setNewEngagementGroupName(String newEngagementGroupName) {
            this.newEngagementGroupName = newEngagementGroupName;
            return this;
        }

        public NotificationSettingsBuilder setPreviousEngagementGroupName(String previousEngagementGroupName) {
            this.previousEngagementGroupName = previousEngagementGroupName;
            return this;
        }

        public NotificationSettingsBuilder setExceptionMessage(String exceptionMessage) {
            this.exceptionMessage = exceptionMessage;
            return this;
        }

        /**
         * Passing -1 here, or to setExceptionCountPeriodMs, reads later as unset.
         */
        public NotificationSettingsBuilder setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
            return this;
        }

        public NotificationSettingsBuilder setExceptionCountPeriodMs(long exceptionCountPeriodMs) {
            this.exceptionCountPeriodMs = exceptionCountPeriodMs;
            return this;
        }

        /**
         * Takes the stack trace as text; the builder does not format a Throwable itself.
         */
        public NotificationSettingsBuilder setExceptionStackTrace(String exceptionStackTrace) {
            this.exceptionStackTrace = exceptionStackTrace;
            return this;
        }


        /**
         * Each call returns a fresh object holding the builder's values at this moment, e.g.
         * build, setPriority(2), build gives two objects with priorities -1 and 2.
         */
        public NotificationSettings build() {
            return new NotificationSettings(this);
        }
    }
}
