/*
 * Adapts a bookmark tree to a ListView. The constructor builds the full depth-first node list with
 * BookmarkTreeBuilder.buildTree and derives the shown subset with filterVisible. Every count, item
 * and click lookup indexes that visible list, which nothing in this class recomputes after
 * construction. Subclasses create rows through bindView, and getView then indents each row by its
 * depth.
 */
package com.braranor.bookmark.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.List;

public abstract class BookmarkTreeAdapter extends BaseAdapter {

    private List<BookmarkNode> nodes;
    private List<BookmarkNode> visibleNodes;
    private Context context;
    protected LayoutInflater inflater;
    private int selectedPosition = -1;

    public interface OnNodeClickListener {
        void onNodeClick(BookmarkNode node, int position, View view);
    }

    private OnNodeClickListener onNodeClickListener;

    public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    public BookmarkTreeAdapter(ListView listView, Context context, List<Bookmark> bookmarkList, int initialLevel) {
        this.context = context;
        // nodes holds every node in depth-first order; visibleNodes keeps roots and children of
        // expanded nodes.
        nodes = BookmarkTreeBuilder.buildTree(bookmarkList, initialLevel);
        visibleNodes = BookmarkTreeBuilder.filterVisible(nodes);
        inflater = LayoutInflater.from(context);

        // The adapter registers the list's item-click handler itself, replacing any set earlier,
        // and maps the clicked row position back into visibleNodes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != onNodeClickListener) {
                    onNodeClickListener.onNodeClick(visibleNodes.get(position), position, view);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id refers to whatever node currently sits at
        // that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookmarkNode node = null;
        if (position >= visibleNodes.size()) {
            // position past the end of the visible list: fall back to the last node
            node = visibleNodes.get(visibleNodes.size() - 1);
        } else {
            node = visibleNodes.get(position);
        }

        View result = bindView(node, position, convertView, parent);
        // Left padding is 36 pixels per level: a root gets 0, a depth-2 node 72.
        result.setPadding(node.getDepth() * 36, 3, 3, 3);

        return result;
    }

    public abstract View bindView(BookmarkNode node, int position, View convertView, ViewGroup parent);
}
