package com.cyratra.android.plus.notification;

import com.cyratra.android.api.TBPlacement;

import java.util.ArrayList;
import java.util.List;

/**
 * The fetched notification content: the placements in display order. Stored as JSON in
 * NotificationPreferences; the list is the live one, so removing from it changes the content.
 */
class TBContent {
    private List<TBPlacement> placements;

    TBContent(List<TBPlacement> placements) {
        // The constructor copies the list, so the caller's list stays separate; getPlacements then
        // hands out this copy itself, not a new one.
        this.placements = new ArrayList<>(placements);
    }

    List<TBPlacement> getPlacements() {
        return placements;
    }

    boolean isEmpty() {
        return placements.isEmpty();
    }

    int size() {
        return placements.size();
    }
}
