/*
 * Wraps Glide so callers can load URLs, byte arrays, resource ids or ApkCover models into an
 * ImageView with one static call. Each ImageView loader skips a null view and, except the
 * resource-id one, a missing source; it then center-crops, turns off animation and caches both
 * source and transformed data on disk. Asset PNGs are also decoded directly, either to return a
 * Bitmap or to test that one can be decoded.
 */
package com.braranor.commontools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.transition.Transition;
import com.braranor.commontools.glide.apk.ApkCover;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * Center-crop runs before rounding, so the corners are cut on the cropped image; corner is the
     * radius in pixels. An empty or null url or a null view starts no request.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int corner) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(new CenterCrop(), new RoundedCorners(corner));
        Glide.with(context).load(url).apply(options)
                           .dontAnimate()
                           .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                           .into(imageView);
    }

    public static void loadImage(Context context, String url, int placeHolder, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        Glide.with(context).load(url).centerCrop()
                           .dontAnimate()
                           .placeholder(placeHolder)
                           .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                           .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, byte[] data, Drawable placeHolder){
        if(imageView == null || data == null){
            return;
        }
        Glide.with(context).load(data).centerCrop()
                .dontAnimate()
                .placeholder(placeHolder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Only a null url is skipped here, so an empty string still starts a request.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeHolder, int corner){
        if(imageView == null || url == null){
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(new CenterCrop(), new RoundedCorners(corner));
        Glide.with(context).load(url).apply(options)
                .dontAnimate()
                .placeholder(placeHolder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, int resId) {
        if (imageView != null) {
            Glide.with(context).load(resId)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Glide loads an ApkCover only through a loader registered for that model, such as the one
     * ApkCoverModelLoaderFactory builds; covers with equal paths share cache entries.
     */
    public static void loadImage(Context context, ImageView imageView, ApkCover cover, int placeHolder, int radius) {
        if (imageView == null || cover == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(context).load(cover).placeholder(placeHolder)
                .apply(options)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Neither url nor simpleTarget is checked up front; the Bitmap arrives later through Glide's
     * target, and with a null simpleTarget it is dropped.
     */
    public static void loadAsBitmap(Context context, String url, final SimpleTarget simpleTarget) {
        Glide.with(context).asBitmap().load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (simpleTarget != null) {
                    simpleTarget.onResourceReady(resource);
                }
            }
        });
    }


    public static abstract class SimpleTarget{
        public abstract void onResourceReady(Bitmap resource);
    }

    /**
     * Decodes the whole image only to test for it; any exception from getBitmapFromAsset counts as
     * absent.
     */
    public static boolean isPictureExist(Context context, String sourcePath, String name){
        try {
            Bitmap bitmap = getBitmapFromAsset(context, sourcePath, name);
            if (bitmap != null){
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    /**
     * Any extension is replaced by .png and the whole path is lowercased, so sourcePath "Flags"
     * with name "US.jpg" opens flags/us.png, and "a.b.c" becomes a.png. An empty name returns
     * null, an empty sourcePath opens from the assets root, and open or decode failures return
     * null after the stream is closed.
     */
    public static Bitmap getBitmapFromAsset(Context context, String sourcePath, String name){
        if (TextUtils.isEmpty(name)){
            return null;
        }
        // A name made only of dots splits into an empty array, so indexing it throws here, outside
        // the try.
        if (name.contains(".")){
            name = name.split("\\.")[0]+".png";
        } else {
            name = name+".png";
        }
        InputStream inputStream = null;
        try{
            String filePath;
            if (!TextUtils.isEmpty(sourcePath)){
                filePath = sourcePath+"/"+name;
            } else {
                filePath = name;
            }
            inputStream = context.getApplicationContext().getResources().getAssets().open(filePath.toLowerCase());
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
