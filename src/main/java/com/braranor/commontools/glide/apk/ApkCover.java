/*
 * Wraps an APK file path as a Glide model whose equality, hash and string form all come from that
 * path, so covers with equal paths share a cache key; a cover with a null path equals only itself.
 */
package com.braranor.commontools.glide.apk;

import android.support.annotation.Keep;

@Keep
public class ApkCover {
    String filePath;

    public ApkCover(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof ApkCover && filePath != null && ((ApkCover) obj).filePath != null && filePath.equals(((ApkCover) obj).filePath));
    }

    @Override
    public String toString() {
        return filePath != null ? filePath : super.toString();
    }
}
