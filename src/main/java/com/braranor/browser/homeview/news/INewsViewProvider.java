package com.braranor.browser.homeview.news;

import android.support.annotation.Keep;
import android.view.View;

/**
 * Contract for a news view that can refresh, report emptiness and top scroll, be destroyed and
 * return its Android View.
 */
@Keep
public interface INewsViewProvider {
    void refreshView();
    boolean isEmpty();
    boolean isScrollTop();
    void destroy();
    View getView();
}
