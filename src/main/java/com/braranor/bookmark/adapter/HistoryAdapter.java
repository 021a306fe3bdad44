/*
 * Shows search results as RecyclerView rows of title and URL and reports a tapped row to the
 * OnSearchClickListener by its position. That position indexes the list last given to setItems.
 */
package com.braranor.bookmark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of history search results. The list handed to setItems is kept as it is, not copied.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface OnSearchClickListener {
        void onSearchClick(int position);
    }

    private final Context mContext;
    /**
     * Starts empty and is never null, so getItemCount works before setItems is first called.
     */
    private List<Bookmark> mItems = new ArrayList<>();
    private OnSearchClickListener mListener;

    public HistoryAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<Bookmark> items) {
        mItems = items != null ? items : new ArrayList<Bookmark>();
        notifyDataSetChanged();
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bookmark_history_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The row layout is shared with HistoryExpandableAdapter, and its delete button is not
        // used here. It is hidden once, at creation, because these holders are never bound by the
        // other adapter.
        holder.delete.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so it stays right
                // after rows move. NO_POSITION, which a row being removed can give, is ignored.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onSearchClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bookmark bookmark = mItems.get(position);
        holder.title.setText(bookmark.getTitle());
        holder.url.setText(bookmark.getUrl());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;
        final View delete;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.history_item_title);
            url = (TextView) view.findViewById(R.id.history_item_url);
            delete = view.findViewById(R.id.history_item_delete);
        }
    }
}
