package com.braranor.sumebrowser.core.impl.contextmenu;

import android.text.TextUtils;

/**
 * What was long-pressed in a page: a link (type 0) or an image (type 1), which may sit in a link.
 */
public class ContextMenuInfo {

    private int type;
    private String linkUrl;
    private String linkText;
    private String imageUrl;
    private String imageAlt;

    public static ContextMenuInfo create(int type, String pageUrl, String linkUrl, String linkText,
                                         String extra, String imageUrl, String imageAlt) {
        ContextMenuInfo info = new ContextMenuInfo();
        info.type = type;
        info.linkUrl = linkUrl;
        info.linkText = linkText;
        info.imageUrl = imageUrl;
        info.imageAlt = imageAlt;
        return info;
    }

    /**
     * True when there is a link target: a link, or an image inside a link.
     */
    public boolean isAnchor() {
        // An image inside a link has type 1 and a link URL, so isAnchor and isImage can both be
        // true.
        return !TextUtils.isEmpty(linkUrl);
    }

    public boolean isImage() {
        // Only type 1 counts as an image. Any other value, including 0, is treated as not an
        // image.
        return type == 1;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageAlt() {
        return imageAlt;
    }
}
