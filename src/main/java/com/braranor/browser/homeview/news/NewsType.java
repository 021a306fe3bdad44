package com.braranor.browser.homeview.news;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retained annotation naming the integer news source codes 1 to 5, used to constrain the
 * type argument of NewsViewFactory.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NewsType {
    int NEWS_TYPE_CELL_TICK = 1;
    int NEWS_TYPE_TABOOLA = 2;
    int NEWS_TYPE_QUICK_GAME = 3;
    int NEWS_TYPE_H5 = 4;
    int NEWS_TYPE_UNKNOWN = 5;
}
