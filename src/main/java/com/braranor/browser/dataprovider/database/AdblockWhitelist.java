/*
 * A plain data holder for one whitelist row: host, url, time and the userAdd flag, with getters
 * and setters that store and return values unchanged.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * A host or URL on which ad blocking is off.
 * The constructor arguments follow the column order of AdblockWhitelistDao.
 */
@Keep
public class AdblockWhitelist {

    /**
     * Boxed, so it can stay null. The primitives time and userAdd read 0 and false after the
     * no-arg constructor.
     */
    private Long id;
    private String host;
    private String url;
    private long time;
    private boolean userAdd;

    /**
     * host and url are both Strings, so swapping them compiles but stores each value in the other
     * field.
     */
    public AdblockWhitelist(Long id, String host, String url, long time, boolean userAdd) {
        this.id = id;
        this.host = host;
        this.url = url;
        this.time = time;
        this.userAdd = userAdd;
    }

    public AdblockWhitelist() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getUserAdd() {
        return userAdd;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }
}
