/*
 * A Gson model for the news config, which holds two ad position ints, a version int and a list of
 * tabs, each with a title, an id and a url. Gson matches fields by name, so the order in which
 * they are declared makes no difference to parsing.
 */
package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class NewsModel extends BaseModel {
    private int adposition;
    private int softAdPosition;

    public int getSoftAdPosition() {
        return softAdPosition;
    }

    public void setSoftAdPosition(int softAdPosition) {
        this.softAdPosition = softAdPosition;
    }

    public int getAdposition() {
        return adposition;
    }

    public void setAdposition(int adposition) {
        this.adposition = adposition;
    }

    public int getChromeVersion() {
        return chromeVersion;
    }

    public void setChromeVersion(int chromeVersion) {
        this.chromeVersion = chromeVersion;
    }

    /**
     * This is declared after its accessors but is still mapped by Gson like the other fields, and
     * it stays 0 when the key is absent.
     */
    private int chromeVersion;

    /**
     * This is null, not an empty list, when the response has no tabsCon key, so callers have to
     * check before iterating.
     */
    private List<TabsConBean> tabsCon;

    public List<TabsConBean> getTabsCon() {
        return tabsCon;
    }

    public void setTabsCon(List<TabsConBean> tabsCon) {
        this.tabsCon = tabsCon;
    }

    /**
     * A static nested class, so Gson can create it without an outer NewsModel instance.
     */
    public static class TabsConBean {

        private String title;
        private int tabId;
        private String url;

        public int getTabId() {
            return tabId;
        }

        public void setTabId(int tabId) {
            this.tabId = tabId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
