/*
 * Callback receiving a chosen bookmark's URL string and numeric id.
 */
package com.braranor.bookmark.listener;

public interface OnBookmarkSelectListener {
    public void onSelect(String url, long id);
}
