/*
 * Handed to onPageStateUpdated; also exposes the page's URL and title.
 */
package com.braranor.sumebrowser.core.apis;

public interface PageState {
    void put(String username, String password);

    void reset();

    String getUrl();

    String getTitle();
}
