/*
 * Drives a content-backed Android notification. applyConfig supplies the NotificationConfig and
 * PlacementsConfig, and most instance methods read them directly, so it has to run before
 * setCategories, enable or any refresh. setCategories and enable lead to
 * initialNotificationRefresh. That method checks engagement-group, crash, system-block,
 * daily-count, interval and time-window gates, then fetches content through
 * NotificationContentManager and renders pages with NotificationRenderer. RefreshScheduler
 * reschedules the next refresh. The content state saved with each render is reloaded by the
 * prev/next and deletion paths, and the static handleClick methods turn click intents into item
 * clicks.
 */
package com.cyratra.android.plus.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.content.ContentManager;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.content.PlacementsConfig;
import com.cyratra.android.plus.notification.crashblock.CrashBlockChecker;
import com.cyratra.android.plus.shared.BlockingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance state is split between the in-memory config, contentConfig and categories fields and
 * the persisted NotificationPreferences, which the helper objects created in the constructor also
 * read and write.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class TBNotificationManager {
    private static final String TAG = TBNotificationManager.class.getSimpleName();

    // handleClick(Intent, Context) acts only on intents carrying exactly this action; any other
    // action returns without effect.
    public static final String NOTIFICATION_CLICK_INTENT_ACTION = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT";
    public static final String NOTIFICATION_CLICK_UNLOCK = "com.cyratra.android.plus.notification.UNLOCK_SCREEN_CLICK_EVENT";
    // Intent extra holding a parcelable TBPlacement; paired with the item-index extra below to
    // locate the clicked item.
    public static final String NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT_PLACEMENT";
    public static final String NOTIFICATION_CLICK_INTENT_EXTRA_ITEM_INDEX = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT_ITEM_INDEX";

    // Key into a recommendation item's extra data map whose value is the click URL tested against
    // the non-clickable marker.
    public static final String PLACEMENT_CLICK_URL_KEY = "url";
    // Name given to the fallback group built when no configured group matches.
    // updateCurrentEngagementGroup compares against it case-sensitively and skips promotion and
    // demotion, so a configured group named exactly "Default" is also never moved.
    static final String EMPTY_GROUP_NAME = "Default";

    private final NotificationPreferences localStore;
    private final RefreshScheduler backgroundManager;
    private final NotificationDataHelper notificationUtil;
    private final NotificationAnalyticsManager analyticsManager;
    private final NotificationRenderer renderer;
    private final NotificationContentManager contentRepository;
    private final Context appContext;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    // Null until applyConfig runs; every method that dereferences it assumes applyConfig was
    // called first.
    private NotificationConfig config;
    private PlacementsConfig contentConfig;
    // Starts empty, so enable and enableInternal do not start a refresh until setCategories
    // supplies at least one accepted category.
    private List<String> categories = new ArrayList<>();

    // localStore and notificationUtil are assigned before the renderer because the renderer takes
    // notificationUtil and getNotificationIcon reads localStore and appContext. The thumbnail
    // height comes from a dimension resource and the width from the screen width; both are passed
    // on every content fetch.
    TBNotificationManager(Context context, ContentManager contentManager, NotificationPreferences notificationPreferences) {
        this.appContext = context.getApplicationContext();
        this.localStore = notificationPreferences;
        notificationUtil = new NotificationDataHelper(appContext, localStore);
        analyticsManager = new NotificationAnalyticsManager(context, localStore);
        renderer = new NotificationRenderer(appContext, this, notificationUtil, getNotificationIcon());
        contentRepository = new NotificationContentManager(contentManager, localStore, analyticsManager, new NotificationExecutors());
        backgroundManager = new RefreshScheduler(appContext);
        thumbnailHeight = (int) appContext.getResources().getDimension(R.dimen.tbn_expanded_img_height);
        thumbnailWidth = notificationUtil.getScreenWidth();
    }

    // Click entry point that first fetches the current configs, merges extra properties into
    // TaboolaApi, then delegates to handleClick(Intent, Context). putAll runs caller properties
    // first, config properties second and the raw-data flag last, so later sources win on a shared
    // key: caller {"a":"1"} and config {"a":"2"} give "a"="2".
    public static void handleClick(Intent intent, Context context, Map<String, String> extraProperties, final TaboolaOnClickListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.e(TAG, "handleClick : Android version is less than LOLLIPOP. No clicks were supposed to happen.");
            return;
        }

        NotificationPreferences notificationPreferences = new NotificationPreferences(context.getApplicationContext());

        ConfigManager.getCurrentConfigs(context.getApplicationContext(), notificationPreferences.getPublisher(),
                notificationPreferences.getConfigId(), new ConfigManager.ConfigsListener() {
                    @Override
                    public void onConfigsFetched(SdkPlusConfig config, LanguagesConfig languageConfig) {

                        // Rebuilt on every click, so properties from an earlier click do not carry
                        // over except through what TaboolaApi already holds.
                        Map<String, String> mergedExtraProperties = new HashMap<>();
                        //Add current extra properties
                        if (extraProperties != null)
                            mergedExtraProperties.putAll(extraProperties);
                        //Add publisher config extra properties
                        HashMap<String, String> configExtraProperties = config.getContentConfig().getApiConfig().getApiExtraProperties();
                        if (configExtraProperties != null)
                            mergedExtraProperties.putAll(configExtraProperties);

                        //Add extra property to ensure we get the full data in the raw data response.
                        mergedExtraProperties.put("enableFullRawDataResponse", "true");

                        //Force update of api extra properties
                        TaboolaApi.getInstance()
                                .setExtraProperties(mergedExtraProperties)
                                .setOnClickListener(listener);

                        //Fire click event
                        TBNotificationManager.handleClick(intent, context);
                    }

                    @Override
                    public void onConfigsFailed(Throwable error) {
                        // On config failure only a log is written; the click is never forwarded to
                        // the item.
                        android.util.Log.e(TAG, "handleClick: failed to get configs: " + error.getMessage());
                    }
                });
    }

    // Validates the intent, looks up the clicked item from the placement and index extras, drops
    // clicks whose URL carries the non-clickable marker, and fires the item's own click handling
    // only when TaboolaApi is initialized; otherwise it reports the uninitialized state.
    public static void handleClick(Intent intent, Context context) {
        //Step 0. Validate arguments
        Bundle extras = intent.getExtras();
        // Intents with a null or different action, or with no extras, return silently.
        if (intent.getAction() == null || !intent.getAction().equals(NOTIFICATION_CLICK_INTENT_ACTION) || extras == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.e(TAG, "handleClick : Android version is less than LOLLIPOP. No clicks were supposed to happen.");
            return;
        }

        Log.d(TAG, "handling notification click with: intent = [" + intent + "]");

        //Step 1. Obtain clicked recommendation item
        TBPlacement placement = extras.getParcelable(NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT);
        // Bundle.getInt yields 0 when the key is absent, so a missing index selects the first
        // item.
        int itemIndex = extras.getInt(NOTIFICATION_CLICK_INTENT_EXTRA_ITEM_INDEX);
        // Expects the placement extra to be present and the index to fall within its items.
        TBRecommendationItem item = placement.getItems().get(itemIndex);

        //Step 1.5 Check this isn't a "un-clickable" click
        NotificationPreferences notificationPreferences = new NotificationPreferences(context.getApplicationContext());
        String url = (String) item.getExtraDataMap().get(PLACEMENT_CLICK_URL_KEY);
        String nonClickableUrlMarker = notificationPreferences.getNonClickableUrlMarker();
        // An empty or null marker lets every click through; otherwise any URL containing the
        // marker as a substring is ignored.
        if (!TextUtils.isEmpty(nonClickableUrlMarker) && url.contains(nonClickableUrlMarker)) {
            Log.i(TAG, "handleClick: clickIgnored");
            return;
        }
        //Step 2. Fire click event
        if (TaboolaApi.getInstance().isInitialized()) {
            // Reached only after the marker check passes and the API reports it is initialized.
            item.handleClick(context);
        } else {
            //If api isn't initialized report error
            new NotificationAnalyticsManager(context.getApplicationContext(), new NotificationPreferences(context.getApplicationContext())).reportApiNotInitializedAsync("TBNotificationManager: handleClick()");
        }
    }

    /**
     * Applies the notification and content configs
     */
    void applyConfig(@NonNull NotificationConfig config, PlacementsConfig contentConfig) {
        // Stored as given without validation; later refreshes and renders read whatever was
        // applied last.
        this.config = config;
        this.contentConfig = contentConfig;
    }

    /**
     * Override notification small icon, if not set, the default icon will be used
     *
     * @param notificationIconId Drawable id
     */
    public TBNotificationManager setNotificationIcon(@DrawableRes int notificationIconId) {
        // Persisted first so that getNotificationIcon, which reads the stored id, returns the new
        // value to the renderer right away.
        localStore.setNotificationIconId(notificationIconId);

        renderer.setSmallIcon(getNotificationIcon());

        return this;
    }

    /**
     * Set application name to display in notification
     *
     * @param appName String
     */
    public TBNotificationManager setApplicationName(String appName) {
        // Only persisted here; it is read elsewhere when the notification is built.
        localStore.setApplicationName(appName);
        return this;
    }

    /**
     * If 'Wi-Fi' mode is set the notification content is retrieved only over wi-fi.
     */
    public TBNotificationManager setIsWifiOnlyMode(boolean onlyWifiMode) {
        // Only persisted; the network-type decision is made by code that reads the stored flag.
        localStore.setOnlyWifiMode(onlyWifiMode);
        return this;
    }

    /**
     * Sets list of categories
     *
     * @param newCategories List of categories
     */
    public TBNotificationManager setCategories(List<String> newCategories) {
        // On pre-Lollipop devices the call is a no-op and the previous categories are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.i(TAG, "setCategories : Android version is less than LOLLIPOP. Ignoring call.");
            return this;
        }
        Log.d(TAG, "setCategories() called with: newCategories = [" + newCategories + "]");

        // Requires applyConfig to have set config, since the allowed category list comes from it.
        List<String> configCategories = config.getNotificationCategories();
        // The filtered list replaces the previous categories wholesale, so an empty or fully
        // rejected list clears them and stops this call from triggering a refresh.
        List<String> filteredCategories = processCategories(newCategories, configCategories);

        categories = filteredCategories;

        // store the categories in preferences
        localStore.setCategories(categories);

        // trigger the notification
        if (isEnabled() && !categories.isEmpty()) {

            // A refresh starts only when notifications are enabled, at least one category survived
            // filtering and the device passes the config check.
            if (TBDeviceInfoUtil.isAllowedByConfig(config)) {
                initialNotificationRefresh();
            } else {
                analyticsManager.trackBlockedByConfig();
                Log.i(TAG, "Notifications is blocked by config on the device");
            }
        }
        return this;
    }

    // Keeps the order and any duplicates of newCategories and drops entries missing from the
    // config list. For example, new [sports, x, news] against config [news, sports] gives [sports,
    // news].
    private List<String> processCategories(List<String> newCategories, List<String> configCategories) {
        List<String> filteredCategories = new ArrayList<>();

        for (String category : newCategories) {
            if (configCategories.contains(category)) {
                filteredCategories.add(category);
            } else {
                Log.w(TAG, "setCategories: ignored category [" + category + "]. (not specified in config)");
            }
        }
        return filteredCategories;
    }

    /**
     * Check if user has enabled notifications
     *
     * @return boolean
     */
    public boolean isEnabled() {
        // Always false below Lollipop, whatever the stored flag says.
        boolean isEnabled;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.i(TAG, "isEnabled: Android version is less than LOLLIPOP. Ignoring call.");
            isEnabled = false;
        } else {
            isEnabled = localStore.isNotificationEnabled();
        }
        return isEnabled;
    }

    /**
     * Sets notification enabled state to true
     */
    public TBNotificationManager enable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.i(TAG, "enable: Android version is less than LOLLIPOP. Ignoring call.");
            return this;
        }
        Log.i(TAG, "Notification enabled");

        // The device check comes before persisting, so on a blocked device the stored enabled flag
        // is left as it was.
        if (TBDeviceInfoUtil.isAllowedByConfig(config)) {
            localStore.setNotificationEnabled(true);
            analyticsManager.trackEnabled();
            // Skips starting a second refresh chain when a job is already scheduled; the enabled
            // flag and analytics event are still applied.
            if (backgroundManager.isRefreshJobScheduled()) {
                Log.i(TAG, "enable() call ignored: notification refresh job is already running");
            } else if (!categories.isEmpty()) {
                initialNotificationRefresh();
            }
        } else {
            analyticsManager.trackBlockedByConfig();
            Log.i(TAG, "Notifications is blocked by config on the device");
        }
        return this;
    }

    /**
     * Sets notification enabled state to false, stops background manager, cancels a notification and releases the renderer
     */
    public TBNotificationManager disable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.i(TAG, "disable: Android version is less than LOLLIPOP. Ignoring call.");
            return this;
        }

        Log.i(TAG, "Notification disabled");
        // The flag is cleared before stopping the scheduler and dismissing, so later reads of
        // isEnabled see the disabled state. Dismissal cancels both the switch alarm and the shown
        // notification, and the image loader is released last before tracking.
        localStore.setNotificationEnabled(false);
        backgroundManager.stopRefreshing();
        dismissNotification();
        renderer.releasePicasso();
        analyticsManager.trackDisabled();

        return this;
    }


    /**
     * Sets notification enabled state to true internally
     */
    TBNotificationManager enableInternal() {
        // Same flow as enable but without the SDK-version guard and without the enabled analytics
        // event.
        Log.i(TAG, "Notification enabledInternal");
        if (TBDeviceInfoUtil.isAllowedByConfig(config)) {
            localStore.setNotificationEnabled(true);
            if (backgroundManager.isRefreshJobScheduled()) {
                Log.i(TAG, "enableInternal() call ignored: notification refresh job is already running");
            } else if (!categories.isEmpty()) {
                initialNotificationRefresh();
            }
        } else {
            analyticsManager.trackBlockedByConfig();
            Log.i(TAG, "Notifications is blocked by config on the device");
        }
        return this;
    }

    /**
     * Sets notification enabled state 'false' internally
     */
    TBNotificationManager disableInternal() {
        // Same teardown as disable but without the SDK-version guard or disabled analytics event.
        Log.i(TAG, " disableInternal Notification disabled");
        localStore.setNotificationEnabled(false);
        backgroundManager.stopRefreshing();
        dismissNotification();
        renderer.releasePicasso();
        return this;
    }

    // Notification data preparation before render

    /**
     * Updates the engagement group, then refreshes the notification unless it is blocked by
     * frequent crashes, by the user, by the daily trigger limit, by the min trigger interval
     * or by the allowed time windows. The refresh job is rescheduled in every case but the crash block.
     */
    private void initialNotificationRefresh() {
        // The group update runs before the current group is read, so a promotion or demotion
        // decided here already applies its limits in this same run.
        Log.d(TAG, "initialNotificationRefresh() called");
        // handle group update
        updateCurrentEngagementGroup(config, localStore, analyticsManager);

        // setup current group based on user grouping type
        NotificationConfig.SmartNotificationFrequency.EngagementGroup currentGroup =
                getCurrentEngagementGroup(config, localStore.getCurrentEngagedGroupType());

        // Unlike the other blocking branches, this one does not enqueue a refresh job, so the
        // refresh cycle stops here until an enable call or setCategories runs it again.
        if (CrashBlockChecker.isBlocked(appContext, config.getKillSwitchConfig().getFrequentCrashBlockConfig())) {
            Log.i(TAG, "Notification is blocked by frequent unhandled exceptions");
        } else if (handleNotificationBlockByUser()) {
            Log.i(TAG, "initialNotificationRefresh: not refreshing notification: Notifications are blocked by user");
            backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
        } else if (BlockingUtils.isLimitReached(currentGroup.getMaxTriggerCountPerDay(), (long) localStore.getMaxNotificationTriggerCountPerDay())) {
            Log.i(TAG, "initialNotificationRefresh: Notification is not shown because of max trigger times per day set in the config");
            backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
        } else if (!BlockingUtils.isIntervalExceeded(localStore.getLastRunningNotificationTime(), currentGroup.getMinTriggerIntervalMs(), System.currentTimeMillis())) {
            Log.i(TAG, "initialNotificationRefresh: Notification is not shown because of min trigger interval set in the config");
            backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
        } else if (BlockingUtils.isBlockedByAllowedTimeWindows(currentGroup.getAllowedTimeWindows())) {
            Log.i(TAG, "initialNotificationRefresh: Notification is not shown because of allow time windows set in the config");
            backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
        } else {
            // Both callbacks enqueue the next refresh job, so a failed fetch still keeps the
            // periodic cycle going.
            refreshNotification(categories, new NotificationCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onNotificationRefreshSuccessful() called");
                    backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
                }

                @Override
                public void onError(Throwable error) {
                    Log.i(TAG, "onNotificationRefreshFailed() called with: error = [" + error.getMessage() + "]");
                    backgroundManager.enqueueRefreshJob(categories, config.getRefreshIntervalMs());
                }
            });
        }
    }

    // Returns the first configured group whose name equals the stored type ignoring case; a null
    // type matches nothing. Without a match it builds a "Default" group from the top-level time
    // windows, daily trigger count and minimum interval, so callers always get a non-null group.
    static NotificationConfig.SmartNotificationFrequency.EngagementGroup getCurrentEngagementGroup(NotificationConfig config, String type) {
        List<NotificationConfig.SmartNotificationFrequency.EngagementGroup> allGroups = config.getSmartNotificationFrequency().getEngagementGroups();

        if (!allGroups.isEmpty()) {
            // return the first group matching the stored type
            for (NotificationConfig.SmartNotificationFrequency.EngagementGroup group : allGroups) {
                if (group.getGroupName().equalsIgnoreCase(type)) {
                    Log.d(TAG, "getCurrentEngagementGroup: current group name is: " + group.getGroupName());
                    return group;
                }
            }
        }

        Log.d(TAG, "getCurrentEngagementGroup: create Default group");
        return new NotificationConfig.SmartNotificationFrequency.EngagementGroup()
                .setGroupName(EMPTY_GROUP_NAME)
                .setAllowedTimeWindows(config.getAllowedTimeWindows())
                .setMaxTriggerCountPerDay(config.getMaxTriggerCountPerDay())
                .setMinTriggerIntervalMs(config.getMinTriggerIntervalMs());
    }

    // Sends the group-assignment event once while the stored flag is set, then checks promotion
    // before demotion. If both the engaged and the dismissed limits are reached, only the
    // promotion happens. The event is sent before any change, so it reports the group the user was
    // in at the start of the call.
    static void updateCurrentEngagementGroup(NotificationConfig config, NotificationPreferences localStore, NotificationAnalyticsManager analyticsManager) {
        NotificationConfig.SmartNotificationFrequency.EngagementGroup currentGroup = getCurrentEngagementGroup(config, localStore.getCurrentEngagedGroupType());
        if (localStore.shouldSendEngagementGroupEvent()) {
            analyticsManager.trackUserAssignedToGroup(currentGroup.getGroupName());
            localStore.setShouldSendEngagementGroupEvent(false);
        }

        if (currentGroup.getGroupName().equals(EMPTY_GROUP_NAME)) {
            Log.v(TAG, "updateCurrentEngagementGroup: no actions needed, current group name is " + EMPTY_GROUP_NAME);
        } else {
            // An empty upgrade or downgrade target keeps the user in the current group; the stored
            // type is still rewritten and the promotion or demotion event still fires with the
            // same name on both sides.
            String upgradeTo = TextUtils.isEmpty(currentGroup.getUpgradeTo()) ? currentGroup.getGroupName() : currentGroup.getUpgradeTo();
            String downgradeTo = TextUtils.isEmpty(currentGroup.getDowngradeTo()) ? currentGroup.getGroupName() : currentGroup.getDowngradeTo();

            if (BlockingUtils.isLimitReached(localStore.getEngagedNotificationsCount(), currentGroup.getEngagedNotificationLimit())) {
                Log.d(TAG, "updateCurrentEngagementGroup: update group to: " + upgradeTo);
                localStore.setCurrentEngagedGroupType(upgradeTo);
                analyticsManager.trackGroupPromoted(currentGroup.getGroupName(), upgradeTo);
            } else if (BlockingUtils.isLimitReached(localStore.getDismissedNotificationsCount(), currentGroup.getDismissedNotificationLimit())) {
                Log.d(TAG, "updateCurrentEngagementGroup: downgrade group to: " + downgradeTo);
                localStore.setCurrentEngagedGroupType(downgradeTo);
                analyticsManager.trackGroupDemoted(currentGroup.getGroupName(), downgradeTo);
            }
        }
    }

    // Content production

    void refreshNotification(List<String> categories, @NonNull final NotificationCallback callback) {
        // An empty category list fails immediately without fetching. Loaded content that is empty
        // dismisses the notification, and onSuccess is reported in both the empty and the rendered
        // case.
        Log.v(TAG, "refreshNotification() called");
        if (categories.isEmpty()) {
            callback.onError(new Throwable("Categories list is empty"));
        } else {
            // Passes the thumbnail dimensions computed in the constructor and the configured batch
            // size, so the fetched images fit the expanded layout.
            contentRepository.fetchNotificationContent(contentConfig, config.getPlacementName(), categories, config.getItemsBatchSize(), thumbnailWidth, thumbnailHeight, new ContentCallback() {
                @Override
                public void onContentLoaded(@NonNull TBContent content) {
                    if (content.isEmpty()) {
                        dismissNotification();
                        Log.d(TAG, "onLoadedContent: notification content is empty");
                    } else {
                        // render new notification
                        renderNewNotification(content, 0);
                    }
                    callback.onSuccess();
                }

                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }
            });
        }
    }

    // The new content state is saved before rendering so that page flips and deletions start from
    // this window. Rendering with shouldAnimate true makes this count as a new trigger for the
    // daily limit and the minimum interval.
    private void renderNewNotification(@NonNull TBContent content, int contentIndex) {
        NotificationLayoutConfig layoutConfig = NotificationLayoutConfig.create(config.getLayoutConfig(), content.getPlacements().size());
        // The page count is capped by both the layout's max item count and the number of
        // placements from contentIndex onward. For example, a max of 3 with 2 placements gives 2.
        int pageCount = Math.min(layoutConfig.getMaxItemCount(), content.getPlacements().size() - contentIndex);

        NotificationContentState contentState = new NotificationContentState(contentIndex, pageCount);
        PlacementRequest request = determineNotificationContent(content, contentState, layoutConfig);

        contentRepository.saveContentState(contentState);

        // render a new notification
        renderNotification(request, layoutConfig, true);
    }

    // Takes placements from the state's index for its count, so index plus count must not exceed
    // the placement list. The shown flag is the inverse of the stored arrow-clicked flag.
    // Dismissed is never set for multi-thumbnail layouts; otherwise it is true when count*2 <=
    // content.size(), e.g. count 1 and size 4 gives true, size 1 gives false, and a true value
    // later schedules the content-switch alarm.
    @NonNull
    private PlacementRequest determineNotificationContent(@NonNull TBContent content, @NonNull NotificationContentState contentState, @NonNull NotificationLayoutConfig layoutConfig) {

        // prepare the wanted content
        ArrayList<TBPlacement> placements = new ArrayList<>(content.getPlacements().subList(contentState.getIndex(), contentState.getIndex() + contentState.getCount()));
        PlacementRequest request = new PlacementRequest(placements);
        request.setContentId(notificationUtil.getTitle(config));
        request.setShown(!localStore.isArrowClicked());

        // should dismiss
        if (layoutConfig.getCollapsedLayout() == NotificationLayoutConfig.CollapsedLayout.MultipleThumbnails || layoutConfig.getExpandedLayout() == NotificationLayoutConfig.ExpandedLayout.MultipleThumbnails) {
            request.setDismissed(false);
        } else {
            request.setDismissed(contentState.getCount() * 2 <= content.size());
        }

        return request;
    }

    // The pending content-switch alarm is cancelled before the asynchronous deletion; the
    // re-render in the deletion callback may schedule a new one.
    void removePlacement(String clickedThumbUrl) {
        Log.v(TAG, "removePlacement() called");
        // cancel the pending alarm
        backgroundManager.cancelAlarm();

        contentRepository.deletePlacementByImageUri(clickedThumbUrl, getOnDeletePlacementCallback());
    }

    void removePlacement(TBPlacement placementToDelete) {
        Log.v(TAG, "removePlacement() called");
        // cancel the pending alarm
        backgroundManager.cancelAlarm();

        contentRepository.deletePlacement(placementToDelete, getOnDeletePlacementCallback());
    }

    // An empty result dismisses the notification. Otherwise the saved index is walked down until
    // it is a valid position, e.g. viewing index 2 of 3 placements and deleting one leaves size 2,
    // so index 1 is rendered as a fresh notification.
    private NotificationContentManager.DeletionListener getOnDeletePlacementCallback() {
        return new NotificationContentManager.DeletionListener() {
            @Override
            public void onPlacementDeleted(@NonNull TBContent content, @NonNull NotificationContentState contentState) {
                if (content.isEmpty()) {
                    dismissNotification();
                } else {
                    int newIndex = contentState.getIndex();
                    // clamp the index to the last remaining placement
                    while (newIndex >= content.size()) {
                        newIndex--;
                    }
                    renderNewNotification(content, newIndex);
                }
            }
        };
    }

    // Works from the stored content and state rather than in-memory data; when either is missing
    // or the content is empty, nothing is rendered.
    void renderPrevPage(final boolean updateVisibility) {
        contentRepository.loadContent(new NotificationContentManager.ContentListener() {
            @Override
            public void onContentLoaded(TBContent content, NotificationContentState contentState) {
                if (content != null && !content.isEmpty() && contentState != null) {
                    renderPrevNotificationPage(content, contentState, updateVisibility);
                } else {
                    Log.w(TAG, "renderNextPage: trying to render next page while content or contentState is null");
                }
            }
        });
    }

    void renderNextPage(final boolean updateVisibility) {
        contentRepository.loadContent(new NotificationContentManager.ContentListener() {
            @Override
            public void onContentLoaded(TBContent content, NotificationContentState contentState) {
                if (content != null && !content.isEmpty() && contentState != null) {
                    renderNextNotificationPage(content, contentState, updateVisibility);
                } else {
                    Log.w(TAG, "renderNextPage: trying to render next page while content or contentState is null");
                }
            }
        });
    }

    // Builds a one-placement layout at the previous index. Visibility is reported before the state
    // is saved, and the render is not animated, so it does not count toward the daily limit or
    // reset the trigger interval.
    private void renderPrevNotificationPage(@NonNull TBContent content, @NonNull NotificationContentState contentState, boolean updateVisibility) {
        NotificationLayoutConfig layoutConfig = NotificationLayoutConfig.create(config.getLayoutConfig(), 1);
        NotificationContentState newContentState = new NotificationContentState(getPrevPlacementIndex(content.size(), contentState.getIndex()));
        PlacementRequest request = determineNotificationContent(content, newContentState, layoutConfig);

        if (updateVisibility) {
            TBNotificationStateReceiver.reportVisibility2(appContext, this, request.getPlacements());
        }

        contentRepository.saveContentState(newContentState);

        renderNotification(request, layoutConfig, false);
    }

    // Mirror of the previous-page path, moving forward one placement with wraparound.
    private void renderNextNotificationPage(@NonNull TBContent content, @NonNull NotificationContentState contentState, boolean updateVisibility) {
        NotificationLayoutConfig layoutConfig = NotificationLayoutConfig.create(config.getLayoutConfig(), 1);
        NotificationContentState newContentState = new NotificationContentState(getNextPlacementIndex(content.size(), contentState.getIndex()));
        PlacementRequest request = determineNotificationContent(content, newContentState, layoutConfig);

        if (updateVisibility) {
            TBNotificationStateReceiver.reportVisibility2(appContext, this, request.getPlacements());
        }

        contentRepository.saveContentState(newContentState);

        renderNotification(request, layoutConfig, false);
    }

    /**
     * Return next index of placement, wrapping around to the first one
     *
     * @return int, index
     */
    private int getNextPlacementIndex(int seenArraySize, int index) {
        int newIndex = index + 1;
        if (newIndex >= seenArraySize) {
            newIndex = 0;
        }
        return newIndex;
    }

    /**
     * Return previous index of placement, wrapping around to the last one
     *
     * @return int, index
     */
    private int getPrevPlacementIndex(int seenArraySize, int index) {
        int newIndex = index - 1;
        if (newIndex < 0) {
            newIndex = seenArraySize - 1;
        }
        return newIndex;
    }

    // Render

    private void renderNotification(PlacementRequest request, NotificationLayoutConfig layoutConfig, boolean shouldAnimate) {
        // Any pending switch alarm is cancelled first; onContentRenderSuccess schedules a new one
        // only when the request is marked dismissed.
        backgroundManager.cancelAlarm();

        NotificationRenderer.RenderResult result = renderer.renderNotification(request, layoutConfig);

        if (result.isSuccess()) {
            onContentRenderSuccess(request, shouldAnimate);
        } else {
            Log.e(TAG, "Failed to renderContent with error: " + result.getMessage());
            // A failed render is only logged and tracked; counters and alarms are left untouched.
            analyticsManager.trackFailedToRender(result.getMessage());
        }
    }

    // Cancels the switch alarm and the shown notification but leaves the refresh job and the saved
    // content in place.
    void dismissNotification() {
        Log.v(TAG, "dismissNotification");
        backgroundManager.cancelAlarm();

        renderer.cancelNotification();
    }

    // Handles a dismissal made outside this class: it only cancels the switch alarm and reports
    // the used placements, and it does not cancel the notification itself.
    void onDismissed(ArrayList<TBPlacement> usedPlacements, String publisher, String configId) {
        backgroundManager.cancelAlarm();
        analyticsManager.trackDismissed(usedPlacements, publisher, configId);
    }

    // Only animated renders of new content update the daily counter and the last running time. The
    // counter update reads the previous timestamp, so it has to run before the timestamp is
    // overwritten.
    private void onContentRenderSuccess(PlacementRequest placementRequest, boolean shouldAnimate) {
        Log.d(TAG, "Render successful");
        if (shouldAnimate) {
            // update the daily render counter and the last render time
            updateSuccessfulRenderCounter(localStore.getLastRunningNotificationTime());
            localStore.setLastRunningNotificationTime(System.currentTimeMillis());
        }

        if (placementRequest.isDismissed()) {
            backgroundManager.scheduleAlarm(config.getSwitchContentIntervalMs());
        }

        analyticsManager.trackRender(placementRequest.getPlacements());
    }

    // Resets the daily count when the previous render was not today, then increments it. For
    // example, last render yesterday with count 5 gives 0 and then 1; a render earlier today with
    // count 2 gives 3.
    private void updateSuccessfulRenderCounter(long lastRunningTimestamp) {
        if (!DateUtils.isToday(lastRunningTimestamp)) {
            localStore.setMaxNotificationTriggerCountPerDay(0);
        }

        int nextTriggerCounter = localStore.getMaxNotificationTriggerCountPerDay() + 1;
        localStore.setMaxNotificationTriggerCountPerDay(nextTriggerCounter);
    }

    // Compares elapsed time since the stored refresh timestamp with the configured interval;
    // refreshed 10 minutes ago with a 15-minute interval gives false.
    boolean didRefreshIntervalPass() {
        long timeSinceLastNotificationRefresh = System.currentTimeMillis() - localStore.getNotificationRefreshedTimestamp();
        return timeSinceLastNotificationRefresh >= config.getRefreshIntervalMs();
    }

    // Returns the renderer's current blocked state. The stored flag makes the disabled and
    // enabled-by-system events fire only on a change, not on every check.
    boolean handleNotificationBlockByUser() {
        boolean isNotificationBlockedBySystem;
        boolean isBlockedByUser = renderer.isNotificationBlocked();
        analyticsManager.checkNotificationDisabledStatus(isBlockedByUser);

        if (isBlockedByUser) {
            isNotificationBlockedBySystem = true;
            if (!localStore.isNotificationBlockedBySystem()) {
                analyticsManager.trackNotificationDisabledBySystem();
                localStore.setNotificationBlockedBySystem(true);
            }
        } else {
            isNotificationBlockedBySystem = false;
            if (localStore.isNotificationBlockedBySystem()) {
                analyticsManager.trackNotificationEnabledBySystem();
                localStore.setNotificationBlockedBySystem(false);
            }
        }
        return isNotificationBlockedBySystem;
    }

    // Resolvers

    NotificationConfig getNotificationConfig() {
        // Null if applyConfig has not yet been called.
        return config;
    }

    RefreshScheduler getBackgroundManager() {
        return backgroundManager;
    }

    NotificationPreferences getLocalStore() {
        return localStore;
    }

    NotificationAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    // A stored id of -1 means no custom icon was set, and the application's own icon from its
    // ApplicationInfo is used instead; called from both the constructor and setNotificationIcon.
    private int getNotificationIcon() {
        // Return the icon if set by the developer
        return localStore.getNotificationIconId() != -1
                ? localStore.getNotificationIconId()
                : appContext.getApplicationInfo().icon;
    }
}
