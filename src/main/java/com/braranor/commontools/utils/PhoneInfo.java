/*
 * Reads device facts: a country code from the SIM, then the network, then the default locale; a
 * language-region tag from the default locale; the build's product name; the Wi-Fi hardware
 * address; and the Android ID. The instance methods are reached through a lazily created
 * singleton, while the MAC and ID lookups are static. The country, MAC and ID lookups turn a
 * missing value or a caught exception into an empty string rather than null.
 */
package com.braranor.commontools.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts used for identity, analytics and region choices.
 */
public class PhoneInfo {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile PhoneInfo instance;

    private PhoneInfo() {
    }

    public static PhoneInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfo.class) {
                // Checked again under the lock because two threads may both pass the outer test,
                // and only the first to enter may create the object.
                if (instance == null) {
                    instance = new PhoneInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Upper-case ISO 3166 country ("DE", "US"): the SIM's, else the network's, else the locale's.
     */
    public String getCountry(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // SIM country comes first, and an empty result falls through to the network's
                // country, then to the locale's below.
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when the telephony calls threw, since the catch leaves country at null or
        // whatever was read before the failure.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Telephony gives lower case such as "de", so the result is upper-cased with Locale.ROOT
        // to keep locale-specific case rules out.
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** The user's language and region as a market code, e.g. "en-US" ("en" without a region). */
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** The device's product name (Build.PRODUCT). */
    public String getProduct() {
        return Build.PRODUCT;
    }

    /** The Wi-Fi interface's hardware address, e.g. "a0:b1:c2:d3:e4:f5"; empty when unknown. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts, and the first match returns, so later
                // interfaces are never looked at.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff turns a signed byte such as -96 into 160, which prints as
                    // "a0".
                    sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null setting is reported as an empty string, the same as a failed read.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
