/*
 * Turns notification lifecycle signals into analytics events and sends each one to several sinks.
 * Each track method builds a NotificationSettings with an event name and optional fields. Some
 * track methods first check state kept in NotificationPreferences (the previous enabled state,
 * last-sent timestamps, a once-only flag) and only then hand the settings to dispatchEvent.
 * dispatchEvent posts a background job that runs the sendEventToAmplitude and/or sendEventToKusto
 * paths when their flags are on, posts a recommendation-item report to trcExecutor, and sends an
 * in-package broadcast on the calling thread. Crash-related events are stored in preferences
 * instead of sent, and those queues are flushed just before the next ordinary event goes out.
 */
package com.cyratra.android.plus.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.utils.AdvertisingIdProvider;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Apart from its two executors it keeps no event state in memory; every gate, timestamp and queue
 * it consults is read from and written to a NotificationPreferences object.
 */
public class NotificationAnalyticsManager {
    private static final String TAG = NotificationAnalyticsManager.class.getSimpleName();
    /**
     * Used for device details, the ANDROID_ID lookup, the broadcast's target package, and to build
     * the extra NotificationPreferences instances that the send and build methods create for
     * themselves.
     */
    private Context context;

    /**
     * Used by the track methods, dispatchEvent and the two flush methods; sendEventToAmplitude,
     * sendEventToKusto and the builders read through their own NotificationPreferences made from
     * context instead.
     */
    private final NotificationPreferences storage;

    /**
     * threadPool is a cached pool, so a new thread is created when none is idle; the blocking
     * execute() network calls run there. trcExecutor receives only the sendEventToTrc2 jobs.
     */
    private final Executor threadPool, trcExecutor;

    /**
     * Static, so every instance uses the same lock; two flushes cannot both copy the same queued
     * events before one of them clears the queue.
     */
    private static final Object KUSTO_LOCK = new Object();
    private static final Object AMPLITUDE_LOCK = new Object();

    /**
     * Builds its own preferences from the context; use the two-argument form to supply one.
     */
    public NotificationAnalyticsManager(Context context) {
        this(context, new NotificationPreferences(context));
    }

    /**
     * Each instance creates its own cached thread pool and trcExecutor, so several managers mean
     * several pools.
     */
    public NotificationAnalyticsManager(Context context, NotificationPreferences storage) {
        this.context = context;
        this.storage = storage;

        this.threadPool = Executors.newCachedThreadPool();
        this.trcExecutor = new NotificationExecutors.MainThreadExecutor();
    }

    /**
     * This method should be used when there are no context instances.
     * */
    static public void reportApiNotInitialized(String methodName) {
        // Static path for callers without an instance: it logs, then runs sendKustoEvent on a new
        // thread because that call blocks on network I/O. It does not check
        // isKibanaAnalyticsEnabled, so the event is sent whatever that flag says.
        Log.e(TAG, "TaboolaApiNotInitializedEvent: " + methodName);
        // Marked as a session-start event, but sendKustoEvent writes an empty session_id for such
        // events because it has no preferences to read a session time from.
        final NotificationSettings settings = new NotificationSettings.NotificationSettingsBuilder("TaboolaApiNotInitialized", true)
                .setErrorDetails(methodName).build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendKustoEvent(settings);
            }
        }).start();
    }

    /**
     * Emits EnabledEvent only on a change from 0 or from -1 (a value neither tracker writes).
     * Example: the state is -1, so the event is sent and the state becomes 1; a second call sees 1
     * and does nothing; after trackDisabled writes 0, the next call sends again.
     */
    void trackEnabled() {
        if (storage.getPreviousState() == 0 || storage.getPreviousState() == -1) {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("EnabledEvent", true)
                    .build());
            // Written as soon as dispatchEvent returns; the sends only run later, so the state
            // changes even if a later network send fails.
            storage.setPreviousState(1);
        }
    }

    /**
     * Mirror of trackEnabled: only a change from 1 or -1 emits DisabledEvent, and the state then
     * becomes 0, so repeated calls send once.
     */
    void trackDisabled() {
        if (storage.getPreviousState() == 1 || storage.getPreviousState() == -1) {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("DisabledEvent", true)
                    .build());
            storage.setPreviousState(0);
        }
    }

    /**
     * Not gated and not a session-start event; sent on every call, with no device-locked field.
     */
    public void trackHomeScreenDisplayed() {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("HomeScreenDisplayed", false)
                .build());
    }

    /**
     * Same as trackHomeScreenDisplayed: sent on every call, with no gate and no device-locked
     * field.
     */
    public void trackHomeScreenTriggered() {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("HomeScreenTriggered", false)
                .build());
    }

    /**
     * Sends Kusto event
     */
    private static void sendKustoEvent(NotificationSettings notificationSettings) {
        // Builds the same flat Gson layout as sendEventToKusto, but with no Context. device_id,
        // app_version, carrier, adid, android_id and simCountry are empty strings, and there is no
        // location, publisher, configVariant, layout or exception data. It neither queues nor
        // flushes, and any exception is logged and the event dropped.
        CdnApi cdnApi = CdnApiClient.getCdnApi();
        try {
            JsonObject eventObject = new JsonObject();

            eventObject.addProperty("device_id", "");
            eventObject.addProperty("event_type", notificationSettings.getEventName());
            // A new formatter on each call, because SimpleDateFormat is not thread-safe. Z adds
            // the numeric zone offset, so the time reads in local time with milliseconds and an
            // offset such as +0200.
            eventObject.addProperty("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(System.currentTimeMillis())));
            eventObject.addProperty("os_name", "Android");
            eventObject.addProperty("platform", "Android");
            eventObject.addProperty("os_version", Build.VERSION.RELEASE);
            eventObject.addProperty("device_model", TBDeviceInfoUtil.getDeviceModelName());
            eventObject.addProperty("app_version", "");
            eventObject.addProperty("device_manufacturer", android.os.Build.MANUFACTURER);
            eventObject.addProperty("device_brand", android.os.Build.MANUFACTURER);
            eventObject.addProperty("carrier", "");
            eventObject.addProperty("language", Locale.getDefault().getDisplayLanguage(Locale.US));
            eventObject.addProperty("ip", TBDeviceInfoUtil.getLocalIpAddress());
            eventObject.addProperty("adid", "");
            eventObject.addProperty("android_id", "");

            // Without stored session data, session-start events get an empty session_id rather
            // than a timestamp.
            if (notificationSettings.isSessionStartEvent()) {
                eventObject.addProperty("session_id", "");
            }

            eventObject.addProperty("sdk+(TaboolaPlus)version", "1.0.7");
            eventObject.addProperty("sdk(TaboolaApi)version", "2.2.1");
            eventObject.addProperty("simCountry", "");

            // -1 is the marker for "no count set"; a real count of 0 is still sent.
            if (notificationSettings.getResponseItemCount() != -1)
                eventObject.addProperty("responseItemCount", notificationSettings.getResponseItemCount());

            // A summary name wins over the item name. Example: summary name set to a UI mode
            // string gives itemTitle equal to that string; with no summary name and a placement of
            // two items, itemTitle is the "name" extra of the first item.
            if (notificationSettings.getSummaryPlacementName() != null && !notificationSettings.getSummaryPlacementName().isEmpty()) {
                eventObject.addProperty("itemTitle", notificationSettings.getSummaryPlacementName());
            } else {
                if (notificationSettings.getPlacement() != null && !notificationSettings.getPlacement().getItems().isEmpty()) {
                    eventObject.addProperty("itemTitle", (String) notificationSettings.getPlacement().getItems().get(0).getExtraDataMap().get("name"));
                }
            }

            if (notificationSettings.getImageUrl() != null && !notificationSettings.getImageUrl().isEmpty())
                eventObject.addProperty("image_url", notificationSettings.getImageUrl());

            if(notificationSettings.getErrorDetails() != null)
                eventObject.addProperty("error_details", notificationSettings.getErrorDetails());

            if(notificationSettings.getIsBlocked() != null)
                eventObject.addProperty("isBlocked", notificationSettings.getIsBlocked());

            if(notificationSettings.getIsDeviceLocked() != null)
                eventObject.addProperty("isDeviceLocked", notificationSettings.getIsDeviceLocked());

            if(notificationSettings.isClickIgnored()) {
                eventObject.addProperty("clickIgnored", true);
            }

            // execute() blocks until the HTTP exchange finishes and returns normally for any
            // status code, so the log that follows runs for error responses too; only transport or
            // build exceptions reach the catch.
            cdnApi.sendTrackingData(eventObject.toString()).execute();

            Log.v(TAG, "sent event to kusto " + notificationSettings.getEventName());

        } catch (Exception e) {
            // Any exception, including one from reading placement items, is only logged; the event
            // is dropped.
            e.printStackTrace();
            Log.e("TBAM", "sendEventToKusto " +  e.getMessage());
        }

    }

    /**
     * Public. Besides sending the event, it stamps the content-refresh time that re-arms the
     * throttled render, failed-to-render and auto-next events.
     */
    public void trackContentRefreshSuccess(int newContentCount) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("ContentRefreshSuccessfulEvent", false).setResponseItemCount(newContentCount)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
        // Stamped after dispatch. Example: a refresh stamped at 100 lets the next trackRender send
        // (its last time, say 50, is below 100); that render stamps, say, 150, and further renders
        // are skipped until the next refresh stamp above 150.
        storage.setLastContentRefreshEventTime(System.currentTimeMillis());
    }

    /**
     * A failed refresh re-arms the throttled events just as a successful one does, since both
     * write the same timestamp.
     */
    void trackContentRefreshFailed() {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("ContentRefreshFailedEvent", false)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
        storage.setLastContentRefreshEventTime(System.currentTimeMillis());
    }

    /**
     * At most one RenderEvent_v2 per content refresh: it fires only while the last render stamp is
     * older than the last refresh stamp, then advances the render stamp past it.
     */
    void trackRender(final List<TBPlacement> placmentsPlacement) {
        long lastContentRefreshEventTime = storage.getLastContentRefreshEventTime();
        long lastRenderEventTime = storage.getLastRenderEventTime();

        if (lastRenderEventTime < lastContentRefreshEventTime) // event is throttled by content refresh event
        {
            NotificationSettings settings;
            // More than one placement is reported as a summary. The stored UI mode becomes the
            // summary name, so the sent itemTitle or placement is that mode, not an item name. The
            // first placement still carries the items used for the recommendation-item report.
            if (placmentsPlacement != null && placmentsPlacement.size() > 1) {
                settings = new NotificationSettings.NotificationSettingsBuilder("RenderEvent_v2", false).setSummaryPlacementName(storage.getUiMode())
                        .setPlacement(placmentsPlacement.get(0))
                        .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                        .build();
            } else {
                // One placement is reported as itself; a null or empty list gives a null
                // placement, which leaves out itemTitle and skips the report in sendEventToTrc2.
                TBPlacement placement = placmentsPlacement == null || placmentsPlacement.isEmpty() ? null :  placmentsPlacement.get(0);
                 settings = new NotificationSettings.NotificationSettingsBuilder("RenderEvent_v2", false)
                        .setPlacement(placement)
                        .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                        .build();
            }

            dispatchEvent( settings);
            // Closes the throttle until trackContentRefreshSuccess or trackContentRefreshFailed
            // stamps a newer refresh time.
            storage.setLastRenderEventTime(System.currentTimeMillis());
        }
    }

    /**
     * Uses its own timestamp, so within one refresh period a render event and a failed-to-render
     * event can each be sent once.
     */
    void trackFailedToRender(String renderError) {
        long lastContentRefreshEventTime = storage.getLastContentRefreshEventTime();
        long lastFailedToRenderEventTime = storage.getLastFailedToRenderEventTime();

        // Same rule as trackRender: sent only if the last failure stamp is older than the last
        // refresh stamp.
        if (lastFailedToRenderEventTime < lastContentRefreshEventTime) // event is throttled by content refresh event
        {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("FailedToRenderEvent_v2", false).setErrorDetails(renderError)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
            storage.setLastFailedToRenderEventTime(System.currentTimeMillis());
        }
    }

    /**
     * Only the new group name is set; the payload builders drop it when it is null or empty.
     */
    void trackUserAssignedToGroup(String groupName) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("userAssignedToNotificationEngagementGroup", false).setNewEngagementGroupName(groupName)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    /**
     * Both group names travel with the event; each is left out of the payloads if null or empty.
     */
    void trackGroupPromoted(String previousGroup, String newGroup) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("userNotificationEngagementGroupPromoted", false).setPreviousEngagementGroupName(previousGroup)
                .setNewEngagementGroupName(newGroup)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    /**
     * Unlike the promoted case, no device-locked value is set, so isDeviceLocked is absent from
     * every payload for this event.
     */
    void trackGroupDemoted(String previousGroup, String newGroup) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("userNotificationEngagementGroupDemoted", false).setPreviousEngagementGroupName(previousGroup)
                .setNewEngagementGroupName(newGroup)
                .build());
    }

    /**
     * The URL appears as image_url only when non-null and non-empty.
     */
    void trackFailedToLoadImage(String imageUrl) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("FailedToLoadImageEvent", false).setImageUrl(imageUrl)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    /**
     * A session-start event, so it can begin a new session if more than five minutes have passed
     * since the stored event time. newGroup fills the collapsed-layout field and previousGroup the
     * expanded-layout field.
     */
    void trackNextItem(final List<TBPlacement> placmentsPlacement, String newGroup, String previousGroup) {
        NotificationSettings notificationSettings;
        // Same placement rule as trackRender: more than one placement gives a summary named by the
        // UI mode, exactly one is reported as itself, and none gives a null placement.
        if (placmentsPlacement != null && placmentsPlacement.size() > 1) {
            notificationSettings = new NotificationSettings.NotificationSettingsBuilder("NextItemEvent", true).setSummaryPlacementName(storage.getUiMode())
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setPlacement(placmentsPlacement.get(0))
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build();
        } else {
            TBPlacement placement = placmentsPlacement == null || placmentsPlacement.isEmpty() ? null :  placmentsPlacement.get(0);
            notificationSettings = new NotificationSettings.NotificationSettingsBuilder("NextItemEvent", true)
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setPlacement(placement)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build();
        }

        // Not throttled; every navigation call dispatches.
        dispatchEvent(notificationSettings);
    }

    /**
     * Throttled like trackRender: at most one AutoNextItemEvent_v2 per content-refresh stamp.
     */
    void trackAutoNextItem() {
        long lastContentRefreshEventTime = storage.getLastContentRefreshEventTime();
        long lastAutoNextItemEventTime = storage.getLastAutoNextItemEventTime();

        if (lastAutoNextItemEventTime < lastContentRefreshEventTime) // event is throttled by content refresh event
        {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("AutoNextItemEvent_v2", false)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build());
            storage.setLastAutoNextItemEventTime(System.currentTimeMillis());
        }
    }

    /**
     * Same shape as trackNextItem, with the event name PrevItemEvent; only the order of the
     * builder calls differs, which does not change the result.
     */
    void trackPrevItem(final List<TBPlacement> placmentsPlacement, String newGroup, String previousGroup) {
        NotificationSettings notificationSettings;

        if (placmentsPlacement != null && placmentsPlacement.size() > 1) {
            notificationSettings = new NotificationSettings.NotificationSettingsBuilder("PrevItemEvent", true).setSummaryPlacementName(storage.getUiMode())
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .setPlacement(placmentsPlacement.get(0))
                    .build();
        } else {
            TBPlacement placement = placmentsPlacement == null || placmentsPlacement.isEmpty() ? null :  placmentsPlacement.get(0);
            notificationSettings =  new NotificationSettings.NotificationSettingsBuilder("PrevItemEvent", true)
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setPlacement(placement)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build();
        }

        dispatchEvent(notificationSettings);
    }

    /**
     * The summary flag is passed as clickIgnored, which adds clickIgnored=true to the payloads
     * only when it is true. The single placement may be null, in which case no recommendation-item
     * report is made.
     */
    void trackTapNotification(TBPlacement placement, boolean isSummary, String newGroup, String previousGroup) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("TapNotificationEvent", true).setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                .setPlacement(placement)
                .setClickIgnored(isSummary)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    /**
     * Same placement and layout handling as the navigation events, and also a session-start event.
     */
    void trackDismissed(final List<TBPlacement> placmentsPlacement, String newGroup, String previousGroup) {
        NotificationSettings notificationSettings;
        if (placmentsPlacement != null && placmentsPlacement.size() > 1) {
            notificationSettings = new NotificationSettings.NotificationSettingsBuilder("DismissedEvent", true).setSummaryPlacementName(storage.getUiMode())
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setPlacement(placmentsPlacement.get(0))
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build();
        } else {
            TBPlacement placement = placmentsPlacement == null || placmentsPlacement.isEmpty() ? null:  placmentsPlacement.get(0);
            notificationSettings = new NotificationSettings.NotificationSettingsBuilder("DismissedEvent", true)
                    .setCollapsedNotificationLayout(newGroup).setExpandedNotificationLayout(previousGroup)
                    .setPlacement(placement)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build();
        }

        dispatchEvent(notificationSettings);
    }

    /**
     * Not gated, so repeated calls each send; checkNotificationDisabledStatus is the rate-limited
     * counterpart.
     */
    void trackNotificationDisabledBySystem() {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("NotificationDisabledBySystem", false)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    void trackNotificationEnabledBySystem() {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("NotificationEnabledBySystem", false)
                .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                .build());
    }

    /**
     * exception must be non-null, since its message and stack are read here. The stack frames are
     * joined by Arrays.toString into one bracketed, comma-separated string. The Amplitude and
     * Kusto paths queue this event instead of sending it, while the broadcast goes out
     * immediately.
     */
    public void trackUncaughtException(final Throwable exception, int exceptionCount, long exceptionCountPeriodMs) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("UncaughtException",false)
                .setExceptionMessage(exception.getMessage())
                .setExceptionCount(exceptionCount)
                .setExceptionCountPeriodMs(exceptionCountPeriodMs)
                .setExceptionStackTrace(Arrays.toString(exception.getStackTrace()))
                .build());
    }

    /**
     * Sent once: after the first dispatch the flag is marked, and later calls do nothing until
     * something clears it.
     */
    void trackBlockedByConfig() {
        if (!storage.isBlockedByConfigEvent()) {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("NotificationBlockedByConfig", false).build());
            storage.markBlockedByConfigEvent();
        }
    }

    /**
     * Sends when either stored config is null or the two differ. This method only reads both
     * values, so while they keep differing every call sends again.
     */
    public void trackConfigRefreshed() {
        String previousConfig = storage.getPreviousConfig();
        String currentConfig = storage.getCurrentConfigJson();

        if (previousConfig == null || currentConfig == null || !currentConfig.equals(previousConfig)) {
            dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("NotificationConfigRefreshed",
                            false)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build());
        }
    }

    void checkNotificationDisabledStatus(boolean isDisabled) {
        // Sends only when isDisabled is true and more than 86,400,000 ms (24 × 60 × 60 × 1000)
        // have passed since the last send. Example: a send at hour 0 blocks a check at hour 10,
        // and a check at hour 25 sends and restamps; checks with isDisabled false never move the
        // stamp.
        long lastCheckEventTime = storage.getLastCheckNotificationDisabledStatusEventTime();
        //send event max once a day
        if ((System.currentTimeMillis() - lastCheckEventTime) > 86400000 && isDisabled) {
            dispatchEvent(new NotificationSettings.NotificationSettingsBuilder("CheckNotificationDisabledStatus_v3",
                            false)
                    .setBlocked(true)
                    .setDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(context))
                    .build());
            storage.setLastCheckNotificationDisabledStatusEventTime(System.currentTimeMillis());
        }
    }

    /**
     * This method should be used when there is a context instance.
     * */
    public void reportApiNotInitializedAsync(String methodName) {
        // Instance variant that runs on the shared pool and goes through sendEventToKusto, so it
        // carries full device data. Like the static form, it ignores the Kibana flag.
        // sendEventToTrc2 calls it whenever the API is not initialized.
        Log.e(TAG, "TaboolaApiNotInitializedEvent: " + methodName);
        final NotificationSettings notificationSettings = new NotificationSettings.NotificationSettingsBuilder("TaboolaApiNotInitialized", true)
                .setErrorDetails(methodName).build();
        // Runs off the caller's thread because sendEventToKusto blocks on network I/O.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendEventToKusto(context, notificationSettings);
            }
        });
    }


    /**
     * The enable flags are read on the caller's thread when dispatch happens, not when the job
     * runs. Amplitude then Kusto run one after the other in the same pool job, so a slow first
     * send delays the second.
     */
    private void dispatchEvent(final NotificationSettings notificationSettings) {
        boolean amplitudeEnabled = storage.isAmplitudeAnalyticsEnabled();
        boolean kibanaEnabled = storage.isKibanaAnalyticsEnabled();

        // When both flags are off, no pool job is posted, but the recommendation-item report and
        // the broadcast below still happen.
        if (amplitudeEnabled || kibanaEnabled) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (amplitudeEnabled) {
                        sendEventToAmplitude(context, notificationSettings);
                    }
                    if (kibanaEnabled) {
                        sendEventToKusto(context, notificationSettings);
                    }
                }
            });
        }

        // Posted whatever the analytics flags say; sendEventToTrc2 itself decides whether anything
        // is reported.
        trcExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendEventToTrc2(notificationSettings);
            }
        });

        // Runs on the caller's thread, after the other jobs are posted, and builds its JSON there.
        sendBroadcastEvent(notificationSettings);
    }

    /**
     * Queued rather than sent by the Amplitude and Kusto paths, like UncaughtException; the count
     * set here is the only extra field.
     */
    public void trackNotificationBlockedByFrequentCrashes(int exceptionCount) {
        dispatchEvent( new NotificationSettings.NotificationSettingsBuilder("NotificationBlockedByFrequentCrashes",
                        false)
                .setExceptionCount(exceptionCount) // total crashes in period
                .build());
    }
    /**
     * Builds a nested org.json event (device fields at top level, plus user_properties and
     * event_properties objects). Crash events are queued; any other event first flushes the queue
     * and then is sent synchronously. All failures are logged and the event is lost.
     */
    private void sendEventToAmplitude(Context context, NotificationSettings notificationSettings) {
        AmplitudeApi amplitudeApi = AmplitudeApiClient.getAmplitudeApi();
        try {
            NotificationPreferences storage = new NotificationPreferences(context);

            long lastAmplitudeEventTime = storage.getLastEventTime();

            // A session-start event that arrives when no time is stored (-1) or after a gap over
            // 300,000 ms (5 minutes) restamps the session. Example: stored 1,000,000 and now
            // 1,400,000 gives a gap of 400,000, so the stamp becomes 1,400,000; at now 1,200,000
            // the gap is 200,000 and the stamp stays.
            if (lastAmplitudeEventTime == -1 || (System.currentTimeMillis() - lastAmplitudeEventTime) > 300 * 1000) //send event starts new session if more than 5 minutes passed
            {
                if (notificationSettings.isSessionStartEvent()) { // session starting event
                    storage.setLastEventTime(System.currentTimeMillis());
                }
            }

            JSONObject event = new JSONObject();

            event.put("app_version", TBDeviceInfoUtil.getAppVersionName(context));

            // device_id and adid both hold the advertising ID.
            event.put("device_id", AdvertisingIdProvider.getAdvertisingId(context));
            event.put("event_type", notificationSettings.getEventName());
            // Epoch milliseconds as a number here, whereas the Kusto and map payloads use a
            // formatted date string.
            event.put("time", System.currentTimeMillis());

            event.put("os_name", "Android");
            event.put("platform", "Android");
            event.put("os_version", Build.VERSION.RELEASE);


            event.put("device_model", TBDeviceInfoUtil.getDeviceModelName());
            event.put("device_manufacturer", android.os.Build.MANUFACTURER);
            event.put("device_brand", android.os.Build.MANUFACTURER);

            event.put("carrier", TBDeviceInfoUtil.getCarrierName(context));
            event.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
            event.put("ip", TBDeviceInfoUtil.getLocalIpAddress());
            event.put("adid", AdvertisingIdProvider.getAdvertisingId(context));
            event.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            // The placement and error details are passed but not written; user properties hold
            // app-level data only.
            event.put("user_properties", buildUserProperties(context, notificationSettings.getPlacement(), notificationSettings.getErrorDetails()));

            // The helper writes location fields straight into the top-level event object.
            TBDeviceInfoUtil.addLocationData(context, event);

            if (notificationSettings.isSessionStartEvent()) { // session starting event
                // The session id is the stored session time after the check above, so events
                // within five minutes of each other share it.
                event.put("session_id", storage.getLastEventTime());
            }

            event.put("event_properties", buildEventProperties(context, notificationSettings.getPlacement(), notificationSettings.getResponseItemCount(), notificationSettings.getErrorDetails(),
                    notificationSettings.getImageUrl(), notificationSettings.isClickIgnored(), notificationSettings.getCollapsedNotificationLayout(), notificationSettings.getExpandedNotificationLayout(),
                    notificationSettings.getIsBlocked(), notificationSettings.getIsDeviceLocked(),
                    notificationSettings.getSummaryPlacementName(), notificationSettings.getExceptionMessage(), notificationSettings.getExceptionCount(),
                    notificationSettings.getExceptionCountPeriodMs(), notificationSettings.getExceptionStackTrace(),
                            notificationSettings.getNewEngagementGroupName(), notificationSettings.getPreviousEngagementGroupName()));

            // The stored string is the fully built event, so its time and session_id reflect when
            // it was built, not when the queue is flushed.
            if (notificationSettings.getEventName().equals("UncaughtException") || notificationSettings.getEventName().equals("NotificationBlockedByFrequentCrashes")) // add uncaught exception event to queue; will be sent in future session with all other events
            {
                storage.addEventToSendToAmplitude(String.valueOf(event));
            } else {
                // Queued events are handed off asynchronously just before the current event is
                // sent synchronously, so the server may receive them in any order relative to it.
                flushAmplitudeEvents(amplitudeApi);
                amplitudeApi.sendEvent("YOUR_AMPLITUDE_API_KEY", String.valueOf(event)).execute();
                Log.v(TAG, "sent event to amplitude " + notificationSettings.getEventName());
            }
        } catch (Exception e) {
            // Catches failures from building the event, reading preferences and the network call
            // alike; the event is then dropped.
            e.printStackTrace();
            Log.e(TAG, "sendEventToAmplitude " +  e.getMessage());
        }
    }

    /**
     * Same session handling and crash queueing as sendEventToAmplitude, but everything goes into
     * one flat Gson object that also carries the layout, exception, publisher and configVariant
     * fields.
     */
    private void sendEventToKusto(Context context, NotificationSettings notificationSettings) {
        CdnApi cdnApi = CdnApiClient.getCdnApi();
        try {
            NotificationPreferences storage = new NotificationPreferences(context);

            long lastAmplitudeEventTime = storage.getLastEventTime();

            // This check is run separately in each send path and in buildEventMap, each through
            // its own NotificationPreferences.
            if (lastAmplitudeEventTime == -1 || (System.currentTimeMillis() - lastAmplitudeEventTime) > 300 * 1000) //send event starts new session if more than 5 minutes passed
            {
                if (notificationSettings.isSessionStartEvent()) // session starting event
                {
                    storage.setLastEventTime(System.currentTimeMillis());
                }
            }

            JsonObject eventObject = new JsonObject();

            eventObject.addProperty("device_id", AdvertisingIdProvider.getAdvertisingId(context));
            eventObject.addProperty("event_type", notificationSettings.getEventName());
            eventObject.addProperty("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(System.currentTimeMillis())));
            eventObject.addProperty("os_name", "Android");
            eventObject.addProperty("platform", "Android");
            eventObject.addProperty("os_version", Build.VERSION.RELEASE);
            eventObject.addProperty("device_model",  TBDeviceInfoUtil.getDeviceModelName());
            eventObject.addProperty("app_version", TBDeviceInfoUtil.getAppVersionName(context));
            eventObject.addProperty("device_manufacturer", android.os.Build.MANUFACTURER);
            eventObject.addProperty("device_brand", android.os.Build.MANUFACTURER);
            eventObject.addProperty("carrier", TBDeviceInfoUtil.getCarrierName(context));
            eventObject.addProperty("language", Locale.getDefault().getDisplayLanguage(Locale.US));
            eventObject.addProperty("ip", TBDeviceInfoUtil.getLocalIpAddress());
            eventObject.addProperty("adid", AdvertisingIdProvider.getAdvertisingId(context));
            eventObject.addProperty("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            // The Gson-specific location helper adds the location fields to this object.
            TBDeviceInfoUtil.addLocationDataToGson(context, eventObject);

            if (notificationSettings.isSessionStartEvent()) {
                // Only session-start events carry session_id; other events have no session field.
                eventObject.addProperty("session_id", storage.getLastEventTime());
            }

            eventObject.addProperty("sdk+(TaboolaPlus)version", "1.0.7");
            eventObject.addProperty("sdk(TaboolaApi)version", "2.2.1");
            eventObject.addProperty("simCountry", TBDeviceInfoUtil.getSimCountry(context));

            if (notificationSettings.getResponseItemCount() != -1)
                eventObject.addProperty("responseItemCount", notificationSettings.getResponseItemCount());

            if (notificationSettings.getSummaryPlacementName() != null && !notificationSettings.getSummaryPlacementName().isEmpty()) {
                eventObject.addProperty("itemTitle", notificationSettings.getSummaryPlacementName());
            } else {
                if (notificationSettings.getPlacement() != null && !notificationSettings.getPlacement().getItems().isEmpty()) {
                    eventObject.addProperty("itemTitle", (String) notificationSettings.getPlacement().getItems().get(0).getExtraDataMap().get("name"));
                }
            }

            if (notificationSettings.getImageUrl() != null && !notificationSettings.getImageUrl().isEmpty())
                eventObject.addProperty("image_url", notificationSettings.getImageUrl());

            if(notificationSettings.getErrorDetails() != null)
                eventObject.addProperty("error_details", notificationSettings.getErrorDetails());

            if(notificationSettings.getIsBlocked() != null)
                eventObject.addProperty("isBlocked", notificationSettings.getIsBlocked());

            if(notificationSettings.getIsDeviceLocked() != null)
                eventObject.addProperty("isDeviceLocked", notificationSettings.getIsDeviceLocked());

            if (notificationSettings.getExceptionMessage() != null) {
                eventObject.addProperty("exceptionMessage", notificationSettings.getExceptionMessage());
            }
            // -1 marks an unset count or period, so the field is left out rather than sent as -1.
            if (notificationSettings.getExceptionCount() != -1) {
                eventObject.addProperty("exceptionCount", notificationSettings.getExceptionCount()); // total count in period
            }
            if (notificationSettings.getExceptionCountPeriodMs() != -1) {
                eventObject.addProperty("exceptionCountPeriodMs", notificationSettings.getExceptionCountPeriodMs()); // in milliseconds
            }
            if (notificationSettings.getExceptionStackTrace() != null) {
                eventObject.addProperty("exceptionStackTrace", notificationSettings.getExceptionStackTrace());
            }

            // Publisher is added only when non-empty; configVariant below is added on every event.
            String publisher = storage.getPublisher();
            if(publisher != null && !publisher.isEmpty()) {
                eventObject.addProperty("publisher", publisher);
            }

            eventObject.addProperty("configVariant", storage.getConfigVariant());

            if(notificationSettings.isClickIgnored()) {
                eventObject.addProperty("clickIgnored", true);
            }

            if (notificationSettings.getCollapsedNotificationLayout() != null) {
                eventObject.addProperty("collapsedNotificationLayout", notificationSettings.getCollapsedNotificationLayout());
            }
            if (notificationSettings.getExpandedNotificationLayout() != null) {
                eventObject.addProperty("expandedNotificationLayout", notificationSettings.getExpandedNotificationLayout());
            }

            // TextUtils.isEmpty is true for both null and "", so either leaves the key out.
            if (!TextUtils.isEmpty(notificationSettings.getNewEngagementGroupName())) {
                eventObject.addProperty("newNotificationEngagementGroupName", notificationSettings.getNewEngagementGroupName());
            }
            if (!TextUtils.isEmpty(notificationSettings.getPreviousEngagementGroupName())) {
                eventObject.addProperty("previousNotificationEngagementGroupName", notificationSettings.getPreviousEngagementGroupName());
            }

            if (notificationSettings.getEventName().equals("UncaughtException") || notificationSettings.getEventName().equals("NotificationBlockedByFrequentCrashes")) // add uncaught exception event to queue; will be sent in future session with all other events
            {
                // Added with no lock; only the flush side copies and clears under KUSTO_LOCK.
                storage.addEventToSendToKusto(String.valueOf(eventObject));
            } else {
                // Runs before the current event, so each ordinary event also drains whatever crash
                // events were stored earlier.
                flushKustoEvents(cdnApi);

                cdnApi.sendTrackingData(String.valueOf(eventObject)).execute();
                Log.v(TAG, "sent event to kusto " + notificationSettings.getEventName());
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendEventToKusto " +  e.getMessage());
        }
    }

    /**
     * Reports only when the API singleton is initialized and the placement has at least one item;
     * the first item carries the report. Null placements, such as those of crash, config and
     * toggle events, produce nothing here.
     */
    private void sendEventToTrc2(NotificationSettings settings) {
        if (TaboolaApi.getInstance().isInitialized()) {
            TBPlacement placement = settings.getPlacement();
            if (placement != null && placement.getItems() != null && !placement.getItems().isEmpty()) {
                TBRecommendationItem item = placement.getItems().get(0);

                // Building the map runs the session check again, so this path can restamp the
                // session even when both analytics flags are off.
                Map<String, String> params = buildEventMap(context, settings);
                item.reportEvent(settings.getEventName(), params, "youmaylike");
            }
        } else {
            // The report falls back to a not-initialized event tagged with this event's name; that
            // event goes through sendEventToKusto, which does not call back here.
            reportApiNotInitializedAsync("TBNotificationAnalyticsManager: sendEventToTrc(): " + settings.getEventName());
        }
    }

    /**
     * Copies and clears the stored queue under the static lock, then hands each event to an
     * asynchronous call. Both callbacks are empty, so a failed send is neither retried nor stored
     * again.
     */
    private void flushKustoEvents(final CdnApi cdnApi) {
        Set<String> events;

        synchronized (KUSTO_LOCK) {
            // Copying into a HashSet merges identical strings, so two byte-for-byte equal queued
            // events are sent once.
            events = new HashSet<>(storage.getEventsToSendToKusto());
            storage.clearEventsToSendToKusto();
        }

        if (!events.isEmpty()) {
            for (String event : events) {
                // Each stored string is parsed and re-serialized. A string that is not a JSON
                // object makes the parser throw, and the exception reaches the catch in
                // sendEventToKusto, so the current event is not sent either.
                JsonObject eventObj = new JsonParser().parse(event).getAsJsonObject();

                cdnApi.sendTrackingData(String.valueOf(eventObj)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
                // Logged when the call is enqueued, before any response arrives.
                Log.v(TAG, "sent event to kusto " + event);
            }
        }

    }

    /**
     * Same copy, clear and enqueue scheme as flushKustoEvents under its own lock, but stored
     * strings are sent as they are, without parsing.
     */
    private void flushAmplitudeEvents(AmplitudeApi amplitudeApi) {
        Set<String> events;

        synchronized (AMPLITUDE_LOCK) {
            events = new HashSet<>(storage.getEventsToSendToAmplitude());
            storage.clearEventsToSendToAmplitude();
        }

        if (!events.isEmpty()) {
            for (String event : events) {
                // enqueue returns at once; the empty callbacks mean neither the outcome nor an
                // error is recorded.
                amplitudeApi.sendEvent("YOUR_AMPLITUDE_API_KEY", String.valueOf(event)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
                Log.v(TAG, "sent event to amplitude " +  event);
            }
        }
    }

    /**
     * Builds the flat string map passed with the recommendation-item report. It has the same keys
     * as the Kusto payload up to clickIgnored, with every value turned into a String, and no
     * layout or group-name fields.
     */
    private Map<String, String> buildEventMap(Context context, NotificationSettings notificationSettings) {
        NotificationPreferences storage = new NotificationPreferences(context);

        long lastAmplitudeEventTime = storage.getLastEventTime();

        // Same five-minute session rule as the send paths, applied with a fresh
        // NotificationPreferences.
        if (lastAmplitudeEventTime == -1 || (System.currentTimeMillis() - lastAmplitudeEventTime) > 300 * 1000) //send event starts new session if more than 5 minutes passed
        {
            if (notificationSettings.isSessionStartEvent()) // session starting event
            {
                storage.setLastEventTime(System.currentTimeMillis());
            }
        }

        Map<String, String> result = new HashMap<>();

        result.put("device_id", AdvertisingIdProvider.getAdvertisingId(context));
        result.put("event_type", notificationSettings.getEventName());
        result.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(System.currentTimeMillis())));
        result.put("os_name", "Android");
        result.put("platform", "Android");
        result.put("os_version", Build.VERSION.RELEASE);
        result.put("device_model", TBDeviceInfoUtil.getDeviceModelName());
        result.put("app_version", TBDeviceInfoUtil.getAppVersionName(context));
        result.put("device_manufacturer", android.os.Build.MANUFACTURER);
        result.put("device_brand", android.os.Build.MANUFACTURER);
        result.put("carrier", TBDeviceInfoUtil.getCarrierName(context));
        result.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
        result.put("ip", TBDeviceInfoUtil.getLocalIpAddress());
        result.put("adid", AdvertisingIdProvider.getAdvertisingId(context));
        result.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // The map-specific location helper adds its entries into result.
        TBDeviceInfoUtil.putLocationData(context, result);

        if (notificationSettings.isSessionStartEvent()) {
            // String.valueOf turns the stored long into text, for example 1400000 becomes
            // "1400000".
            result.put("session_id", String.valueOf(storage.getLastEventTime()));
        }

        result.put("sdk+(TaboolaPlus)version", "1.0.7");
        result.put("sdk(TaboolaApi)version", "2.2.1");
        result.put("simCountry", TBDeviceInfoUtil.getSimCountry(context));

        // -1 marks "no count", so the key is left out and not sent as "-1".
        if (notificationSettings.getResponseItemCount() != -1)
            result.put("responseItemCount", String.valueOf(notificationSettings.getResponseItemCount()));

        // Same precedence as itemTitle elsewhere: the summary name wins, otherwise the first
        // item's "name" extra.
        if (notificationSettings.getSummaryPlacementName() != null && !notificationSettings.getSummaryPlacementName().isEmpty()) {
            result.put("itemTitle", notificationSettings.getSummaryPlacementName());
        } else {
            if (notificationSettings.getPlacement() != null && !notificationSettings.getPlacement().getItems().isEmpty()) {
                result.put("itemTitle", (String) notificationSettings.getPlacement().getItems().get(0).getExtraDataMap().get("name"));
            }
        }

        if (notificationSettings.getImageUrl() != null && !notificationSettings.getImageUrl().isEmpty())
            result.put("image_url", notificationSettings.getImageUrl());

        if (notificationSettings.getErrorDetails() != null) {
            result.put("error_details", notificationSettings.getErrorDetails());
        }

        if (notificationSettings.getIsBlocked() != null) {
            // Boolean objects are checked for null, which means "not set"; set values become
            // "true" or "false".
            result.put("isBlocked", String.valueOf(notificationSettings.getIsBlocked()));
        }

        if (notificationSettings.getIsDeviceLocked() != null) {
            result.put("isDeviceLocked", String.valueOf(notificationSettings.getIsDeviceLocked()));
        }

        if (notificationSettings.getExceptionMessage() != null) {
            result.put("exceptionMessage", notificationSettings.getExceptionMessage());
        }
        if (notificationSettings.getExceptionCount() != -1) {
            result.put("exceptionCount", String.valueOf(notificationSettings.getExceptionCount())); // total count in period
        }
        if (notificationSettings.getExceptionCountPeriodMs() != -1) {
            result.put("exceptionCountPeriodMs", String.valueOf(notificationSettings.getExceptionCountPeriodMs())); // in milliseconds
        }
        if (notificationSettings.getExceptionStackTrace() != null) {
            result.put("exceptionStackTrace", notificationSettings.getExceptionStackTrace());
        }

        String publisher = storage.getPublisher();
        if(publisher != null && !publisher.isEmpty()) {
            result.put("publisher", publisher);
        }

        // Added on every event, unlike publisher, which needs a non-empty value.
        result.put("configVariant", storage.getConfigVariant());

        if(notificationSettings.isClickIgnored()) {
            result.put("clickIgnored", String.valueOf(true));
        }

        return result;
    }

    /**
     * Shared by the Amplitude event_properties and the broadcast extra. The title goes under the
     * key "placement" here rather than itemTitle. If a put throws JSONException, the keys added so
     * far are still returned.
     */
    private JSONObject buildEventProperties(Context context, TBPlacement placementsResponse, int recommendationCount,
                                    String errorMessage, String imageUrl, boolean clickIgnored, String collapsedNotificationLayout, String expandedNotificationLayout,
                                    Boolean isBlocked, Boolean isDeviceLocked, String summaryPlacementName, String exceptionMessage, int exceptionCount, long exceptionCountPeriodMs, String exceptionStackTrace,
                                    String newGroupName, String previousGroupName) {
        NotificationPreferences storage = new NotificationPreferences(context);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("sdk+(TaboolaPlus)version", "1.0.7");
            eventProperties.put("sdk(TaboolaApi)version", "2.2.1");
            eventProperties.put("simCountry", TBDeviceInfoUtil.getSimCountry(context));

            if (recommendationCount != -1)
                eventProperties.put("responseItemCount", recommendationCount);

            if (summaryPlacementName != null && !summaryPlacementName.isEmpty()) {
                eventProperties.put("placement", summaryPlacementName);
            } else if (placementsResponse != null && !placementsResponse.getItems().isEmpty()) {
                // If the first item's "name" extra is null, JSONObject.put removes the key instead
                // of storing null, so "placement" is absent.
                eventProperties.put("placement", (String) placementsResponse.getItems().get(0).getExtraDataMap().get("name"));
            }

            if (imageUrl != null && !imageUrl.isEmpty())
                eventProperties.put("image_url", imageUrl);

            // Group names are added only when non-empty, matching the Kusto payload.
            if (!TextUtils.isEmpty(newGroupName)) {
                eventProperties.put("newNotificationEngagementGroupName", newGroupName);
            }
            if (!TextUtils.isEmpty(previousGroupName)) {
                eventProperties.put("previousNotificationEngagementGroupName", previousGroupName);
            }

            if(errorMessage != null)
                eventProperties.put("error_details", errorMessage);

            // null means the tracker did not set the value, so the key is left out instead of
            // defaulting to false.
            if(isBlocked != null)
                eventProperties.put("isBlocked", isBlocked);

            if(isDeviceLocked != null)
                eventProperties.put("isDeviceLocked", isDeviceLocked);

            if(clickIgnored) {
                eventProperties.put("clickIgnored", true);
            }

            if(collapsedNotificationLayout != null)
                eventProperties.put("collapsedNotificationLayout", collapsedNotificationLayout);

            if(expandedNotificationLayout != null)
                eventProperties.put("expandedNotificationLayout", expandedNotificationLayout);

            if(exceptionMessage != null)
                eventProperties.put("exceptionMessage", exceptionMessage);

            // The -1 marker for unset counts and periods is shared with the Kusto and map
            // builders.
            if(exceptionCount != -1)
                eventProperties.put("exceptionCount", exceptionCount);

            if(exceptionCountPeriodMs != -1)
                eventProperties.put("exceptionCountPeriodMs", exceptionCountPeriodMs);

            if(exceptionStackTrace != null)
                eventProperties.put("exceptionStackTrace", exceptionStackTrace);

            String publisher = storage.getPublisher();
            if(publisher != null && !publisher.isEmpty()) {
                eventProperties.put("publisher", publisher);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getEventProperties: parsing issue" + e.toString());
            e.printStackTrace();
        }

        return eventProperties;
    }

    /**
     * Builds app-level properties (package id, app version, SIM country, publisher, config
     * variant) from context and preferences alone; the placement and error arguments do not affect
     * the result.
     */
    private JSONObject buildUserProperties(Context context, TBPlacement placementsResponse, String errorMessage) {
        NotificationPreferences storage = new NotificationPreferences(context);
        JSONObject eventProperties = new JSONObject();
        try {

            // The package name serves as the app identifier in both the user properties and the
            // broadcast target.
            eventProperties.put("appId", context.getPackageName());
            eventProperties.put("appVersion", TBDeviceInfoUtil.getAppVersionName(context));
            eventProperties.put("sdk+(TaboolaPlus)version", "1.0.7");
            eventProperties.put("sdk(TaboolaApi)version", "2.2.1");
            eventProperties.put("simCountry", TBDeviceInfoUtil.getSimCountry(context));

            String publisher = storage.getPublisher();
            if(publisher != null && !publisher.isEmpty()) {
                eventProperties.put("publisher", publisher);
            }

            // Added on every event, as in the Kusto payload, while publisher needs a non-empty
            // value.
            eventProperties.put("configVariant", storage.getConfigVariant());

        } catch (JSONException e) {
            Log.e(TAG, "getUserProperties: parsing issue" + e.toString());
            e.printStackTrace();
        }

        return eventProperties;
    }

    /**
     * Sends an implicit broadcast limited by setPackage to receivers in this app's own package.
     * Both property sets travel as JSON strings; the response count is a separate int extra,
     * present only when set.
     */
    private void sendBroadcastEvent(NotificationSettings notificationSettings) {
        Intent intent = new Intent();
        intent.setAction("tb.analytics.action.name");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_event_name", notificationSettings.getEventName());
        intent.putExtra("key_event_properties", buildEventProperties(context, notificationSettings.getPlacement(), notificationSettings.getResponseItemCount(), notificationSettings.getErrorDetails(),
                notificationSettings.getImageUrl(), notificationSettings.isClickIgnored(), notificationSettings.getCollapsedNotificationLayout(), notificationSettings.getExpandedNotificationLayout(),
                notificationSettings.getIsBlocked(), notificationSettings.getIsDeviceLocked(), notificationSettings.getSummaryPlacementName(), notificationSettings.getExceptionMessage(), notificationSettings.getExceptionCount(),
                notificationSettings.getExceptionCountPeriodMs(), notificationSettings.getExceptionStackTrace(), notificationSettings.getNewEngagementGroupName(), notificationSettings.getPreviousEngagementGroupName()).toString());
        // Receivers must treat a missing response_item_count extra as "no count", because -1 is
        // never put.
        if (notificationSettings.getResponseItemCount() != -1)
            intent.putExtra("response_item_count", notificationSettings.getResponseItemCount());
        intent.putExtra("key_user_properties", buildUserProperties(context, notificationSettings.getPlacement(), notificationSettings.getErrorDetails()).toString());
        // Runs on the caller's thread whatever the analytics flags say, so in-app listeners get
        // every dispatched event, crash events included.
        context.sendBroadcast(intent);
    }

}
