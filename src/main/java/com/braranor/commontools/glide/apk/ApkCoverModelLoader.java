/*
 * Connects ApkCover models to ApkCoverDataFetcher: every cover is accepted, keyed by the cover
 * itself so its path-based equality decides cache hits, and fetched at natural size because the
 * requested width and height are ignored.
 */
package com.braranor.commontools.glide.apk;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

@Keep
public class ApkCoverModelLoader implements ModelLoader<ApkCover, Drawable> {

    private PackageManager packageManager;

    public ApkCoverModelLoader(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public boolean handles(ApkCover apkCover) {
        return true;
    }

    @Override
    public LoadData<Drawable> buildLoadData(ApkCover apkCover, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(apkCover), new ApkCoverDataFetcher(packageManager, apkCover));
    }
}
