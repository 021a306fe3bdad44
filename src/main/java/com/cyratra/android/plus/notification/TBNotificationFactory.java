package com.cyratra.android.plus.notification;

import android.content.Context;

import com.cyratra.android.plus.content.ContentManager;
import com.cyratra.android.plus.content.PlacementsConfig;

/**
 * A factory for creating {@link TBNotificationManager}s.
 *
 * Use this class to generate a new {@link TBNotificationManager}.
 *
 */
public class TBNotificationFactory {

    /**
     * This function generates the manager
     * @param context which is used for accessing system resources.
     * @param contentManager the current content manager
     * @param notificationPreferences the notification preferences
     * @return the {@link TBNotificationManager} object.
     */
    public static TBNotificationManager createManager(Context context, ContentManager contentManager, NotificationPreferences notificationPreferences) {
        // Returns a new manager on every call, so repeated calls do not share state through this
        // factory.
        return new TBNotificationManager(context, contentManager, notificationPreferences);
    }

    /**
     * Pass the configuration of the notifications into the manager
     * @param manager the {@link TBNotificationManager} object to save the config into
     * @param config the {@link NotificationConfig} object to save
     * @param placementsConfig the {@link PlacementsConfig} object to save
     */
    public static void applyConfig(TBNotificationManager manager, NotificationConfig config, PlacementsConfig placementsConfig) {
        // Only forwards to the manager, so whatever rules the manager applies to the config apply
        // here too.
        manager.applyConfig(config, placementsConfig);
    }
}
