/*
 * Builds a string map of device and app details, optionally with a device id. It then merges in a
 * static extra map whose entries replace base entries with the same key.
 */
package com.cyratra.android.plus.params;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.cyratra.android.plus.notification.TBDeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceParams {

    private static Map<String, String> extraParams;

    /**
     * Collects the device and app parameters of Taboola Plus
     */
    public static Map<String, String> getParams(Context context) {
        // Passing null leaves the deviceId key out of the map entirely.
        return getParams(context, null);
    }

    /**
     * Collects the device and app parameters of Taboola Plus, with a specific device-id
     */
    public static Map<String, String> getParams(Context context, String deviceId) {
        Map<String, String> baseParams = getBaseParams(context, deviceId);
        baseParams.putAll(getExtraParams());
        return baseParams;
    }

    private static Map<String, String> getExtraParams() {
        // Returns an empty map when no extras have been set, so the putAll in getParams adds
        // nothing.
        return extraParams != null ? extraParams : new HashMap<String, String>();
    }

    private static Map<String, String> getBaseParams(Context context, String deviceId) {
        Map<String, String> map = new HashMap<>();
        if (deviceId != null) {
            map.put("deviceId", deviceId);
        }
        map.put("simCountry", TBDeviceInfoUtil.getSimCountry(context));
        map.put("sdkPlusVersion", "1.0.7");
        map.put("appVersion", TBDeviceInfoUtil.getAppVersionName(context));
        map.put("appId", context.getPackageName());
        // This is the language code of the system locale, such as "en", not the full locale.
        map.put("phoneLocale", Resources.getSystem().getConfiguration().locale.getLanguage());
        // The API level as a decimal string, such as "30".
        map.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
        return map;
    }
}
