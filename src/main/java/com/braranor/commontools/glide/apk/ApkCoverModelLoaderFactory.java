/*
 * Lets Glide create ApkCoverModelLoader instances; each build call makes a new loader from the
 * stored context's PackageManager, and teardown has nothing to release because the factory holds
 * only that context.
 */
package com.braranor.commontools.glide.apk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

@Keep
public class ApkCoverModelLoaderFactory implements ModelLoaderFactory<ApkCover, Drawable> {
    private Context mContext;

    public ApkCoverModelLoaderFactory(Context context) {
        mContext = context;
    }

    @Override
    public ModelLoader<ApkCover, Drawable> build(MultiModelLoaderFactory multiFactory) {
        return new ApkCoverModelLoader(mContext.getPackageManager());
    }

    public void teardown() {

    }
}
