package com.braranor.browser.homeview.tab;

/**
 * One tab of the feed news strip, as the news config gives it.
 */
public class TabItem {
    private final int tabId;
    private final String title;
    private final String url;

    /**
     * The values are fixed once built; only title and url can be read.
     */
    public TabItem(int tabId, String title, String url) {
        this.tabId = tabId;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
