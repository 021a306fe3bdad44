/*
 * Binds each CheckedBookmark to a bookmark_item row: the wrapped Bookmark gives the title, URL and
 * icon, the wrapper gives the checked state, and mSelectMode decides whether the check mark shows.
 * Every view is set on every bind because BaseQuickAdapter reuses rows.
 */
package com.braranor.bookmark.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.braranor.bookmark.data.CheckedBookmark;
import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Rows of the bookmark list: folders (type 1) with a folder icon, other entries with their
 * favicon and URL. In select mode 1 each row shows its check mark. Taps and long presses on a row
 * go to the item-child listeners.
 */
public class BookmarkAdapter extends BaseQuickAdapter<CheckedBookmark, BaseViewHolder> {
    /**
     * Read on each bind. setSelectMode does not refresh rows itself, so rows already on screen
     * keep the old mode until they are bound again.
     */
    private int mSelectMode;

    public BookmarkAdapter(List<CheckedBookmark> data) {
        super(R.layout.bookmark_item, data);
    }

    /**
     * 0 browses, 1 selects.
     */
    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckedBookmark item) {
        Bookmark bookmark = item.getBookmark();
        boolean isFolder = bookmark.getType() == 1;
        helper.setText(R.id.bookmark_item_title, bookmark.getTitle());
        // A folder gets an empty URL and a gone URL view, so a reused page row does not keep its
        // old URL.
        helper.setText(R.id.bookmark_item_url, isFolder ? "" : bookmark.getUrl());
        helper.getView(R.id.bookmark_item_url).setVisibility(isFolder ? View.GONE : View.VISIBLE);

        ImageView icon = helper.getView(R.id.bookmark_item_icon);
        Bitmap favicon = null;
        byte[] data = bookmark.getFavicon();
        // Folders never use a favicon. decodeByteArray returns null for bytes it cannot decode,
        // and that case falls through to the default page icon below.
        if (!isFolder && data != null && data.length > 0) {
            favicon = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (favicon != null) {
            icon.setImageBitmap(favicon);
        } else {
            icon.setImageResource(isFolder ? R.drawable.folder_close : R.drawable.bookmark_ic_page);
        }

        ImageView check = helper.getView(R.id.bookmark_item_check);
        check.setVisibility(mSelectMode == 1 ? View.VISIBLE : View.GONE);
        check.setImageResource(item.isChecked() ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);

        helper.addOnClickListener(R.id.bookmark_item_root);
        helper.addOnLongClickListener(R.id.bookmark_item_root);
    }
}
