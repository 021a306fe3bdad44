/*
 * Fetches notification content, keeps it in the stored preferences, and removes single placements
 * from it. fetchNotificationContent asks the content repository for placements, keeps those that
 * carry items, saves them as a TBContent and hands them to the caller's callback. The delete and
 * load methods read the stored content and content state on the background executor and report to
 * their listener on the main-thread executor. Writes to preferences from here go through
 * saveContent or saveContentState, both run on the background executor. Placements saved by this
 * class always have at least one item, which the delete paths rely on when they read each
 * placement's first item without checking.
 */
package com.cyratra.android.plus.notification;

import android.util.Log;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.content.ContentManager;
import com.cyratra.android.plus.content.PlacementsConfig;

import java.util.ArrayList;
import java.util.List;

class NotificationContentManager {

    private static final String LOG_TAG = NotificationContentManager.class.getSimpleName();
    /**
     * Source of placements; fetchContent is its only use in this class.
     */
    private final ContentManager contentRepository;
    /**
     * Holds the stored content, content state and refresh timestamp that the methods here read or
     * write.
     */
    private final NotificationPreferences preferences;
    private final NotificationAnalyticsManager stats;
    /**
     * Supplies the background executor for preference reads and writes and the main-thread
     * executor for listener calls.
     */
    private final NotificationExecutors executors;

    NotificationContentManager(ContentManager contentRepository,
                               NotificationPreferences preferences,
                               NotificationAnalyticsManager stats,
                               NotificationExecutors executors) {
        this.contentRepository = contentRepository;
        this.preferences = preferences;
        this.stats = stats;
        this.executors = executors;
    }

    /**
     * Requests placements and, on success, replaces the stored content with those that carry
     * items; screenWidth, width and height are passed on to the repository unchanged.
     */
    void fetchNotificationContent(PlacementsConfig placementsConfig,
                                  String placementName,
                                  List<String> categories,
                                  int screenWidth,
                                  int width ,
                                  int height,
                                  ContentCallback callback) {


        Log.d(LOG_TAG, "Fetching new content with: placementName = [" + placementName + "], categories = [" + categories + "], numberOfItems = [" + screenWidth + "]");
        contentRepository.fetchContent(placementsConfig,
                placementName,
                categories,
                screenWidth,
                width,
                height,
                false,
                new ContentManager.PlacementsCallback() {
                    @Override
                    public void onSuccess(List<TBPlacement> placements) {
                        // The refresh time is recorded on every success, even when all placements
                        // turn out empty and the saved content has no placements.
                        preferences.setNotificationRefreshedTimestamp(System.currentTimeMillis());
                        List<TBPlacement> itemsList = new ArrayList<>();
                        for (TBPlacement placement : placements) {
                            // Placements with a null or empty item list are dropped; e.g. three
                            // placements with 1, 0 and 2 items give a list of two. Only the first
                            // item of a kept placement is read by the delete paths, hence the
                            // warning when there are more.
                            if (placement.getItems() != null && !placement.getItems().isEmpty()) {
                                if (placement.getItems().size() > 1) {
                                    Log.w(LOG_TAG, "onNotificationContentFetched: placement has more than one item");
                                }

                                itemsList.add(placement);

                                // Checked once per kept placement, so an uninitialized API is
                                // reported as many times as placements are kept.
                                if (!TaboolaApi.getInstance().isInitialized()) {
                                    NotificationAnalyticsManager.reportApiNotInitialized("TBNotificationRepository: loadNewContent: getNotificationContent(): onNotificationContentFetched()");
                                }
                            }
                        }

                        final TBContent content = new TBContent(itemsList);
                        // Saving is queued on the background executor, so the callback below can
                        // run before the content is written.
                        saveContent(content);
                        stats.trackContentRefreshSuccess(itemsList.size());
                        callback.onContentLoaded(content);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        // On failure the stored content and refresh timestamp stay as they were.
                        stats.trackContentRefreshFailed();
                        callback.onError(exception);
                    }
                });
    }


    /**
     * Removes the first stored placement whose first item's thumbnail URL equals imageUri, with
     * both rebuilt through buildImageUrl at width and height 0 so they are compared in the same
     * form.
     */
    void deletePlacementByImageUri(final String imageUri, final DeletionListener listener) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The content and state read here are the ones later passed to the listener.
                final TBContent content = preferences.getContent();
                final NotificationContentState state = preferences.getContentState();
                String cleanSensitiveDataUri = com.cyratra.android.utils.ImageUrlUtils.buildImageUrl(imageUri, 0, 0);

                List<TBPlacement> placements = content.getPlacements();
                boolean wasDeleted = false;
                for (int i = 0; i < placements.size(); i++) {
                    // getItemThumbnailUrl returns null for a missing or unparsable thumbnail; such
                    // a placement never matches, because equals is called on the rebuilt imageUri.
                    final String thumbnail = NotificationDataHelper.getItemThumbnailUrl(placements.get(i).getItems().get(0), 0, 0);

                    if (cleanSensitiveDataUri.equals(thumbnail)) {
                        placements.remove(i);
                        wasDeleted = true;
                        // Only the first match is removed; stopping here also keeps the index loop
                        // from skipping the element that shifts into slot i.
                        break;
                    }
                }

                // The listener is called only when something was removed; a miss only logs, so an
                // image already deleted produces no callback.
                if (wasDeleted) {
                    saveContent(content);
                    Log.d(LOG_TAG, "deletePlacement by imageUri: found and deleted invalid item");
                    executors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPlacementDeleted(content, state);
                        }
                    });
                } else {
                    Log.d(LOG_TAG, "deletePlacement by imageUri: deletion failed: didn't find an item (it's possible that item was already deleted by a different thumbnail fail)");
                }
            }
        });
    }


    /**
     * Same flow as deletePlacementByImageUri, but each placement is matched on the "id" value of
     * its first item.
     */
    void deletePlacement(final TBPlacement item, final DeletionListener listener) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final TBContent content = preferences.getContent();
                final NotificationContentState state = preferences.getContentState();

                List<TBPlacement> placements = content.getPlacements();
                boolean wasDeleted = false;
                for (int i = 0; i < placements.size(); i++) {
                    final TBPlacement placement = placements.get(i);
                    if (hasSameItemId(item, placement)) {
                        placements.remove(i);
                        wasDeleted = true;
                        break;
                    }
                }

                if (wasDeleted) {
                    saveContent(content);
                    executors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPlacementDeleted(content, state);
                        }
                    });
                } else {
                    Log.w(LOG_TAG, "deletePlacement by imageUri : deletion failed: didn't find an item");
                }
            }
        });
    }

    /**
     * Compares the "id" extra-data values of both placements' first items; the trigger's id must
     * not be null, since equals is called on it, while a null id on the stored side just gives
     * false.
     */
    private boolean hasSameItemId(TBPlacement trigger, TBPlacement item) {
        String itemId1 = (String) trigger.getItems().get(0).getExtraDataMap().get("id");
        String itemId2 = (String) item.getItems().get(0).getExtraDataMap().get("id");
        return itemId1.equals(itemId2);
    }

    /**
     * Reads the stored content and state in the background and hands both to the listener on the
     * main thread; either may be null when nothing has been stored yet.
     */
    void loadContent(final ContentListener listener) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final TBContent content = preferences.getContent();
                final NotificationContentState contentState = preferences.getContentState();
                executors.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onContentLoaded(content, contentState);
                    }
                });
            }
        });
    }

    /**
     * The preferences' in-memory state changes only when this background task runs, not when this
     * method returns.
     */
    void saveContentState(final NotificationContentState contentState) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                preferences.setContentState(contentState);
            }
        });
    }

    @SuppressWarnings("Convert2Lambda")
    private void saveContent(final TBContent content) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                preferences.setContent(content);
            }
        });
    }

    /**
     * Receives stored content and state from loadContent on the main-thread executor.
     */
    public interface ContentListener {
        void onContentLoaded(TBContent loadedContent, NotificationContentState contentState);
    }

    /**
     * Receives the content after a removal, together with the state read before it.
     */
    public interface DeletionListener {
        void onPlacementDeleted(TBContent content, NotificationContentState contentState);
    }
}
