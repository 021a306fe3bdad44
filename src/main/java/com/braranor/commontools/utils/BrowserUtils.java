/*
 * Starts the app's own URL-opening screen. The intent is limited to this package and carries the
 * URL as data and two boolean extras. When no activity handles it, the error is only printed.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the browser screen through the OPENURL intent that BrowserActivity's
 * IntentDispatcher reads: the URL as data, extras "InNewTab" and "BlockAds".
 */
public class BrowserUtils {
    public static final String ACTION_OPEN_URL = "com.braranor.browser.mini.intent.OPENURL";

    public static void openUrl(Context context, String url, boolean inNewTab) {
        openUrl(context, url, inNewTab, true);
    }

    public static void openUrl(Context context, String url, boolean inNewTab, boolean blockAds) {
        try {
            Intent intent = new Intent(ACTION_OPEN_URL);
            // A null URL sends the intent with no data.
            if (url != null) {
                intent.setData(Uri.parse(url));
            }
            intent.setPackage(context.getPackageName());
            intent.putExtra("InNewTab", inNewTab);
            intent.putExtra("BlockAds", blockAds);
            // Starting an activity from a context that is not an Activity, such as the application
            // or a service, needs a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
