/*
 * Handles broadcasts from the notification's actions, each identified by the int extra
 * "intent_key_request_code" and dispatched in handleRequestCode. While notificationManager is
 * still null, onReceive first restores the SDK instance asynchronously to fill the three instance
 * fields. If the content API is not yet initialized, it also fetches configs and initializes the
 * API before dispatching. Request codes cover item and attribution clicks, next, previous and
 * automatic page switches, dismissal, and image-load failure. The static timestamps are shared by
 * every receiver instance in the process and suppress repeated taps that arrive within a short
 * window. Engagement and dismissal counters in localStore are kept as opposing streaks: each kind
 * of event resets the other's count.
 */
package com.cyratra.android.plus.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.ConfigManager;
import com.cyratra.android.plus.SdkPlusConfig;
import com.cyratra.android.plus.TaboolaPlus;
import com.cyratra.android.plus.TaboolaPlusBridge;
import com.cyratra.android.plus.content.LanguagesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TBNotificationStateReceiver extends BroadcastReceiver {

    private static final String logTag = TBNotificationStateReceiver.class.getSimpleName();

    /**
     * These three fields are set together in the restore callback. handleRequestCode and its
     * helpers dereference them, so dispatch may only happen after they are set.
     */
    private TBNotificationManager notificationManager;
    private NotificationPreferences localStore;
    private NotificationAnalyticsManager analyticsManager;

    /**
     * Timestamps in milliseconds since the epoch of the last handled next, previous and item-click
     * events. Starting at 0 lets the first event always pass. For example, with lastNextMs at
     * 1000, a next tap at 1400 is ignored because 1400 < 1500, while a tap at 1600 is handled.
     */
    private static long lastNextMs = 0;
    private static long lastPrevMs = 0;
    private static long lastItemClickMs = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Every action carries its request code as an extra, so a null intent or one without
        // extras is dropped silently.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // Below Lollipop, the broadcast is only logged and never dispatched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(logTag, "onReceive : Android version is less than LOLLIPOP. No events were supposed to be sent.");
        } else {
            if (notificationManager == null) {
                TaboolaPlusBridge.restore(new TaboolaPlus.RetrievedListener() {
                    @Override
                    public void onTaboolaPlusRetrieved(final TaboolaPlus taboolaPlus) {
                        notificationManager = taboolaPlus.getNotificationManager();
                        localStore = notificationManager.getLocalStore();
                        analyticsManager = notificationManager.getAnalyticsManager();

                        // When the content API is initialized, dispatch happens right away.
                        // Otherwise the missing init is reported, configs are fetched, and the API
                        // is initialized before dispatch. If the config fetch fails, the request
                        // is only logged and dropped.
                        if (TaboolaApi.getInstance().isInitialized()) {
                            handleRequestCode(context, intent);
                        } else {
                            analyticsManager.reportApiNotInitializedAsync("TBNotificationStateReceiver: onReceive(): onTaboolaPlusRetrieved()");

                            final HashMap<String, String> extraProperties = localStore.getExtraProperties();
                            ConfigManager.getCurrentConfigs(context, localStore.getPublisher(), localStore.getConfigId(), new ConfigManager
                                                                        .ConfigsListener() {
                                @Override
                                public void onConfigsFetched(SdkPlusConfig sdkConfig, LanguagesConfig languagesConfig) {
                                    TaboolaPlusBridge.initTaboolaApi(context, sdkConfig.getContentConfig(), languagesConfig, extraProperties);
                                    handleRequestCode(context, intent);
                                }

                                @Override
                                public void onConfigsFailed(Throwable throwable) {
                                    Log.e(logTag, "onReceive: failed to handle request : onConfigsFailed: fail to get configs");
                                }
                            });
                        }
                    }
                }, new TaboolaPlus.FailureListener() {
                    @Override
                    public void onTaboolaPlusRetrieveFailed(Throwable throwable) {
                        Log.e(logTag, "onReceive: failed to handle request : Taboola Plus restore failed : " + throwable.getMessage());
                    }
                });
            } else {
                handleRequestCode(context, intent);
            }
        }

    }

    private void handleRequestCode(Context context, Intent intent) {
        // A missing request code defaults to -1, which falls through to the default branch and is
        // logged as illegal.
        int requestCode = intent.getIntExtra("intent_key_request_code", -1);

        switch (requestCode) {
            // Code 5000 is a plain item click. Codes 5100 to 5205 below call the same handler with
            // isAttributionClick true.
            case 5000:
                resetPageCounters();
                handleItemClick(context, intent, false);
                break;

            case 5100:
            case 5101:
            case 5102:
            case 5200:
            case 5201:
            case 5202:
            case 5203:
            case 5204:
            case 5205:
                resetPageCounters();
                handleItemClick(context, intent, true);
                break;

            case 6100:
            case 6200:
                // The counters are updated before the debounce check, so a tap that is then
                // ignored still counts as engagement. The same order applies to next and previous.
                resetPageCounters();
                Log.v(logTag, "onReceive: attribution click");

                // This branch reads lastItemClickMs but never updates it, so only a recent item
                // click, not an earlier attribution click, suppresses it within the 3000 ms
                // window.
                if (System.currentTimeMillis() < lastItemClickMs + 3000) {
                    break;
                }

                ArrayList<TBPlacement> selectedPlacementForAttribution = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
                reportVisibility2(context, notificationManager, selectedPlacementForAttribution);

                collapseStatusBar(context);

                // With the device locked and custom unlock supported, the popup is opened through
                // the unlock activity; otherwise the popup opens directly.
                if (TBDeviceInfoUtil.isDeviceLocked(context) && TBDeviceInfoUtil.isCustomScreenUnlockSupported(context)) {
                    Log.d(logTag, "handleRequest: attribution click");

                    TaboolaUnlockActivity.launchAttributionUnlock(context);
                } else {
                    PopupLauncher.openPopup(context);
                }
                break;
            case 3100:
            case 3200:
                resetPageCounters();
                Log.v(logTag, "onReceive: next");

                // Auto-switch (3500) shares lastNextMs with this branch. A manual next and an
                // automatic switch within 500 ms of each other therefore suppress one another.
                if (System.currentTimeMillis() < lastNextMs + 500) {
                    break;
                }

                ArrayList<TBPlacement> placementsToTrackNext = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
                reportVisibility2(context, notificationManager, placementsToTrackNext);
                String collapsedTemplateName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
                String expandedTemplateName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
                analyticsManager.trackNextItem(placementsToTrackNext, collapsedTemplateName, expandedTemplateName);
                localStore.setArrowClicked(true);

                notificationManager.renderNextPage(true);
                lastNextMs = System.currentTimeMillis();
                break;

            // Unlike a manual next, the automatic switch leaves the engagement counters and the
            // arrow-clicked flag untouched, so it is not counted as user engagement.
            case 3500:
                Log.v(logTag, "onReceive: auto_switch");

                if (System.currentTimeMillis() < lastNextMs + 500) {
                    break;
                }

                notificationManager.renderNextPage(false);
                analyticsManager.trackAutoNextItem();
                lastNextMs = System.currentTimeMillis();
                break;
            case 2100:
            case 2200:
                resetPageCounters();
                Log.v(logTag, "onReceive: prev");

                if (System.currentTimeMillis() < lastPrevMs + 500) {
                    break;
                }

                ArrayList<TBPlacement> placementsToTrackPrev = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
                reportVisibility2(context, notificationManager, placementsToTrackPrev);
                String collapsedName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
                String expandedNamed = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
                analyticsManager.trackPrevItem(placementsToTrackPrev, collapsedName, expandedNamed);
                localStore.setArrowClicked(true);

                notificationManager.renderPrevPage(true);
                lastPrevMs = System.currentTimeMillis();
                break;
            case 4000:
                // The mirror image of resetPageCounters. For example, engaged 3 and dismissed 0
                // become engaged 0 and dismissed 1; a later next tap turns them into engaged 1 and
                // dismissed 0.
                markDismissRequest();
                Log.v(logTag, "onReceive: notification dismissed");

                ArrayList<TBPlacement> placementsToTrackDismiss = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
                reportVisibility2(context, notificationManager, placementsToTrackDismiss);
                String preDismissCollapsedName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
                String preDismissExpandedName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");

                notificationManager.onDismissed(placementsToTrackDismiss, preDismissCollapsedName, preDismissExpandedName);
                break;
            // Image-load failure removes the item matching the failed URI. It neither touches the
            // counters nor is debounced.
            case 3600:
                Log.w(logTag, "onReceive: ImageLoadFailed: removing current item");
                String imageUri = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI");
                analyticsManager.trackFailedToLoadImage(imageUri);
                notificationManager.removePlacement(imageUri);
                break;
            default:
                Log.e(logTag, "onReceive: Illegal request code: " + requestCode);
        }
    }

    /**
     * Increments the engaged streak and clears the dismissed streak. For example, engaged 2 and
     * dismissed 4 become engaged 3 and dismissed 0.
     */
    private void resetPageCounters() {
        int engagedCount = localStore.getEngagedNotificationsCount() + 1;
        localStore.setEngagedNotificationsCount(engagedCount);
        localStore.setDismissedNotificationsCount(0);
    }

    private void markDismissRequest() {
        int dismissedCount = localStore.getDismissedNotificationsCount() + 1;
        localStore.setDismissedNotificationsCount(dismissedCount);
        localStore.setEngagedNotificationsCount(0);
    }

    /**
     * Ignores clicks within 3000 ms of the last handled item click. Otherwise it collapses the
     * shade, reports visibility, starts the click intent, tracks the tap and removes the clicked
     * placement. The timestamp is written last, once all of that has run.
     */
    private void handleItemClick(Context context, Intent intent, boolean isAttributionClick) {
        Log.v(logTag, "onReceive: item clicked");

        if (System.currentTimeMillis() < lastItemClickMs + 3000) {
            return;
        }

        collapseStatusBar(context);

        ArrayList<TBPlacement> placementListToTrackClick = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        reportVisibility2(context, notificationManager, placementListToTrackClick);

        Intent clickIntent = new Intent("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context. With
        // CLEAR_TOP and SINGLE_TOP, an existing instance at the top of the task receives the
        // intent instead of a new one being created.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TBPlacement clickedPlacement = intent.getParcelableExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT");

        clickIntent.putExtra("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT_PLACEMENT", clickedPlacement);
        clickIntent.putExtra("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT_ITEM_INDEX", 0);
        // Only an intent with no component, no selector, this action and this package passes
        // TaboolaUnlockActivity.isClickEventIntent. Changes to this intent must keep that shape,
        // or clicks routed through the unlock activity will be ignored.
        clickIntent.setPackage(context.getPackageName());

        // The URL is read from the "url" entry in the extra data of the placement's first item.
        String url =
                clickedPlacement.getItems().get(0).getExtraDataMap().get("url");
        String marker = localStore.getNonClickableUrlMarker();

        try {
            // While the device is locked, go through the unlock activity first
            boolean shouldLaunchWithTaboolaUnlock = isAttributionClick && TBDeviceInfoUtil.isDeviceLocked(context);
            if (shouldLaunchWithTaboolaUnlock) {
                TaboolaUnlockActivity.launchWithClickIntent(context, clickIntent);
            } else {
                context.startActivity(clickIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, e.getMessage());
        }

        // String.contains("") is always true, so without the emptiness check an empty marker would
        // mark every URL as non-clickable. For example, a url "abc-MARK-def" with marker "MARK"
        // gives true, and any url with marker "" gives false.
        boolean isNonClickable = url.contains(marker) && !marker.isEmpty();
        String collapsedName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
        String expandedName = intent.getStringExtra("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
        analyticsManager.trackTapNotification(clickedPlacement, isNonClickable, collapsedName, expandedName);
        notificationManager.removePlacement(clickedPlacement);

        lastItemClickMs = System.currentTimeMillis();
    }

    /**
     * Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS closes the notification shade, so the launched
     * screen is visible.
     */
    private void collapseStatusBar(Context context) {
        Log.d(logTag, "collapseStatusBar: ");
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);
    }

    /**
     * Static so it can be called without a receiver instance. For each placement it notifies
     * availability and then visibility of the first item only. If the content API is not
     * initialized, it first fetches configs and initializes the API, and skips the notifications
     * entirely if that fetch fails. placements must be non-null; an empty list makes no item
     * calls.
     */
    static void reportVisibility2(final Context context, TBNotificationManager notificationManager, final List<TBPlacement> placements) {
        if (TaboolaApi.getInstance().isInitialized()) {
            for (TBPlacement placement : placements) {
                TBRecommendationItem item =  placement.getItems().get(0);
                item.notifyAvailable();
                item.notifyVisible();
            }
        } else {
            NotificationAnalyticsManager analyticsManager = notificationManager.getAnalyticsManager();
            analyticsManager.reportApiNotInitializedAsync("TBNotificationStateReceiver: reportVisibility()");

            final NotificationPreferences localStore = notificationManager.getLocalStore();

            final HashMap<String, String> extraProperties = localStore.getExtraProperties();
            ConfigManager.getCurrentConfigs(context, localStore.getPublisher(), localStore.getConfigId(), new ConfigManager
                                                        .ConfigsListener() {
                @Override
                public void onConfigsFetched(SdkPlusConfig sdkConfig, LanguagesConfig languagesConfig) {
                    TaboolaPlusBridge.initTaboolaApi(context, sdkConfig.getContentConfig(), languagesConfig, extraProperties);

                    for (TBPlacement placement : placements) {
                        TBRecommendationItem item =  placement.getItems().get(0);
                        item.notifyAvailable();
                        item.notifyVisible();
                    }
                }

                @Override
                public void onConfigsFailed(Throwable throwable) {
                    Log.e(logTag, "onReceive: failed to handle request : onConfigsFailed: fail to get configs");
                }
            });
        }
    }
}
