/*
 * Keeps two remotely served configs, the SDK config and the languages config, in SharedPreferences
 * as Gson JSON, each wrapped with the time it was saved, in a "current" slot and a "new" slot.
 * getCurrentConfigs serves the current slots and getNewConfigs the new slots, and either one falls
 * back to a network fetch when the cache cannot be used; that fetch goes through ConfigFetcher,
 * which waits for both requests and then writes its result into all four slots.
 * triggerAsyncConfigUpdate refreshes only the new slots in the background, and getNewConfigs with
 * a merge flag copies them into the current slots. Each save of a new SDK config also rotates the
 * previous and current configs held by NotificationPreferences and may re-roll two analytics
 * flags. getLocalizedValue picks a per-locale string from a languages config.
 */
package com.cyratra.android.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.notification.NotificationPreferences;
import com.cyratra.android.plus.notification.RequestInterceptor;
import com.cyratra.android.plus.notification.TBDeviceInfoUtil;
import com.cyratra.android.plus.params.DeviceParams;
import com.cyratra.android.utils.AdvertisingIdProvider;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigManager {

    /**
     * One preferences file holds all four slots; the version suffix in the SDK keys means JSON
     * saved under any other key is never read, so a key change acts like an empty cache and forces
     * a fetch.
     */
    private static final String SHARED_PREFERENCES_KEY = "com.cyratra.android.reader.SHARED_PREFERENCES_KEY";
    private static final String CURRENT_SDK_CONFIG_JSON = "CURRENT_SDK_CONFIG_JSON_v1_2";
    private static final String NEW_SDK_CONFIG_JSON = "NEW_SDK_CONFIG_JSON_v1_2";

    private static final String CURRENT_LANGUAGES_CONFIG_JSON = "CURRENT_LANGUAGES_CONFIG_JSON";
    private static final String NEW_LANGUAGES_CONFIG_JSON = "NEW_LANGUAGES_CONFIG_JSON";

    /**
     * Minimal config version accepted from the server: "1.2.4" or "1.3.0" passes, "1.2.2" fails,
     * and the exact string "1.2.3" passes.
     */
    private static final String SUPPORTED_CONFIG_VERSION = "1.2.3";
    private static final String TAG = ConfigManager.class.getSimpleName();
    /**
     * Used as the last fallback key in the localization map lookup.
     */
    private static final String DEFAULT_CHANCE = "default";

    /**
     * The current slots are checked only for presence and version, not for age. On a cache hit the
     * callback runs before this method returns; on a miss it runs later from the network
     * callbacks.
     */
    public static void getCurrentConfigs(final Context context, String publisher, String appId, final ConfigsListener callback) {
        CachedSdkConfigContainer currentConfig = getCurrentSdkConfig(context);
        CachedLanguagesConfigContainer currentLanguagesConfig = getCurrentLanguagesConfig(context);

        // A cached version that cannot be validated is treated as unsupported, since
        // isVersionSupported may throw for a malformed or equal-but-differently-formatted version.
        if (currentConfig == null || currentLanguagesConfig == null ||
                !isConfigVersionSupported(currentConfig.getSdkConfig().getConfigVersion())) {
            Log.d(TAG, "getCurrentConfigs: config cache is empty or expired, getting new configs");
            fetchRemoteConfigs(context, publisher, appId, callback);
        } else {
            callback.onConfigsFetched(currentConfig.getSdkConfig(), currentLanguagesConfig.getLanguagesConfig());
        }
    }

    /**
     * Unlike getCurrentConfigs, this path also refetches when either new slot is older than its
     * own expiration time. With isMergeOperation the new slots are copied into the current slots
     * before the callback, so later getCurrentConfigs calls see the same data.
     */
    static void getNewConfigs(final Context context, String publisher, String appId, boolean isMergeOperation,
                              final ConfigsListener callback) {
        CachedSdkConfigContainer newConfig = getNewSdkConfig(context);
        CachedLanguagesConfigContainer newLanguagesConfig = getNewLanguagesConfig(context);

        if (newConfig == null || newLanguagesConfig == null ||
                newConfig.isExpired() || newLanguagesConfig.isExpired() ||
                    !isConfigVersionSupported(newConfig.getSdkConfig().getConfigVersion())) {
            Log.d(TAG, "getNewConfigs: config cache is empty or expired, getting new configs");
            fetchRemoteConfigs(context, publisher, appId, callback);
        } else {
            if (isMergeOperation) {
                saveCurrentSdkConfig(context, newConfig);
                saveCurrentLanguagesConfig(context, newLanguagesConfig);
            }

            callback.onConfigsFetched(newConfig.getSdkConfig(), newLanguagesConfig.getLanguagesConfig());
        }
    }

    /**
     * A fresh ConfigFetcher per call keeps the finished flag and partial results from leaking
     * between fetches.
     */
    private static void fetchRemoteConfigs(final Context context, String publisher, String appId, final ConfigsListener callback) {
        new ConfigFetcher().fetch(context,publisher,appId, new ConfigsListener() {
            @Override
            public void onConfigsFetched(SdkPlusConfig theConfig, LanguagesConfig languagesConfig) {
                Log.d(TAG, "getCurrentConfigs: successfully fetched configs from remote");
                // The save time set here is what isExpired later measures against.
                CachedSdkConfigContainer cachedSdkConfigContainer = new CachedSdkConfigContainer(System.currentTimeMillis(), theConfig);
                CachedLanguagesConfigContainer cachedLanguagesConfigContainer = new CachedLanguagesConfigContainer(System.currentTimeMillis(), languagesConfig);
                saveCurrentSdkConfig(context, cachedSdkConfigContainer);
                // Writing the same container to both slots lets both getters hit the cache next
                // time. The version check comes after saving, so an unsupported config is still
                // stored, but getCurrentConfigs and getNewConfigs both reject it again on the next
                // call and refetch.
                saveNewSdkConfig(context, cachedSdkConfigContainer);

                saveCurrentLanguagesConfig(context, cachedLanguagesConfigContainer);
                saveNewLanguagesConfig(context, cachedLanguagesConfigContainer);

                if (isConfigVersionSupported(
                        cachedSdkConfigContainer.getSdkConfig().getConfigVersion())) {
                    callback.onConfigsFetched(theConfig, languagesConfig);
                } else {
                    Throwable error = new Throwable("minimal config version supported by sdk+ is higher than currently available on the server");
                    Log.e(TAG, "error while getting configs from remote: " + error.getMessage());
                    callback.onConfigsFailed(error);
                }
            }

            @Override
            public void onConfigsFailed(Throwable error) {
                Log.e(TAG, "failed to get configs from remote: " + error.getMessage());
                callback.onConfigsFailed(error);
            }
        });
    }

    /**
     * Fire and forget: each response is stored independently into the new slots only, with no
     * version or content check, and nothing is reported back to the caller; the current slots
     * change only through a merge in getNewConfigs or a full fetch.
     */
    public static void triggerAsyncConfigUpdate(final Context context, String publisher, String appId){
        fetchConfigsFromApi(
                context,
                publisher,
                appId,
                new Callback<SdkPlusConfig>() {
                    @Override
                    public void onResponse(Call<SdkPlusConfig> call, Response<SdkPlusConfig> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "triggerAsyncConfigUpdate: onResponse successful. ");
                            CachedSdkConfigContainer configContainer = new CachedSdkConfigContainer(System.currentTimeMillis(), response.body());
                            saveNewSdkConfig(context, configContainer);
                        } else {
                            Log.e(TAG, "triggerAsyncConfigUpdate: onResponse unsuccessful. " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<SdkPlusConfig> call, Throwable error) {
                        Log.e(TAG, "triggerAsyncConfigUpdate: onFailure: failed to refresh config. " + error.getMessage(), error);
                    }
                },
                new Callback<LanguagesConfig>() {
                    @Override
                    public void onResponse(Call<LanguagesConfig> call, Response<LanguagesConfig> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "triggerAsyncLanguagesConfigUpdate: onResponse successful. ");
                            CachedLanguagesConfigContainer languagesConfigContainer = new CachedLanguagesConfigContainer(System.currentTimeMillis(), response.body());
                            saveNewLanguagesConfig(context, languagesConfigContainer);
                        } else {
                            Log.e(TAG, "triggerAsyncLanguagesConfigUpdate: onResponse unsuccessful. " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<LanguagesConfig> call, Throwable error) {
                        Log.e(TAG, "triggerAsyncLanguagesConfigUpdate: onFailure: failed to refresh config. " + error.getMessage(), error);
                    }
                }
        );
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this in the same process already sees the new JSON.
     */
    private static void saveCurrentSdkConfig(Context context, CachedSdkConfigContainer config) {
        String currentConfigJson = new Gson().toJson(config);
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(CURRENT_SDK_CONFIG_JSON, currentConfigJson).apply();
    }

    /**
     * Order matters: the stored current config is first copied to "previous", then replaced, and
     * only then does updateNotificationChances compare the two. A null container clears the
     * current config, which turns both analytics flags off.
     */
    private static void saveNewSdkConfig(Context context, CachedSdkConfigContainer config) {
        NotificationPreferences notificationPreferences = new NotificationPreferences(context);
        notificationPreferences.setPreviousConfig(notificationPreferences.getCurrentConfigJson());
        if (config != null) {
            notificationPreferences.setCurrentConfig(config.sdkConfig);
        } else {
            notificationPreferences.setCurrentConfig((SdkPlusConfig) null);
        }
        updateNotificationChances(context);
        String newConfigJson = new Gson().toJson(config);
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(NEW_SDK_CONFIG_JSON, newConfigJson).apply();
    }

    /**
     * Each flag is re-rolled only when there is no previous config or its frequency changed, so
     * repeated refreshes with the same frequency keep the earlier outcome instead of rolling
     * again.
     */
    private static void updateNotificationChances(Context context) {
        NotificationPreferences notificationPreferences = new NotificationPreferences(context);
        SdkPlusConfig previousConfig = notificationPreferences.getParsedPreviousConfig();
        SdkPlusConfig currentConfig = notificationPreferences.getCurrentConfig();
        if (currentConfig == null) {
            notificationPreferences.setAmplitudeAnalyticsEnabled(false);
            notificationPreferences.setKibanaAnalyticsEnabled(false);
        } else {
            float newAmplitudeChance = currentConfig.getContentConfig().getAmplitudeReportFrequency();
            float newKibanaChance = currentConfig.getContentConfig().getKibanaReportFrequency();
            if (previousConfig == null || previousConfig.getContentConfig().getAmplitudeReportFrequency() != newAmplitudeChance) {
                notificationPreferences.setAmplitudeAnalyticsEnabled(isWithinChance(newAmplitudeChance));
            }
            if (previousConfig == null || previousConfig.getContentConfig().getKibanaReportFrequency() != newKibanaChance) {
                notificationPreferences.setKibanaAnalyticsEnabled(isWithinPercentage(newKibanaChance));
            }
        }
    }

    /**
     * nextInt(100) yields 0..99 and the flag is on when the roll is at most 100 × percentage: 0.25
     * gives 26 winning rolls out of 100, 0 still gives one (roll 0), and 1.0 or more always wins.
     */
    private static boolean isWithinPercentage(float percentage) {
        float randomPercentage = new Random().nextInt(100);
        return randomPercentage <= 100.f * percentage;
    }

    /**
     * Same roll and threshold as isWithinPercentage, so a chance of 0.5 turns the flag on for
     * rolls 0..50.
     */
    private static boolean isWithinChance(float chance) {
        float randomChance = new Random().nextInt(100);
        return randomChance <= 100.f * chance;
    }

    private static void saveCurrentLanguagesConfig(Context context, CachedLanguagesConfigContainer config) {
        String currentConfigJson = new Gson().toJson(config);
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(CURRENT_LANGUAGES_CONFIG_JSON, currentConfigJson).apply();
    }

    private static void saveNewLanguagesConfig(Context context, CachedLanguagesConfigContainer config) {
        String newConfigJson = new Gson().toJson(config);
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(NEW_LANGUAGES_CONFIG_JSON, newConfigJson).apply();
    }

    /**
     * With no stored string the lookup yields null and Gson returns null for it, which the callers
     * treat as an empty cache.
     */
    public static CachedSdkConfigContainer getCurrentSdkConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonConfig = prefs.getString(CURRENT_SDK_CONFIG_JSON, null);
        return new Gson().fromJson(jsonConfig, CachedSdkConfigContainer.class);
    }

    /**
     * Same read as getCurrentSdkConfig but from the new slot; the two language getters below
     * follow the same pattern.
     */
    private static CachedSdkConfigContainer getNewSdkConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonConfig = prefs.getString(NEW_SDK_CONFIG_JSON, null);
        return new Gson().fromJson(jsonConfig, CachedSdkConfigContainer.class);
    }

    private static CachedLanguagesConfigContainer getCurrentLanguagesConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonConfig = prefs.getString(CURRENT_LANGUAGES_CONFIG_JSON, null);
        return new Gson().fromJson(jsonConfig, CachedLanguagesConfigContainer.class);
    }

    private static CachedLanguagesConfigContainer getNewLanguagesConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonConfig = prefs.getString(NEW_LANGUAGES_CONFIG_JSON, null);
        return new Gson().fromJson(jsonConfig, CachedLanguagesConfigContainer.class);
    }

    /**
     * Returns false for an empty available version. Parts are compared as numbers when both parse,
     * otherwise as strings. Exactly equal strings return true, but equal parts in any other
     * spelling reach i == 2 and throw.
     */
    static boolean isVersionSupported(String minimalSupportedVersion, String availableConfigVersion) {
        boolean result = false;
        // An empty available version returns false without reading the minimal version.
        if (availableConfigVersion.length() != 0) {
            if (availableConfigVersion.equalsIgnoreCase(minimalSupportedVersion)) {
                result = true;
            } else {
                String[] availableVersionArray = availableConfigVersion.split("\\.");
                String[] minSupportedVersionArray = minimalSupportedVersion.split("\\.");
                // Only the available version's part count is checked; the minimal version comes
                // from a three-part constant. Example: "1.10.0" against "1.2.3" ties at part 0,
                // then 10 > 2 at part 1 returns true; "1.2" throws IllegalArgumentException here.
                if (availableVersionArray.length != 3) {
                    throw new IllegalArgumentException("Invalid available config version");
                } else {
                    for (int i = 0; i < 3; i++) {
                        int compareResult = compareVersionPart(availableVersionArray[i], minSupportedVersionArray[i]);
                        if (compareResult > 0) {
                            result = true;
                            break;
                        } else if (compareResult < 0) {
                            result = false;
                            break;
                        } else if (i == 2) {
                            throw new IllegalStateException(
                                    String.format(
                                            "Error while validating config version. available: %1$s, minimal supported %2$s",
                                            availableConfigVersion,
                                            minimalSupportedVersion));
                        }
                    }
                }
            }
        }

        return result;
    }

    private static int compareVersionPart(String available, String minimal) {
        try {
            // Numeric comparison keeps "10" above "2"; if either side is not an integer, the parts
            // are compared as case-insensitive text, so "3a" ranks above "3".
            return Integer.valueOf(available).compareTo(Integer.valueOf(minimal));
        } catch (NumberFormatException e) {
            return available.compareToIgnoreCase(minimal);
        }
    }

    /**
     * Turns both exceptions from isVersionSupported into false, so callers only ever see supported
     * or unsupported.
     */
    private static boolean isConfigVersionSupported(String configVersion) {
        try {
            return isVersionSupported(SUPPORTED_CONFIG_VERSION, configVersion);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "could not validate config version: " + e.getMessage());
            return false;
        }
    }

    /**
     * Lookup order is LANGUAGE_COUNTRY, LANGUAGE*, *COUNTRY, then "default". For language "en" and
     * SIM country "us" the keys tried are "EN_US", "EN*", "*US", "default". Without a SIM country
     * only "EN*" and "default" are tried, and the result is null when none of them is present.
     */
    public static String getLocalizedValue(Context context, LanguagesConfig config) {
        Map<String, String> map = config.getLanguages().getPublisher();

        String language = Locale.getDefault().getLanguage().toUpperCase();
        String country = TBDeviceInfoUtil.getSimCountry(context).toUpperCase();

        String languageValue;

        if (!TextUtils.isEmpty(country)) {
            // if there is country, get value according to language_country
            String languageCountry = language + "_" + country;
            languageValue = map.get(languageCountry);

            // An empty value counts as missing, so the lookup moves on to the next key.
            if (!TextUtils.isEmpty(languageValue)) { // return the value if exists
                return languageValue;
            }
        }

        // didn't find value according to language_country, get value according to language*
        String languageWildcard = language + "*";
        languageValue = map.get(languageWildcard);

        if (TextUtils.isEmpty(languageValue)) {
            if (!TextUtils.isEmpty(country)) {
                // didn't find language, get value according to *country
                String wildcardCountry = "*" + country;
                languageValue = map.get(wildcardCountry);

                if (!TextUtils.isEmpty(languageValue)) {
                    return languageValue;
                }
            }

            // didn't find value according to country, get default value
            languageValue = map.get(DEFAULT_CHANCE);
        }

        return languageValue;
    }

    /**
     * Builds a new client per fetch; every request passes through RequestInterceptor, JSON is
     * converted with Gson, and the base URL can be replaced through a system property.
     */
    private static ConfigService buildConfigApi() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("cyratra.config.url", "https://cdn.cyratra.com/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ConfigService.class);
    }

    /**
     * The advertising ID is resolved before anything is sent; both branches enqueue the same two
     * asynchronous requests and differ only in whether the ID is in the device params.
     */
    private static void fetchConfigsFromApi(final Context context, final String publisher, final String appId, final Callback<SdkPlusConfig> callback, final Callback<LanguagesConfig> languagesCallback) {
        final ConfigService api = buildConfigApi();
        resolveAdvertisingId(context, new AdIdCallback() {
            @Override
            public void onIdResolved(String advertisingId) {
                Map<String, String> params = DeviceParams.getParams(context, advertisingId);
                api.fetchConfig(publisher, appId, params).enqueue(callback);
                api.fetchLocalization(publisher, params).enqueue(languagesCallback);
            }

            @Override
            public void onIdUnavailable() {
                Map<String, String> params = DeviceParams.getParams(context);
                api.fetchConfig(publisher, appId, params).enqueue(callback);
                api.fetchLocalization(publisher, params).enqueue(languagesCallback);
            }
        });
    }

    /**
     * A non-null cached ID is answered synchronously, with an empty string meaning unavailable;
     * null means the ID is not known yet, so it is requested and the answer comes back through the
     * listener.
     */
    private static void resolveAdvertisingId(final Context context, final AdIdCallback callback) {
        String advertisingId = AdvertisingIdProvider.getAdvertisingId(context);
        if (advertisingId != null) {
            if (advertisingId.isEmpty()) {
                callback.onIdUnavailable();
            } else {
                callback.onIdResolved(advertisingId);
            }
        } else {
            AdvertisingIdProvider.requestAdvertisingId(
                    context,
                    new AdvertisingIdProvider.Listener() {
                        @Override
                        public void onIdResolved(String advertisingId) {
                            if (advertisingId.isEmpty()) {
                                callback.onIdUnavailable();
                            } else {
                                callback.onIdResolved(advertisingId);
                            }
                        }

                        @Override
                        public void onIdUnavailable() {
                            callback.onIdUnavailable();
                        }
                    });
        }
    }

    /**
     * Stored through Gson reflection, so the field names timestamp and sdkConfig are the JSON
     * keys; renaming them stops existing cached entries from loading. The parcel form carries only
     * the timestamp.
     */
    public static class CachedSdkConfigContainer implements Parcelable {

        private long timestamp;
        private SdkPlusConfig sdkConfig;

        CachedSdkConfigContainer(long timestamp, SdkPlusConfig sdkConfig) {
            this.timestamp = timestamp;
            this.sdkConfig = sdkConfig;
        }

        /**
         * Age in milliseconds against the config's own limit: saved at t with a limit of
         * 3,600,000, it counts as expired from t + 3,600,001.
         */
        private boolean isExpired() {
            return (System.currentTimeMillis() - timestamp > sdkConfig.getCacheExpirationTimeMs());
        }

        public SdkPlusConfig getSdkConfig() {
            return sdkConfig;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(timestamp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<CachedSdkConfigContainer> CREATOR = new Parcelable.Creator<CachedSdkConfigContainer>() {
            @Override
            public CachedSdkConfigContainer createFromParcel(Parcel in) {
                return new CachedSdkConfigContainer(in);
            }

            @Override
            public CachedSdkConfigContainer[] newArray(int size) {
                return new CachedSdkConfigContainer[size];
            }
        };

        CachedSdkConfigContainer(Parcel in) {
            this.timestamp = in.readLong();
        }
    }

    /**
     * Same layout as CachedSdkConfigContainer, but the expiry limit comes from the languages
     * config.
     */
    private static class CachedLanguagesConfigContainer implements Parcelable {
        private long timestamp;
        private LanguagesConfig languagesConfig;

        public CachedLanguagesConfigContainer(long timestamp, LanguagesConfig languagesConfig) {
            this.timestamp = timestamp;
            this.languagesConfig = languagesConfig;
        }

        public boolean isExpired() {
            return (System.currentTimeMillis() - timestamp > languagesConfig.getConfigCacheExpirationTimeMs());
        }

        public LanguagesConfig getLanguagesConfig() {
            return languagesConfig;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(timestamp);
        }

        public static final Creator<CachedLanguagesConfigContainer> CREATOR = new Creator<CachedLanguagesConfigContainer>() {
            @Override
            public CachedLanguagesConfigContainer createFromParcel(Parcel in) {
                return new CachedLanguagesConfigContainer(in);
            }

            @Override
            public CachedLanguagesConfigContainer[] newArray(int size) {
                return new CachedLanguagesConfigContainer[size];
            }
        };

        protected CachedLanguagesConfigContainer(Parcel in) {
            timestamp = in.readLong();
        }
    }

    /**
     * Merges two asynchronous responses into one listener call: success is reported once both
     * bodies are present and valid, failure on the first error. The finished flag stops any
     * further failure reports and any success report after a failure.
     */
    static class ConfigFetcher {
        ConfigsListener listener;
        private SdkPlusConfig theConfig;
        private LanguagesConfig languagesConfig;
        private final Object configLock = new Object();
        private final Object languagesLock = new Object();
        boolean finished = false;

        void fetch(final Context context, String publisher, String appId, ConfigsListener callback) {
            this.listener = callback;
            fetchConfigsFromApi(context, publisher, appId, new Callback<SdkPlusConfig>() {
                @Override
                public void onResponse(Call<SdkPlusConfig> call, Response<SdkPlusConfig> response) {
                    if (response.isSuccessful()) {
                        // Both success callbacks lock configLock, so only the second response to
                        // arrive sees both fields set and reports success.
                        synchronized(configLock) {
                            theConfig = response.body();
                            // A body without its content or notifications section counts as a
                            // failure, since later code reads both sections.
                            if (theConfig != null && theConfig.getContentConfig() != null && theConfig.getNotificationsConfig() != null) {
                                notifyIfReady();
                            } else {
                                notifyFailure(new Throwable("Failed to parse config"));
                            }
                        }
                    } else {
                        notifyFailure(new Throwable(response.message()));
                    }
                }

                @Override
                public void onFailure(Call<SdkPlusConfig> call, Throwable error) {
                    notifyFailure(error);
                }
            },
            new Callback<LanguagesConfig>() {
                @Override
                public void onResponse(Call<LanguagesConfig> call, Response<LanguagesConfig> response) {
                    if (response.isSuccessful()) {
                        synchronized(configLock) {
                            languagesConfig = response.body();
                            if (languagesConfig != null && languagesConfig.getLanguages() != null) {
                                notifyIfReady();
                            } else {
                                notifyFailure(new Throwable("Failed to parse languages config"));
                            }
                        }
                    } else {
                        notifyFailure(new Throwable(response.message()));
                    }
                }

                @Override
                public void onFailure(Call<LanguagesConfig> call, Throwable error) {
                    notifyFailure(error);
                }
            });
        }

        private void notifyIfReady() {
            // Returns quietly while one response is still missing, or when a failure has already
            // been reported.
            if (finished || theConfig == null || languagesConfig == null) {
                return;
            }

            listener.onConfigsFetched(theConfig, languagesConfig);
        }

        /**
         * Only the first failure flips finished and reaches the listener; the call is made after
         * the lock is released.
         */
        private void notifyFailure(Throwable error) {
            synchronized (languagesLock) {
                if (finished) {
                    return;
                } else {
                    finished = true;
                }
            }

            listener.onConfigsFailed(error);
        }
    }

    /**
     * Lets the ID lookup answer the same way whether the ID was cached or requested
     * asynchronously.
     */
    private interface AdIdCallback {
        void onIdResolved(String advertisingId);
        void onIdUnavailable();
    }

    /**
     * Receives either both configs together or a single error.
     */
    public interface ConfigsListener{
        void onConfigsFetched(SdkPlusConfig theConfig, LanguagesConfig languagesConfig);
        void onConfigsFailed(Throwable error);
    }
}
