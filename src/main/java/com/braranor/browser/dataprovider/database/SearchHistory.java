package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * A searched keyword of one privacy space with the time it was last searched.
 * The constructor arguments follow the column order of SearchHistoryDao.
 */
@Keep
public class SearchHistory {

    private Long id;
    private String keyword;
    /**
     * Boxed, so it can be null. Unboxing a null value throws.
     */
    private Long created;
    /**
     * Ties the keyword to one privacy space.
     */
    private String privacyId;

    /**
     * Four arguments, one per column, in the DAO's column order.
     */
    public SearchHistory(Long id, String keyword, Long created, String privacyId) {
        this.id = id;
        this.keyword = keyword;
        this.created = created;
        this.privacyId = privacyId;
    }

    public SearchHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }
}
