/*
 * Opens a country-specific web page in a Custom Tab when supported, otherwise through a plain view
 * intent to any app that handles it.
 */
package com.cyratra.android.plus.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.cyratra.android.utils.OnClickHelper;

public class PopupLauncher {
    public static void openPopup(Context context) {
        // Appends the country code of the current configuration's locale, e.g. a locale with
        // country FR gives the base URL followed by FR.
        String popupUrl = "https://popup.vendor.example/" + context.getResources().getConfiguration().locale.getCountry();
        if (OnClickHelper.areChromeCustomTabsSupported(context)) {
            openInCustomTab(popupUrl, context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popupUrl));
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from such a context without it throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void openInCustomTab(String popupUrl, Context context) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(context, Uri.parse(popupUrl));
    }
}
