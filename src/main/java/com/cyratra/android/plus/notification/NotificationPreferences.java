/*
 * Persists notification settings, timestamps, configuration, content and queued event strings as
 * key-value pairs in the "tb_notification_manager" preference file set up by the base class.
 * Accessors either wrap the base helpers or use the SharedPreferences editor directly with
 * apply(), which writes to disk asynchronously. Content and content state are stored as JSON and
 * also kept in fields, so once loaded or set they are served from memory. The current config and
 * the extra properties map are serialized with Gson, and two string sets queue event JSON until a
 * caller clears them.
 */
package com.cyratra.android.plus.notification;

import android.content.Context;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TypeAdapterTBPlacement;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.shared.BasePreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Some keys are public or package-visible, so code outside this class can name the same stored
 * entries.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class NotificationPreferences extends BasePreferences {

    // Renders counted today: 0 when nothing was stored or the last render was on an earlier day.
    int getMaxNotificationTriggerCountPerDay() {
        if (!android.text.format.DateUtils.isToday(getLastRunningNotificationTime())) {
            return 0;
        }
        return sharedPreferences.getInt(KEY_MAX_NOTIFICATION_TRIGGER_COUNT_PER_DAY, 0);
    }

    // Stores only the count, not its day; the getter treats it as 0 unless the last running
    // notification time is today, so that time has to be updated alongside it for the count to
    // hold.
    void setMaxNotificationTriggerCountPerDay(int maxNotificationTriggerCountPerDay) {
        sharedPreferences.edit().putInt(KEY_MAX_NOTIFICATION_TRIGGER_COUNT_PER_DAY, maxNotificationTriggerCountPerDay).apply();
    }

    /**
     * Last time that the auto next item event was triggered
     */
    private static final String KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME = "last_auto_next_item_event_time";
    // Its timestamp decides whether the stored daily trigger count still applies.
    final static String KEY_LAST_RUNNING_NOTIFICATION_TIME = "last_running_notification_time";

    private static final String KEY_MAX_NOTIFICATION_TRIGGER_COUNT_PER_DAY = "max_notification_trigger_count_per_day";
    private static final String KEY_IS_AMPLITUDE_ANALYTICS_ENABLED = "is_amplitude_analytics_enabled";
    private static final String KEY_IS_KIBANA_ANALYTICS_ENABLED = "is_kibana_analytics_enabled";

    private static final String KEY_LAST_CONTENT_REFRESH_EVENT_TIME = "last_content_refresh_event_time";
    private static final String KEY_LAST_RENDER_EVENT_TIME = "last_render_event_time";
    private static final String KEY_LAST_FAILED_TO_RENDER_EVENT_TIME = "last_failed_to_render_event_time";
    private final static String KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME = "last_check_notification_disabled_status_event_time";

    // Holds the JSON form of NotificationContentState written by setContentState.
    private static final String KEY_CONTENT_STATE = "notification_content_state";

    /**
     * The publisher id
     */
    private static final String KEY_TABOOLA_PUBLISHER = "tb_publisher";

    private static final String KEY_IS_NOTIFICATION_ENABLED = "tb_notification_enabled";
    private static final String KEY_CATEGORIES = "tb_notification_categories";
    private static final String KEY_ICON_ID = "tb_notification_icon_id";
    private static final String KEY_NOTIFICATION_BLOCK_BY_SYSTEM = "is_notification_block_by_system";

    private static final String KEY_ONLY_WIFI_MODE = "tb_only_wifi_mode";
    /**
     * The last event time
     */
    private static final String KEY_LAST_EVENT_TIME = "tb_last_event_time";

    /**
     * Whether the arrow was clicked
     */
    private static final String KEY_DID_CLICK_ARROW = "did_click_arrow";

    /**
     * The previous state
     */
    private static final String KEY_PREVIOUS_STATE = "previous_state";

    /**
     * The previous config
     */
    private static final String KEY_PREVIOUS_CONFIG = "tb_previous_config";

    /**
     * The current config
     */
    private static final String KEY_CURRENT_CONFIG = "tb_current_config";
    /**
     * The extra properties if exist
     */
    private static final String KEY_TABOOLA_PLUS_EXTRA_PROPERTIES = "taboola_plus_extra_properties";


    /**
     * The ui mode
     */
    private static final String KEY_UI_MODE = "ui_mode";

    /**
     * Application Name
     */
    private static final String KEY_TABOOLA_APPLICATION_NAME = "tb_notification_application_name";
    /**
     * SIM card country
     */
    private static final String KEY_SIM_COUNTRY = "sim_country";

    /**
     * Whether the notification blocked by config event was marked
     */
    private static final String KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT = "notification_blocked_by_config_event";

    // Holds the Gson JSON of the current TBContent, read back with a placement type adapter in
    // getContent.
    public static final String KEY_NOTIFICATION_CONTENT = "tb_notification_content";

    public static final String KEY_NON_CLICKABLE_URL_MARKER = "tb_non_clickable_url_marker";
    /**
     * Last time new notification content was fetched.
     */
    public static final String KEY_LAST_NOTIFICATION_REFRESHED_TIMESTAMP = "tb_notification_refreshed_timestamp";
    private static final String KEY_CONFIG_VARIANT = "tb_config_variant";
    private static final String KEY_CONFIG_ID = "tb_config_id";
    private static final String KEY_IS_SCHEDULED = "tb_notification_scheduled";
    private static final String KEY_LAST_CONTENT_ID = "tb_last_content_id";
    // Each of these two keys holds a string set of event JSON, filled by the add methods and
    // emptied by the clear methods.
    public static final String KEY_CRASH_EVENTS_NEED_TO_SEND_TO_KUSTO = "crahses_events_need_to_send_to_kusto";
    public static final String KEY_CRASH_EVENTS_NEED_TO_SEND_TO_AMPLITUDE = "crahses_events_need_to_send_to_amplitude";
    public static final String KEY_DISMISSED_NOTIFICATIONS_COUNT = "dismissed_notifications_count";
    public static final String KEY_ENGAGED_NOTIFICATIONS_COUNT = "engaged_notifications_count";
    public static final String KEY_CURRENT_ENGAGED_GROUP_TYPE ="current_engaged_group_type";
    public static final String KEY_SHOULD_SEND_USER_ASSIGNED_ENGAGEMENT_GROUP_EVENT = "should_send_event_user_assigned_to_notification_engagement_group";

    // In-memory copies of the stored state and content; once a read or setter gives them a
    // non-null value, later reads return it without going back to storage.
    private  NotificationContentState contentState;
    private  TBContent content;


    // All keys of this class live in the preference file named "tb_notification_manager".
    public NotificationPreferences(Context context) {
        super(context, "tb_notification_manager");
    }


    boolean isNotificationEnabled() {
        return getBoolean(KEY_IS_NOTIFICATION_ENABLED);
    }

    public void setScheduled(boolean scheduled) {
        putBoolean(KEY_IS_SCHEDULED, scheduled);
    }

    public void setLastContentId(String contentId) {
        putString(KEY_LAST_CONTENT_ID, contentId);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_IS_NOTIFICATION_ENABLED, enabled);
    }

    // Stored as a string set, so duplicates collapse and order is lost; e.g. news, sport, news
    // comes back as two entries in any order.
    public void setCategories(List<String> categories) {
        Set<String> catSet = new HashSet<>(categories);
        sharedPreferences.edit()
                .putStringSet(KEY_CATEGORIES, catSet)
                .apply();
    }

    // Returns a new list on each call, empty when no categories were saved.
    public List<String> getCategories() {
        Set<String> catSet = sharedPreferences.getStringSet(KEY_CATEGORIES, new HashSet<>());
        return new ArrayList<>(catSet);
    }


    long getLastEventTime() {
        return getLong(KEY_LAST_EVENT_TIME);
    }

    void setLastEventTime(long lastEventTime) {
        putLong(KEY_LAST_EVENT_TIME, lastEventTime);
    }

    // The event-time getters and setters that follow each keep one long under its own key and
    // store whatever time the caller passes, without checks.
    long getLastAutoNextItemEventTime() {
        return getLong(KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME);
    }

    void setLastAutoNextItemEventTime(long eventTime) {
        putLong(KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME, eventTime);
    }

    // Default 0 means that before any write the daily-count getter sees the epoch, which is not
    // today, and reports a count of 0.
    long getLastRunningNotificationTime() {
        return sharedPreferences.getLong(KEY_LAST_RUNNING_NOTIFICATION_TIME, 0);
    }

    void setLastRunningNotificationTime(long lastRunningNotificationTime) {
        sharedPreferences.edit().putLong(KEY_LAST_RUNNING_NOTIFICATION_TIME, lastRunningNotificationTime).apply();
    }

    void setLastContentRefreshEventTime(long time) {
        putLong(KEY_LAST_CONTENT_REFRESH_EVENT_TIME, time);
    }

    long getLastContentRefreshEventTime() {
        return getLong(KEY_LAST_CONTENT_REFRESH_EVENT_TIME);
    }

    void setLastRenderEventTime(long time) {
        putLong(KEY_LAST_RENDER_EVENT_TIME, time);
    }

    long getLastRenderEventTime() {
        return getLong(KEY_LAST_RENDER_EVENT_TIME);
    }

    void setLastFailedToRenderEventTime(long time) {
        putLong(KEY_LAST_FAILED_TO_RENDER_EVENT_TIME, time);
    }

    long getLastFailedToRenderEventTime() {
        return getLong(KEY_LAST_FAILED_TO_RENDER_EVENT_TIME);
    }

    void setLastCheckNotificationDisabledStatusEventTime(long time) {
        putLong(KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME, time);
    }

    long getLastCheckNotificationDisabledStatusEventTime() {
        return getLong(KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME);
    }

    // Set by NotificationContentManager on each successful fetch.
    long getNotificationRefreshedTimestamp() {
        return getLong(KEY_LAST_NOTIFICATION_REFRESHED_TIMESTAMP);
    }

    void setNotificationRefreshedTimestamp(long timestamp) {
        putLong(KEY_LAST_NOTIFICATION_REFRESHED_TIMESTAMP, timestamp);
    }

    public void setAmplitudeAnalyticsEnabled(boolean enabled) {
        putBoolean(KEY_IS_AMPLITUDE_ANALYTICS_ENABLED, enabled);
    }

    public boolean isAmplitudeAnalyticsEnabled() {
        return getBoolean(KEY_IS_AMPLITUDE_ANALYTICS_ENABLED);
    }

    public void setKibanaAnalyticsEnabled(boolean enabled) {
        putBoolean(KEY_IS_KIBANA_ANALYTICS_ENABLED, enabled);
    }

    public boolean isKibanaAnalyticsEnabled() {
        return getBoolean(KEY_IS_KIBANA_ANALYTICS_ENABLED);
    }

    public void setPublisher(String publisher) {
        putString(KEY_TABOOLA_PUBLISHER, publisher);
    }

    public String getPublisher() {
        return getString(KEY_TABOOLA_PUBLISHER);
    }

    public void setConfigId(String configId) {
        putString(KEY_CONFIG_ID, configId);
    }

    public String getConfigId() {
        return getString(KEY_CONFIG_ID);
    }

    public void setConfigVariant(String configVariant) {
        putString(KEY_CONFIG_VARIANT, configVariant);
    }

    // A missing variant reads as an empty string instead of null.
    public String getConfigVariant() {
        String configVariant = getString(KEY_CONFIG_VARIANT);
        return configVariant == null ? "" : configVariant;
    }

    // The whole map is kept as one JSON string under a single key, so each call replaces all
    // earlier properties.
    public void setExtraProperties(Map<String, String> extraProperties) {
        final String propertiesAsString = gson.toJson(extraProperties);
        putString(KEY_TABOOLA_PLUS_EXTRA_PROPERTIES, propertiesAsString);
    }

    // Returns null when nothing was stored; the TypeToken keeps the String-to-String types that
    // parsing against plain HashMap.class would lose.
    public HashMap<String, String> getExtraProperties() {
        HashMap<String, String> extraProperties = null;
        final String propertiesAsString = getString(KEY_TABOOLA_PLUS_EXTRA_PROPERTIES);
        if(propertiesAsString != null) {
            Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
            }.getType();
            extraProperties = gson.fromJson(propertiesAsString, type);
        }

        return extraProperties;
    }

    public void setNonClickableUrlMarker(String marker) {
        putString(KEY_NON_CLICKABLE_URL_MARKER, marker);
    }

    // A missing marker reads as an empty string, as with the config variant.
    public String getNonClickableUrlMarker() {
        String marker = getString(KEY_NON_CLICKABLE_URL_MARKER);
        return marker == null ? "" : marker;
    }

    void setNotificationIconId(int id) {
        putInt(KEY_ICON_ID, id);
    }

    int getNotificationIconId() {
        return getInt(KEY_ICON_ID);
    }

    public void setOnlyWifiMode(boolean onlyWifiMode) {
        putBoolean(KEY_ONLY_WIFI_MODE, onlyWifiMode);
    }

    boolean isOnlyWifiMode() {
        return getBoolean(KEY_ONLY_WIFI_MODE);
    }

    void setNotificationBlockedBySystem(boolean isBlocked){
        putBoolean(KEY_NOTIFICATION_BLOCK_BY_SYSTEM, isBlocked);
    }

    boolean isNotificationBlockedBySystem() {
        return getBoolean(KEY_NOTIFICATION_BLOCK_BY_SYSTEM);
    }

    // Second choice in NotificationDataHelper.getTitle, after the config's own application name.
    public String getApplicationName() {
        return getString(KEY_TABOOLA_APPLICATION_NAME);
    }

    public void setApplicationName(String name) {
        putString(KEY_TABOOLA_APPLICATION_NAME, name);
    }

    void setArrowClicked(boolean isClicked) {
        putBoolean(KEY_DID_CLICK_ARROW, isClicked);
    }

    boolean isArrowClicked() {
        return getBoolean(KEY_DID_CLICK_ARROW);
    }

    void setPreviousState(int previousState) {
        putInt(KEY_PREVIOUS_STATE, previousState);
    }

    int getPreviousState() {
        return getInt(KEY_PREVIOUS_STATE);
    }

    // Takes raw JSON text, unlike setCurrentConfig which serializes an SdkPlusConfig;
    // getParsedPreviousConfig parses it back.
    public void setPreviousConfig(String config) {
        putString(KEY_PREVIOUS_CONFIG, config);
    }

    public String getPreviousConfig() {
        return getString(KEY_PREVIOUS_CONFIG);
    }

    // Null or empty stored text gives null; the text is parsed with a fresh Gson rather than the
    // shared gson field.
    public SdkPlusConfig getParsedPreviousConfig() {
        String configJson = getString(KEY_PREVIOUS_CONFIG);
        SdkPlusConfig previousConfig = null;
        if (configJson != null && !configJson.isEmpty()) {
            previousConfig = new com.google.gson.Gson().fromJson(configJson, SdkPlusConfig.class);
        }
        return previousConfig;
    }

    // Serialized with a fresh Gson; getCurrentConfigJson returns this text as stored and
    // getCurrentConfig parses it back.
    public void setCurrentConfig(SdkPlusConfig config) {
        String json = new com.google.gson.Gson().toJson(config);
        putString(KEY_CURRENT_CONFIG, json);
    }

    public String getCurrentConfigJson() {
        return getString(KEY_CURRENT_CONFIG);
    }

    // Same null rule as getParsedPreviousConfig, applied to the current-config key.
    public SdkPlusConfig getCurrentConfig() {
        String configJson = getString(KEY_CURRENT_CONFIG);
        SdkPlusConfig previousConfig = null;
        if (configJson != null && !configJson.isEmpty()) {
            previousConfig = new com.google.gson.Gson().fromJson(configJson, SdkPlusConfig.class);
        }
        return previousConfig;
    }

    void setUiMode(String mode) {
        putString(KEY_UI_MODE, mode);
    }

    String getUiMode() {
        return getString(KEY_UI_MODE);
    }

    void setSimCountry(String countryName) {
        putString(KEY_SIM_COUNTRY, countryName);
    }

    String getSimCountry() {
        return getString(KEY_SIM_COUNTRY);
    }

    // One-way flag: this class only ever sets it to true.
    void markBlockedByConfigEvent() {
        putBoolean(KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT, true);
    }

    boolean isBlockedByConfigEvent() {
        return getBoolean(KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT);
    }

    // The cache is set before the JSON write, so a getContent call can see the new object before
    // it reaches storage.
    void setContent(TBContent content) {
        this.content = content;
        final String contentAsString = gson.toJson(content);
        putString(KEY_NOTIFICATION_CONTENT, contentAsString);
    }

    // Returns the cached object when present; otherwise parses the stored JSON, caches the result,
    // and returns null when nothing is stored.
    TBContent getContent() {
        TBContent content = null;
        if (this.content != null) {
            content = this.content;
        } else {
            final String contentAsString = getString(KEY_NOTIFICATION_CONTENT);
            if (contentAsString != null) {
                // A dedicated Gson is built because reading placements needs
                // TypeAdapterTBPlacement, while setContent writes with the shared gson.
                com.google.gson.Gson gson  = new com.google.gson.GsonBuilder().registerTypeAdapter(TBPlacement.class,new TypeAdapterTBPlacement()).create();
                content = gson.fromJson(contentAsString, TBContent.class);
                this.content = content;
            }
        }

        return content;
    }

    // Same cache-then-storage rule as getContent, but parsed with the shared gson; null when no
    // state was ever stored.
    NotificationContentState getContentState() {
        NotificationContentState contentState = null;
        if (this.contentState != null) {
            contentState = this.contentState;
        } else {
            final String contentStateAsString = getString(KEY_CONTENT_STATE);
            if (contentStateAsString != null) {
                contentState = gson.fromJson(contentStateAsString, NotificationContentState.class);
                this.contentState = contentState;
            }
        }

        return contentState;
    }

    // The cache is updated before the JSON write, as in setContent.
    void setContentState(NotificationContentState contentState) {
        this.contentState = contentState;
        final String contentAsString = gson.toJson(contentState);
        putString(KEY_CONTENT_STATE, contentAsString);
    }

    void addEventToSendToKusto(String eventJson) {
        // The platform forbids changing the set it returns, so it is copied before adding;
        // identical event JSON strings collapse into one entry.
        Set<String> eventsToKustoSet = new HashSet<>(sharedPreferences.getStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()));
        eventsToKustoSet.add(eventJson);
        sharedPreferences.edit().putStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_KUSTO, eventsToKustoSet).apply();
    }

    // Returns the platform's own set, which callers must only read, not modify.
    Set<String> getEventsToSendToKusto() {
        return sharedPreferences.getStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>());
    }

    // Writes an empty set instead of removing the key; reads get an empty set either way.
    void clearEventsToSendToKusto() {
        sharedPreferences.edit().putStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()).apply();
    }

    // Same copy-then-add rule as the other event queue.
    void addEventToSendToAmplitude(String eventJson) {
        Set<String> eventsToAmplitudeSet = new HashSet<>(sharedPreferences.getStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_AMPLITUDE, new HashSet<>()));
        eventsToAmplitudeSet.add(eventJson);
        sharedPreferences.edit().putStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_AMPLITUDE, eventsToAmplitudeSet).apply();
    }

    Set<String> getEventsToSendToAmplitude() {
        return sharedPreferences.getStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_AMPLITUDE, new HashSet<>());
    }

    void clearEventsToSendToAmplitude() {
        sharedPreferences.edit().putStringSet(KEY_CRASH_EVENTS_NEED_TO_SEND_TO_AMPLITUDE, new HashSet<>()).apply();
    }

    // Dismissed and engaged counts are plain stored values defaulting to 0; any incrementing
    // happens in the callers.
    void setDismissedNotificationsCount(int count){
        sharedPreferences.edit().putInt(KEY_DISMISSED_NOTIFICATIONS_COUNT, count).apply();
    }

    int getDismissedNotificationsCount() {
        return sharedPreferences.getInt(KEY_DISMISSED_NOTIFICATIONS_COUNT, 0);
    }

    void setEngagedNotificationsCount(int count){
        sharedPreferences.edit().putInt(KEY_ENGAGED_NOTIFICATIONS_COUNT, count).apply();
    }

    int getEngagedNotificationsCount() {
        return sharedPreferences.getInt(KEY_ENGAGED_NOTIFICATIONS_COUNT, 0);
    }

    void setCurrentEngagedGroupType(String groupType) {
        sharedPreferences.edit().putString(KEY_CURRENT_ENGAGED_GROUP_TYPE, groupType).apply();
    }

    // Defaults to "Normal" when no group was stored.
    String getCurrentEngagedGroupType() {
        return sharedPreferences.getString(KEY_CURRENT_ENGAGED_GROUP_TYPE, "Normal");
    }

    void setShouldSendEngagementGroupEvent(boolean shouldSend){
        sharedPreferences.edit().putBoolean(KEY_SHOULD_SEND_USER_ASSIGNED_ENGAGEMENT_GROUP_EVENT, shouldSend).apply();
    }

    boolean shouldSendEngagementGroupEvent() {
        // Defaults to true, so the engagement-group event stays due until false is stored.
        return sharedPreferences.getBoolean(KEY_SHOULD_SEND_USER_ASSIGNED_ENGAGEMENT_GROUP_EVENT, true);
    }
}
