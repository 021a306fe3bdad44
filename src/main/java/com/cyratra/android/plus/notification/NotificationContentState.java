package com.cyratra.android.plus.notification;

/**
 * Which part of the content is on screen: the index of the first shown placement and how many are
 * shown from there. Stored as JSON in NotificationPreferences.
 */
class NotificationContentState {
    private int index;
    private int count;

    NotificationContentState(int index, int count) {
        this.index = index;
        this.count = count;
    }

    /**
     * Shows one placement, starting at index.
     */
    NotificationContentState(int index) {
        this(index, 1);
    }

    int getIndex() {
        return index;
    }

    int getCount() {
        return count;
    }
}
