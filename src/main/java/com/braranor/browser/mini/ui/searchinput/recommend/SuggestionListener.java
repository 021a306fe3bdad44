/*
 * Receives each request's outcome, either a possibly empty list of entries or the failure cause,
 * called from a background thread.
 */
package com.braranor.browser.mini.ui.searchinput.recommend;

import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;

import java.util.List;

public interface SuggestionListener {
    void onSuggestions(List<SearchItemInfo> info);

    void onError(Throwable t);
}
