package com.braranor.commontools.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type, which GlideRequests keeps its options as (written by hand in
 * place of the class glide-compiler would generate; no extension options are declared).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
