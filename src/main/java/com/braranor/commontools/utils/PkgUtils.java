package com.braranor.commontools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PkgUtils {

    /**
     * Null when the package manager throws; the getters below turn that into 0 or "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** This app's versionCode; 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** This app's versionName; empty when it cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The web page of a package in the Play store. */
    public static String getUrl(String packageName) {
        // The package name is appended without encoding, so it must be a plain package name.
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
