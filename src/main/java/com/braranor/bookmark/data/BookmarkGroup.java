/*
 * Holds a title paired with a list of Bookmark entries. The list is stored and returned by
 * reference, so the group and its callers share one list that any of them can change.
 */
package com.braranor.bookmark.data;

import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.ArrayList;

public class BookmarkGroup {
    private String title;
    private ArrayList<Bookmark> bookmarks;

    public BookmarkGroup(String title, ArrayList<Bookmark> bookmarks) {
        this.title = title;
        this.bookmarks = bookmarks;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }
}
