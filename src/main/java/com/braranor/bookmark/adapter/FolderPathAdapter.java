/*
 * Fills one folder row for the BookmarkTreeAdapter base, which is handed the list view, the
 * bookmark list and the initial level; each row shows the node's icon resource and its title.
 */
package com.braranor.bookmark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.bookmark.tree.BookmarkNode;
import com.braranor.bookmark.tree.BookmarkTreeAdapter;
import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.List;

/**
 * Rows of the folder picker: the folder icon chosen by the tree and the folder title.
 */
public class FolderPathAdapter extends BookmarkTreeAdapter {

    public FolderPathAdapter(ListView listView, Context context, List<Bookmark> bookmarkList, int initialLevel) {
        super(listView, context, bookmarkList, initialLevel);
    }

    @Override
    public View bindView(BookmarkNode node, int position, View convertView, ViewGroup parent) {
        // A reused row keeps its inflated layout, and the icon and title are set on every call, so
        // nothing from the previous node stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookmark_folder_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.folder_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.folder_item_title);
        icon.setImageResource(node.getIcon());
        title.setText(node.getTitle());
        return convertView;
    }
}
