package com.braranor.commontools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    /**
     * Opens the package's page in an app store; without a store app, its web page in a new tab.
     */
    public static void launchMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Non-Activity contexts need NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // PkgUtils.getUrl supplies the web address; the browser screen opens it in a new tab,
            // with ads blocked.
            BrowserUtils.openUrl(context, PkgUtils.getUrl(packageName), true);
        }
    }
}
