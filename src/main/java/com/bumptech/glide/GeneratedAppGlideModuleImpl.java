package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.braranor.commontools.glide.CustomGlideModule;
import com.braranor.commontools.glide.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class glide-compiler would generate: Glide looks this class up
 * by name at start-up and so runs the app's CustomGlideModule (the ApkCover icon loader), and its
 * request managers are the app's GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Every option and component call goes to this one module instance.
   */
  private final CustomGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl() {
    appGlideModule = new CustomGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Manifest modules are parsed only if the app module allows it.
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // No modules are excluded.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Every request manager Glide builds is a GlideRequests, so the results of Glide.with(...) can
    // be cast to it.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
