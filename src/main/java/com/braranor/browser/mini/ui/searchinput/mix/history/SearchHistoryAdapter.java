/*
 * RecyclerView adapter for search history keywords that reports which keyword was tapped. It keeps
 * its own list, copied from the constructor argument and replaced in updateItems, so changes to
 * the caller's list only show up after updateItems. Each row shows the keyword with one of two
 * icons, picked by whether it is a valid URL. Taps go to the HistoryItemListener.
 */
package com.braranor.browser.mini.ui.searchinput.mix.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.utils.URLUtils;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

    private Context context;
    /**
     * The adapter's own copy; it is never null, since the constructor and updateItems only add to
     * it or clear it.
     */
    private ArrayList<SearchItemInfo> items = new ArrayList<>();

    private HistoryItemListener listener;

    public SearchHistoryAdapter(Context context, ArrayList<SearchItemInfo> items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.d4, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        if (holder != null) {
            SearchItemInfo item = items.get(position);
            final String title = item.getTitle();
            holder.text.setText(title);
            holder.icon.setImageResource(URLUtils.isValidUrl(item.getTitle()) ? R.mipmap.g9 : R.mipmap.g8);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at tap time, so one set after binding still
                        // receives the click.
                        listener.onHistoryItemClick(title);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void updateItems(ArrayList<SearchItemInfo> items) {
        // A null argument keeps the current rows, while an empty list clears them.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;
        private RelativeLayout container;

        public HistoryViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.j_);
            text = (TextView) view.findViewById(R.id.jn);
            container = (RelativeLayout) view.findViewById(R.id.jg);
        }
    }

    public void setListener(HistoryItemListener listener) {
        this.listener = listener;
    }

    public interface HistoryItemListener {
        void onHistoryItemClick(String keyword);
    }

}
