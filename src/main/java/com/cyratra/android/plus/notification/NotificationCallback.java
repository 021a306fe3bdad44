package com.cyratra.android.plus.notification;

/**
 * An interface to return status of notifications to the app.
 *
 */
public interface NotificationCallback {

    /**
     * Reports that the notification operation completed.
     */
    void onSuccess();

    /**
     * Reports a failed notification operation with its cause.
     */
    void onError(Throwable throwable);
}
