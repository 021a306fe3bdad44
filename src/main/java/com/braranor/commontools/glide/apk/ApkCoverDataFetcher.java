/*
 * Produces an APK file's application icon for Glide by parsing the archive with PackageManager and
 * passing the Drawable, or a failure, to Glide's callback.
 */
package com.braranor.commontools.glide.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

@Keep
public class ApkCoverDataFetcher implements DataFetcher<Drawable> {

    private PackageManager packageManager;
    private ApkCover icon;

    public ApkCoverDataFetcher(PackageManager packageManager, ApkCover icon) {
        this.icon = icon;
        this.packageManager = packageManager;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
        Drawable app = null;
        try {
            PackageInfo pi = packageManager.getPackageArchiveInfo(icon.filePath, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo appInfo = pi.applicationInfo;
                final String apkPath = icon.filePath;
                // Pointing both source paths at the archive lets getApplicationIcon read the icon
                // resources from that file.
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                app = packageManager.getApplicationIcon(appInfo);
            }
        } catch (Exception e) {
            // reported as a failure below
        } finally {
            // Exactly one callback fires: a null package info, a thrown exception and a null icon
            // all end in onLoadFailed.
            if (app != null) {
                callback.onDataReady(app);
            } else {
                callback.onLoadFailed(new Exception("load apkIcon failed"));
            }
        }
    }

    /**
     * The whole load finishes inside loadData, so there is nothing to release or stop.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
