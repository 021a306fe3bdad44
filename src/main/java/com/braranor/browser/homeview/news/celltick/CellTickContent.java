/*
 * Holds one article's fields. fastjson fills them through the setters, and the news UI reads them
 * through the IContent getters. getPublishedAt carries no @Override, so the raw timestamp is
 * reachable only from this type. The interface's time getter returns the preformatted publishTime
 * text instead.
 */
package com.braranor.browser.homeview.news.celltick;

import android.support.annotation.Keep;

import com.braranor.browser.homeview.news.IContent;

/**
 * One article of the CellTick content reply, parsed by fastjson. publishedAt is in UTC seconds;
 * publishTime is the "time ago" text the provider formats from it.
 */
@Keep
public class CellTickContent implements IContent {
    private String title;
    private String publisher;
    private long publishedAt;
    /**
     * Stays null until setPublishTime stores the formatted text, and getPublishTime returns
     * whatever was stored.
     */
    private String publishTime;
    private String thumbnailImageUrl;
    private String contentURL;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    @Override
    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    @Override
    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    /**
     * Returns the value stored by setContentURL; no other field feeds it.
     */
    @Override
    public String getUrl() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }
}
