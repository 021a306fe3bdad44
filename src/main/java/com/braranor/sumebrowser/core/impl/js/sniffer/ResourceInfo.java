/*
 * Carries the details the sniffer script reports for one downloadable resource. The fields are set
 * one by one through the setters and read back with the getters; the class has no logic of its
 * own.
 */
package com.braranor.sumebrowser.core.impl.js.sniffer;

/**
 * A downloadable resource found in a page by the sniffer script (filled by fastjson).
 */
public class ResourceInfo {

    /**
     * All string fields stay null until they are set.
     */
    private String url;
    private String title;
    private String fileName;
    private String mimeType;
    /**
     * A primitive long, so it stays 0 when no size is set.
     */
    private long size;
    private String contentDisposition;
    private String pageUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
