package com.braranor.commontools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.resource.d.c;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.request.g;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose builders are all GlideRequest and whose options are always held as
 * GlideOptions.
 */
public class GlideRequests extends i {

  public GlideRequests(@NonNull e_2 glide, @NonNull h lifecycle, @NonNull l treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @NonNull
  @CheckResult
  public synchronized GlideRequests applyDefaultRequestOptions(@NonNull com.bumptech.glide.request.h options) {
    // applyDefaultRequestOptions merges into the current defaults, setDefaultRequestOptions
    // replaces them; both lock this manager.
    return (GlideRequests) super.applyDefaultRequestOptions(options);
  }

  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(@NonNull com.bumptech.glide.request.h options) {
    return (GlideRequests) super.setDefaultRequestOptions(options);
  }

  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(@NonNull g<Object> listener) {
    return (GlideRequests) super.addDefaultRequestListener(listener);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected  void setRequestOptions(@NonNull com.bumptech.glide.request.h toSet) {
    // Plain options are wrapped into GlideOptions so later code can rely on that type.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every as* call ends here, which is why the parent's casts to GlideRequest succeed.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // Typed as GlideRequest through the as() override above.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<c> asGif() {
    return (GlideRequest<c>) super.asGif();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_2(@Nullable Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load_2(bitmap);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_3(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load_3(drawable);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_4(@Nullable String string) {
    // Loads without an as* call deliver Drawable.
    return (GlideRequest<Drawable>) super.load_4(string);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_5(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load_5(uri);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_6(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load_6(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_7(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load_7(resourceId);
  }

  @CheckResult
  @Override
  @Deprecated
  public GlideRequest<Drawable> load_8(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load_8(url);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_9(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load_9(model);
  }

  @Nullable
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_10(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load_10(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> downloadOnly() {
    // downloadOnly fetches into the disk cache and yields the cached File; download does the same
    // for a given model.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }
}
