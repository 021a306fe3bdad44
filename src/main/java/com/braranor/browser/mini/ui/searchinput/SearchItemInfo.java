/*
 * Read-only access to an item's title, URL and icon URI.
 */
package com.braranor.browser.mini.ui.searchinput;

public interface SearchItemInfo {

    String getTitle();

    String getUrl();

    String getIconUri();
}
