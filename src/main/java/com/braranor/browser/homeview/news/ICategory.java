package com.braranor.browser.homeview.news;

import android.support.annotation.Keep;

/**
 * Category metadata for a news source.
 */
@Keep
public interface ICategory {
    String getTitle();

    String getLanguage();

    String getId();

    String getCountry();

    String getIds();
}
