/*
 * Mutable holder of a title, URL and icon URI behind SearchItemInfo; each getter returns what its
 * setter last stored, or null if it was never set.
 */
package com.braranor.browser.mini.ui.searchinput;

public class SearchItem implements SearchItemInfo {

    private String title;
    private String url;
    private String iconUri;

    public SearchItem() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getIconUri() {
        return iconUri;
    }
}
