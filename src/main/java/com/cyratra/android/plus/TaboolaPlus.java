/*
 * Lazily creates a single process-wide instance that owns the notification preferences and a
 * notification manager, and applies fetched configuration to both. init stores publisher, config
 * id and extra parameters, then asks ConfigManager for fresh configs and triggers an asynchronous
 * update. On success it records an analytics event, writes notification settings, initializes
 * TaboolaApi, configures the notification manager and hands the instance to the listener. reInit
 * repeats this with the stored values, while restore either returns at once or applies cached
 * configs. The constructor reads the static application context, so setApplicationContext has to
 * run before the first instance is created.
 */
package com.cyratra.android.plus;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.content.ContentManager;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.content.PlacementsConfig;
import com.cyratra.android.plus.notification.NotificationAnalyticsManager;
import com.cyratra.android.plus.notification.NotificationConfig;
import com.cyratra.android.plus.notification.NotificationPreferences;
import com.cyratra.android.plus.notification.TBNotificationFactory;
import com.cyratra.android.plus.notification.TBNotificationManager;
import com.cyratra.android.plus.notification.crashblock.CrashExceptionHandler;
import com.cyratra.android.plus.notification.crashblock.FrequentCrashBlockConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep prevents shrinking tools from removing or renaming the class, so its public entry points
 * stay reachable by name.
 */
@Keep
public class TaboolaPlus {

    private static final String TAG = TaboolaPlus.class.getSimpleName();

    /**
     * Becomes true only inside applyConfigs after a config has been applied. It is never reset,
     * and restore reads it to choose its fast path.
     */
    private boolean isInitialized = false;

    private TBNotificationManager notificationManager;
    private NotificationPreferences notificationLocalStorage;

    /**
     * Shared by the constructor and every static method. Objects built in the constructor keep
     * whatever context was set at that moment, even if it is replaced later.
     */
    private static Context applicationContext;

    /**
     * Static and checked for null before creation, so at most one handler is built per process.
     */
    private static CrashExceptionHandler sdkPlusUncaughtExceptionHandler;

    /**
     * Guarded by the double check in getInstanceInternal; it is set once and never cleared.
     */
    private static TaboolaPlus singleton = null;

    /**
     * Both collaborators get the same preferences object, so settings written through
     * notificationLocalStorage are the ones the manager reads.
     */
    private TaboolaPlus() {
        notificationLocalStorage = new NotificationPreferences(applicationContext);
        notificationManager = TBNotificationFactory.createManager(applicationContext,
                new ContentManager(applicationContext), notificationLocalStorage);
    }

    /**
     * Creates the instance on the first call only. The crash handler decision is made then, from
     * whatever config is cached at that moment, and is not revisited on later calls.
     */
    private static TaboolaPlus getInstanceInternal() {
        if (singleton == null) {
            synchronized (TaboolaPlus.class) {
                if (singleton == null) {
                    singleton = new TaboolaPlus();
                    initSdkPlusUncaughtExceptionHandler(applicationContext);
                }
            }
        }
        return singleton;
    }

    /**
     * A null context is accepted and only logged; a later first instance creation would then pass
     * null to its collaborators.
     */
    static void setApplicationContext(@Nullable Context context) {
        applicationContext = context;
        if (context == null) {
            Log.e(TAG, "setApplicationContext: context is null");
        } else {
            Log.d(TAG, "setApplicationContext: context is not null");
        }
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Same as the full init with no failure listener and no extra parameters, so a failed fetch is
     * only logged.
     */
    public static void init(String publisher, String configId, @NonNull RetrievedListener listener) {
        init(publisher, configId, listener, null);
    }

    /**
     * Passes null bundle parameters, which leaves the stored extra properties null after the
     * reset.
     */
    public static void init(String publisher, String configId, @NonNull RetrievedListener retrievedListener, @Nullable FailureListener failureListener) {
        init(publisher, configId, null, retrievedListener, failureListener);
    }

    public static void init(String publisher, String configId,
                             @Nullable Map<String, String> bundleParams,
                             @NonNull RetrievedListener retrievedListener,
                             @Nullable FailureListener failureListener) {
        // The instance is created before the version check, so even on old Android versions the
        // listener receives a real instance, though isInitialized stays false there.
        TaboolaPlus instance = getInstanceInternal();
        NotificationPreferences storage = instance.notificationLocalStorage;
        // Below Lollipop nothing is stored or fetched; the listener is called at once with the
        // uninitialized instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "isInitialized: Android version is less than LOLLIPOP. Ignoring call.");
            retrievedListener.onTaboolaPlusRetrieved(instance);
        } else {
            // The reset runs before the new values are written, so stale extra properties are
            // cleared even when bundleParams is null.
            setDefaultSettings(storage);

            storage.setPublisher(publisher);
            storage.setConfigId(configId);
            storage.setExtraProperties(bundleParams);

            // The listener is called later from the ConfigsListener callback, not before init
            // returns, unless ConfigManager reports synchronously.
            applyNewConfigs(publisher, configId, bundleParams, retrievedListener, failureListener, instance);
            ConfigManager.triggerAsyncConfigUpdate(applicationContext, publisher, configId);
        }
    }

    // Resets the stored settings before new configs are applied.
    private static void setDefaultSettings(NotificationPreferences storage) {
        // Notifications stay disabled until applyConfigs writes the flag from the fetched config,
        // so a failed fetch leaves them off.
        storage.setNotificationEnabled(false);
        storage.setScheduled(false);
        storage.setLastContentId("");
        // Casting null selects which setExtraProperties overload is called; a bare null would not
        // pick one.
        storage.setExtraProperties((Map<String, String>) null);
    }

    private static void initSdkPlusUncaughtExceptionHandler(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.v(TAG, "initSdkPlusUncaughtExceptionHandler: Android version is less than LOLLIPOP. Ignoring call.");
            return;
        }

        // Null when no config has been cached yet, as on a first run, and then no handler is
        // installed.
        ConfigManager.CachedSdkConfigContainer cachedSdkConfigContainer = ConfigManager.getCurrentSdkConfig(context);
        if (cachedSdkConfigContainer == null) {
            Log.v(TAG, "initSdkPlusUncaughtExceptionHandler: current sdkPlus config is empty skipping ExceptionHandler init");
            return;
        }

        // The cached config may lack the notifications, kill-switch or crash-block section.
        // If any of them is missing, no handler is installed.
        NotificationConfig notificationsConfig = cachedSdkConfigContainer.getSdkConfig().getNotificationsConfig();
        if (notificationsConfig == null || notificationsConfig.getKillSwitchConfig() == null
                || notificationsConfig.getKillSwitchConfig().getFrequentCrashBlockConfig() == null) {
            Log.v(TAG, "initSdkPlusUncaughtExceptionHandler: crash block config is missing skipping ExceptionHandler init");
            return;
        }
        FrequentCrashBlockConfig frequentCrashBlockConfig = notificationsConfig.getKillSwitchConfig().getFrequentCrashBlockConfig();
        // A handler is built only when the cached crash-block config enables it and none exists
        // yet.
        if (frequentCrashBlockConfig.isFrequentCrashBlockEnabled()) {
            if (sdkPlusUncaughtExceptionHandler == null) {
                sdkPlusUncaughtExceptionHandler = new CrashExceptionHandler(context, frequentCrashBlockConfig);
                // start is posted to the main looper, so it runs on the main thread after this
                // method and the singleton creation have returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sdkPlusUncaughtExceptionHandler.start();
                    }
                });
            }
        }
    }

    /**
     * Returns the manager made in the constructor; applyConfigs reconfigures this same object
     * rather than replacing it.
     */
    public TBNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Uses the publisher, config id and extra properties stored by the last init, without the
     * reset init performs, so notification flags keep their stored state until the new config
     * arrives.
     */
    static void reInit(@NonNull RetrievedListener retrievedListener, @Nullable FailureListener failureListener) {
        TaboolaPlus instance = getInstanceInternal();
        NotificationPreferences storage = instance.notificationLocalStorage;
        final String publisher = storage.getPublisher();
        final String configId = storage.getConfigId();
        applyNewConfigs(publisher, configId, storage.getExtraProperties(), retrievedListener, failureListener, instance);
        ConfigManager.triggerAsyncConfigUpdate(applicationContext, publisher, configId);
    }

    private static void applyNewConfigs(String publisher, String configId,
                                         Map<String, String> bundleParams, @NonNull RetrievedListener retrievedListener,
                                         @Nullable FailureListener failureListener, TaboolaPlus instance) {
        // Analytics tracking runs before applyConfigs, so a refresh is counted even if applying
        // the config later throws.
        ConfigManager.getNewConfigs(applicationContext, publisher, configId, true, new ConfigManager.ConfigsListener() {
            @Override
            public void onConfigsFetched(SdkPlusConfig sdkConfig, LanguagesConfig languages) {
                // A separate preferences object built from the static context feeds the analytics
                // call; the instance's own one is used by applyConfigs.
                NotificationPreferences prefs = new NotificationPreferences(applicationContext);
                new NotificationAnalyticsManager(applicationContext, prefs).trackConfigRefreshed();
                instance.applyConfigs(sdkConfig, languages, bundleParams, retrievedListener);
            }

            @Override
            public void onConfigsFailed(Throwable error) {
                // On failure the retrieved listener is never called and isInitialized is left
                // unchanged.
                Log.e(TAG, "applyNewConfigs: failed to get configs: " + error.getMessage());
                if (failureListener != null) {
                    failureListener.onTaboolaPlusRetrieveFailed(error);
                }
            }
        });
    }

    /**
     * Fast path only when both this instance and TaboolaApi report initialized; otherwise cached
     * configs are applied, with no fresh fetch and no async update triggered.
     */
    static void restore(@NonNull RetrievedListener retrievedListener, @Nullable FailureListener failureListener) {
        TaboolaPlus instance = getInstanceInternal();
        if (instance.isInitialized() && TaboolaApi.getInstance().isInitialized()) {
            Log.i(TAG, "restore: successful (already initialized)");
            retrievedListener.onTaboolaPlusRetrieved(instance);
        } else {
            NotificationPreferences storage = instance.notificationLocalStorage;
            final String publisher = storage.getPublisher();
            final String configId = storage.getConfigId();
            final HashMap<String, String> bundleParams = storage.getExtraProperties();
            // Reads configs through getCurrentConfigs, not getNewConfigs, using the values stored
            // by an earlier init.
            ConfigManager.getCurrentConfigs(applicationContext, publisher, configId, new ConfigManager.ConfigsListener() {
                @Override
                public void onConfigsFetched(SdkPlusConfig sdkConfig, LanguagesConfig languages) {
                    instance.applyConfigs(sdkConfig, languages, bundleParams, retrievedListener);
                }

                @Override
                public void onConfigsFailed(Throwable error) {
                    Log.e(TAG, "restore: failed to get configs: " + error.getMessage());
                    if (failureListener != null) {
                        failureListener.onTaboolaPlusRetrieveFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Steps run in a fixed order: preferences, then TaboolaApi, then the notification manager,
     * then the flag, then the listener. Because the flag is set before the listener runs, a
     * restore call made from inside the listener takes the fast path when TaboolaApi is
     * initialized too.
     */
    private void applyConfigs(@NonNull SdkPlusConfig sdkPlusConfig, @Nullable LanguagesConfig languages,
                              @Nullable Map<String, String> bundleParams, @NonNull RetrievedListener retrievedListener) {

        NotificationConfig notificationConfig = sdkPlusConfig.getNotificationsConfig();
        PlacementsConfig placements = sdkPlusConfig.getContentConfig();

        // getNotificationsConfig is read without a null check here, unlike in
        // initSdkPlusUncaughtExceptionHandler, so the fetched config must carry a notifications
        // section.
        notificationLocalStorage.setNotificationEnabled(notificationConfig.isNotificationsEnabled());
        notificationLocalStorage.setNonClickableUrlMarker(notificationConfig.getNonClickableUrlMarker());

        String variant = notificationConfig.getConfigVariant();
        // A null variant leaves the previously stored variant in place rather than clearing it.
        if (variant != null) {
            notificationLocalStorage.setConfigVariant(variant);
        }

        // TaboolaApi is initialized before the notification manager is configured, so the manager
        // sees an initialized API.
        initTaboolaApi(applicationContext, placements, languages, bundleParams);
        TBNotificationFactory.applyConfig(notificationManager, notificationConfig, placements);

        isInitialized = true;
        retrievedListener.onTaboolaPlusRetrieved(this);
    }

    /**
     * Merges parameters in a fixed order, so later sources win on equal keys. For bundle {"a":"1"}
     * and config extras {"a":"2"} the result holds "a"="2", and enableFullRawDataResponse is
     * always forced to "true" last.
     */
    static void initTaboolaApi(Context context, PlacementsConfig placements,
                                final LanguagesConfig languages, Map<String, String> bundleParams) {
        // The language comes from ConfigManager using the context and the languages config, which
        // may be null here.
        String language = ConfigManager.getLocalizedValue(context, languages);
        String api = placements.getApiConfig().getApiKey();

        // A fresh map is built each call, so the caller's bundleParams and the config's extras are
        // read but not modified.
        Map<String, String> builder = new HashMap<>();

        if (bundleParams != null) {
            builder.putAll(bundleParams);
        }

        // getApiConfig is read again here and, like on the line that reads the API key, is not
        // checked for null.
        HashMap<String, String> extraParams = placements.getApiConfig().getApiExtraProperties();
        if (extraParams != null) {
            builder.putAll(extraParams);
        }

        // Written after both merges, so neither source can override this entry.
        builder.put("enableFullRawDataResponse", "true");

        TaboolaApi.getInstance().init(context, language, api, builder);
    }

    /**
     * Private, so only restore reads it; outside callers cannot test initialization.
     */
    private boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Called with the instance after configs are applied, after a restore fast path, or at once on
     * pre-Lollipop devices.
     */
    public interface RetrievedListener {
        void onTaboolaPlusRetrieved(TaboolaPlus taboolaPlus);
    }

    /**
     * Receives the Throwable from ConfigManager when fetching or loading configs fails; the
     * retrieved listener is not called in that case.
     */
    public interface FailureListener {
        void onTaboolaPlusRetrieveFailed(Throwable error);
    }
}
