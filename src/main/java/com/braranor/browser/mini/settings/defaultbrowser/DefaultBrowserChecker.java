package com.braranor.browser.mini.settings.defaultbrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells whether this app opens web links by default, and leads the user to the system screens
 * that set or clear that choice.
 */
public final class DefaultBrowserChecker {
    /**
     * Any http link serves; it only asks which activity handles web links.
     */
    private static final String TEST_URL = "http://www.example.com/";

    private DefaultBrowserChecker() {
    }

    /**
     * The package that handles a plain http link without asking, or null when the system would
     * show a chooser (no default is set).
     */
    private static String getDefaultBrowserPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL));
        // MATCH_DEFAULT_ONLY limits the answer to activities a plain ACTION_VIEW start could pick.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        String pkg = info.activityInfo.packageName;
        // With no default, the link resolves to the system's chooser activity.
        return "android".equals(pkg) ? null : pkg;
    }

    public static boolean isDefaultBrowser(Context context) {
        // Compared this way round, a null (no default) gives false.
        return context.getPackageName().equals(getDefaultBrowserPackage(context));
    }

    /**
     * With another browser set as default, its app details screen is opened so that its default
     * can be cleared first; otherwise a web link is opened so that the system chooser offers this
     * app with "Always".
     */
    public static void setDefaultBrowser(Context context) {
        String current = getDefaultBrowserPackage(context);
        // When this app is already the default, the link below is opened instead.
        if (current != null && !current.equals(context.getPackageName())) {
            openAppDetails(context, current);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /**
     * Opens this app's details screen, where "Clear defaults" removes the choice.
     */
    public static void clearDefaultBrowser(Context context) {
        openAppDetails(context, context.getPackageName());
    }

    private static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // A device without the screen just shows nothing instead of crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No screen to show on this device.
        }
    }
}
