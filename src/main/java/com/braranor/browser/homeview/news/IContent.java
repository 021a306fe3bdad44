package com.braranor.browser.homeview.news;

import android.support.annotation.Keep;

/**
 * A single news item to be displayed.
 */
@Keep
public interface IContent {
    String getTitle();

    String getPublisher();

    String getPublishTime();

    String getThumbnailImageUrl();

    String getUrl();
}
