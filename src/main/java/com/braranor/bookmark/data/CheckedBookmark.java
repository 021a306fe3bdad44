/*
 * Pairs a Bookmark with a checked flag. The bookmark is fixed at construction, while the flag can
 * be changed later through setChecked.
 */
package com.braranor.bookmark.data;

import com.braranor.sumebrowser.core.db.Bookmark;

public class CheckedBookmark {

    private Bookmark bookmark;
    private boolean isChecked;

    public CheckedBookmark(Bookmark bookmark, boolean isChecked) {
        this.bookmark = bookmark;
        this.isChecked = isChecked;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
}
