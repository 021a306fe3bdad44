/*
 * Holds one row of the USER_AGENT table: a title paired with a user agent string, either of which
 * may be null. UserAgentDao fills it through the three-argument constructor or the setters.
 */
package com.braranor.sumebrowser.core.db;

/**
 * Entity mapped to table "USER_AGENT".
 */
public class UserAgent {

    /**
     * Null until inserted, then set to the row id.
     */
    private Long id;
    private String title;
    private String userAgent;

    public UserAgent() {
    }

    public UserAgent(Long id) {
        this.id = id;
    }

    public UserAgent(Long id, String title, String userAgent) {
        this.id = id;
        this.title = title;
        this.userAgent = userAgent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
