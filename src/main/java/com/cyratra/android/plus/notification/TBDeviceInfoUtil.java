/*
 * Gathers device facts as plain strings and booleans, each reading one system service, build field
 * or package entry and falling back to "" or false when that source is missing or throws, so
 * callers never need a null check. The three location methods share one private map builder, so a
 * JSON event, a Gson event and a string map all receive the same latitude and longitude keys, or
 * none at all. The blocked-device check reads only the kill-switch list of a NotificationConfig,
 * and the locale lookup builds a separate resource context instead of changing the app's own.
 */
package com.cyratra.android.plus.notification;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device facts for requests, analytics and the notification gates.
 */
public class TBDeviceInfoUtil {

    /**
     * ISO country of the SIM, or "" when there is none; never null.
     */
    public static String getSimCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        return country == null ? "" : country;
    }

    public static String getAppVersionName(Context context) {
        try {
            // Looks up this app's own package with flags 0; a NameNotFoundException turns into ""
            // rather than reaching the caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        // The service itself can be null, so both a missing service and a null operator name give
        // "".
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        return carrier == null ? "" : carrier;
    }

    public static String getDeviceModelName() {
        // Joins two build fields with one space, for example "Acme" and "X1" giving "Acme X1";
        // isAllowedByConfig compares against this form as well.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The first IPv4 address of a non-loopback interface, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are checked in enumeration order, and the first
            // non-loopback IPv4 address found wins; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address available
        }
        // Also reached when enumeration throws, since the catch above takes any Exception.
        return "";
    }

    /**
     * True while the keyguard is up, i.e. the device is locked.
     */
    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null keyguard service counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * The unlock screen can ask the system to dismiss the keyguard (API 26 and above).
     */
    public static boolean isCustomScreenUnlockSupported(Context context) {
        // Depends only on the SDK level; the context is not read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * False when this device model is listed in the config's blocked devices.
     */
    public static boolean isAllowedByConfig(NotificationConfig config) {
        // Each entry matches if it equals either the bare model or the "manufacturer model" form,
        // ignoring case; with MANUFACTURER "Acme" and MODEL "X1", both "x1" and "ACME X1" block
        // the device. An empty list allows every device.
        for (String blocked : config.getKillSwitchConfig().getBlockedDevices()) {
            if (blocked.equalsIgnoreCase(Build.MODEL) || blocked.equalsIgnoreCase(getDeviceModelName())) {
                return false;
            }
        }
        return true;
    }

    public static String getTextInLocale(Locale locale, @StringRes int textId, Context context) {
        // Copies the current configuration so that setting the locale leaves the app's own
        // resources unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The string is resolved in a throwaway configuration context, so only this lookup sees
        // the requested locale.
        return context.createConfigurationContext(configuration).getResources().getString(textId);
    }

    public static void addLocationData(Context context, JSONObject event) {
        try {
            // The catch sits outside the loop, so a JSONException stops the copying and any keys
            // already put stay in the event.
            for (Map.Entry<String, String> entry : getLocationData(context).entrySet()) {
                event.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // location stays out of the event
        }
    }

    public static void addLocationDataToGson(Context context, JsonObject event) {
        for (Map.Entry<String, String> entry : getLocationData(context).entrySet()) {
            event.addProperty(entry.getKey(), entry.getValue());
        }
    }

    public static void putLocationData(Context context, Map<String, String> event) {
        // putAll replaces any latitude or longitude the map already holds.
        event.putAll(getLocationData(context));
    }

    /**
     * The last known coarse location, only when the app holds a location permission.
     */
    private static Map<String, String> getLocationData(Context context) {
        Map<String, String> data = new HashMap<>();
        // Returns the empty map unless at least one of the two location permissions is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return data;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The passive provider only reports a fix that some other request already produced, so
            // this never starts a new fix and may yield null.
            Location location = locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                // Coordinates are stored as decimal strings, so every caller receives text rather
                // than numbers.
                data.put("latitude", String.valueOf(location.getLatitude()));
                data.put("longitude", String.valueOf(location.getLongitude()));
            }
        } catch (SecurityException e) {
            // permission withdrawn meanwhile
        }
        return data;
    }
}
