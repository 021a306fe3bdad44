/*
 * A plain data holder for one saved page row; every setter stores the value as given and every
 * getter returns it.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * A page saved for offline reading: its title as file name, the saved file and the page URL.
 * The constructor arguments follow the column order of OfflinePageDao.
 */
@Keep
public class OfflinePage {

    /**
     * Boxed, so it can be null. fileSize and created are primitive longs and read 0 after the
     * no-arg constructor.
     */
    private Long id;
    private String fileName;
    private String filePath;
    private long fileSize;
    private long created;
    private String url;
    /**
     * Kept as a String, while id here is a Long.
     */
    private String privacyId;

    /**
     * Four parameters are Strings and two are longs. Swapping fileName, filePath, url or
     * privacyId, or swapping fileSize and created, still compiles but fills the wrong fields.
     */
    public OfflinePage(Long id, String fileName, String filePath, long fileSize, long created, String url, String privacyId) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.created = created;
        this.url = url;
        this.privacyId = privacyId;
    }

    public OfflinePage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }
}
