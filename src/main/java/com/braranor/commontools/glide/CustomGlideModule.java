package com.braranor.commontools.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c.a;
import com.bumptech.glide.e_2;
import com.braranor.commontools.glide.apk.ApkCover;
import com.braranor.commontools.glide.apk.ApkCoverModelLoaderFactory;

/**
 * Glide module that registers the loader turning an {@link ApkCover} into a {@link Drawable}.
 */
@Keep
public class CustomGlideModule extends a {
    @Override
    public void registerComponents(Context context, e_2 glide, Registry registry) {
        // Every ApkCover model requested as a Drawable goes through this factory, which keeps the
        // application context passed in here.
        registry.b(ApkCover.class, Drawable.class, new ApkCoverModelLoaderFactory(context));
    }
}
