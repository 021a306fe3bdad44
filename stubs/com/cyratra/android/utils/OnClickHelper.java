package com.cyratra.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Stand-in for the content SDK's click helper (ad/recommendation service, not served): custom tabs
 * are supported when an installed app offers the custom-tabs service.
 */
public class OnClickHelper {
    public static boolean areChromeCustomTabsSupported(Context context) {
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }
}
