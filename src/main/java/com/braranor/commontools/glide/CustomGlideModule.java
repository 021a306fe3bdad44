package com.braranor.commontools.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;
import com.braranor.commontools.glide.apk.ApkCover;
import com.braranor.commontools.glide.apk.ApkCoverModelLoaderFactory;

/**
 * Glide module that registers the loader turning an {@link ApkCover} into a {@link Drawable}.
 */
@Keep
public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Every ApkCover model requested as a Drawable goes through this factory, which keeps the
        // application context passed in here.
        registry.append(ApkCover.class, Drawable.class, new ApkCoverModelLoaderFactory(context));
    }
}
