/*
 * Actions the context menu dialog calls on its listener, each given the URL or text taken from the
 * pressed link or image.
 */
package com.braranor.sumebrowser.core.impl.contextmenu;

public interface ContextMenuListener {
    void openInNewTab(String linkUrl);

    void openInBackground(String linkUrl);

    void openImage(String imageUrl, String imgAlt);

    void saveImage(String imageUrl, String imgAlt);

    void copyText(String linkText);

    void markAd(String imageUrl, String tagName, long parentId);
}
