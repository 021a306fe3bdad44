/*
 * Sets up TaboolaPlus push notifications and routes their clicks into the browser. init checks the
 * Android version and a remote setting. After a three-second main-thread delay it asks TaboolaPlus
 * for an instance; on success it stores that instance, sets request properties and categories,
 * enables notifications and installs the shared click listener. handleClick passes a notification
 * click intent to the notification manager with the same three properties and the same listener,
 * and setNotificationEnable switches notifications on or off afterwards. All state is static: the
 * retrieved instance, the context that init stores, and one listener that opens clicked URLs.
 */
package com.braranor.browser.homeview.news.taboola;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.plus.TaboolaPlus;
import com.cyratra.android.plus.notification.TBNotificationManager;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.HandlerUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *  打开方式:
 *  <pre>
 *  1. 5.0+机型支持
 *  2. 远程配置里taboola notification enable为true
  * </pre>
 */
public class TaboolaNotification {

    /**
     * Null until the delayed retrieval in init succeeds; setNotificationEnable does nothing while
     * it is null.
     */
    private static TaboolaPlus TABOOLA_PLUS;
    /**
     * Stored by init after the version check but before the settings check, so it is set even when
     * notifications are turned off; the click listener reads it.
     */
    private static Context APP_CONTEXT;
    private static TaboolaOnClickListener TABOOLA_CLICK_LISTENER = new TaboolaOnClickListener() {
        @Override
        public boolean onItemClick(String publisher, String placementName, String url, boolean isAd) {
            BrowserUtils.openUrl(APP_CONTEXT, url, false, false);
            // Every clicked item, ad or organic, is opened in the browser before false is returned
            // to the SDK.
            return false;
        }
    };

    public static void init(final Context context) {
        if (!isAvailable()) {
            return;
        }
        APP_CONTEXT = context;
        boolean enableValue = DataProvider.getInstance().getAppSettings().isTaboolaNotificationEnable();
        if (!enableValue) {
            return;
        }

        // 延迟3秒初始化TaboolaPlus
        HandlerUtils.postOnMainThreadDelay(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread three seconds after init; the result arrives through one
                // of the two listeners, and only the success path stores the instance.
                TaboolaPlus.init(TaboolaUtils.NOTIFICATION_PUBLISHER, TaboolaUtils.NOTIFICATION_CONFIG_ID,
                        new TaboolaPlus.RetrievedListener() {
                            @Override
                            public void onTaboolaPlusRetrieved(TaboolaPlus taboolaPlus) {
                                TABOOLA_PLUS = taboolaPlus;
                                TBNotificationManager notificationManager = taboolaPlus.getNotificationManager();
                                Map<String, String> extraProperties = new HashMap<>();
                                // handleClick sends the same three properties, so a change here
                                // should be made there too.
                                extraProperties.put("allowNonOrganicClickOverride", "true");
                                extraProperties.put("enabledRawDataResponse", "true");
                                extraProperties.put("apiParams", "user.opt_out=false");
                                TaboolaApi.getInstance().setExtraProperties(extraProperties);
                                notificationManager.setCategories(
                                        Arrays.asList(new String[]{"general", "breakingNews"}));
                                notificationManager.enable();
                                TaboolaApi.getInstance().setOnClickListener(TABOOLA_CLICK_LISTENER);
                            }
                        }, new TaboolaPlus.FailureListener() {
                            @Override
                            public void onTaboolaPlusRetrieveFailed(Throwable throwable) {
                                UmeLogger.e("taboola init failed = %s", throwable.toString());
                            }
                        });

            }
        },3000L);
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void handleClick(Intent intent, Context context) {
        if (!isAvailable()) {
            return;
        }
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("allowNonOrganicClickOverride", "true");
        extraParams.put("enabledRawDataResponse", "true");
        extraParams.put("apiParams", "user.opt_out=false");

        // Uses neither the stored instance nor init's delay, so a notification click is passed on
        // even before retrieval has finished.
        TBNotificationManager.handleClick(intent, context, extraParams, TABOOLA_CLICK_LISTENER);
    }

    public static void setNotificationEnable(boolean pushSwitch) {
        if (!isAvailable()) {
            return;
        }
        // A switch made before retrieval completes is not stored, and a later successful retrieval
        // enables notifications regardless.
        if (TABOOLA_PLUS == null) {
            return;
        }
        TBNotificationManager notificationManager = TABOOLA_PLUS.getNotificationManager();
        if (notificationManager != null) {
            if (pushSwitch == true) {
                notificationManager.enable();
            } else {
                notificationManager.disable();
            }
        }
    }
}
