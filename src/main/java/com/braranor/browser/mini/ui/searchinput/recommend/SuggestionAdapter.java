/*
 * Binds suggestion entries to a vertical list, one text row per SearchItemInfo showing its title.
 * It reports the title of a tapped row through SuggestionClickListener. The constructor and
 * setItems copy entries into the adapter's own list.
 */
package com.braranor.browser.mini.ui.searchinput.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter {
    private List<SearchItemInfo> items;
    private Context context;

    public class SuggestionHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RelativeLayout container;

        public SuggestionHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.jn);
            container = itemView.findViewById(R.id.jg);
        }
    }

    public interface SuggestionClickListener {
        void onSuggestionClick(String url);
    }

    private SuggestionClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SuggestionHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A null list leaves the adapter empty.
     */
    public SuggestionAdapter(Context context, ArrayList<SearchItemInfo> urls) {
        this.items = new ArrayList<>();
        this.context = context;

        items.clear();

        if (urls != null)
            items.addAll(urls);
    }

    public SuggestionHolder createHolder(ViewGroup parent, int viewType) {
        return new SuggestionHolder(LayoutInflater.from(context).inflate(R.layout.d4, parent, false));
    }

    /**
     * A null holder or a null entry binds nothing.
     */
    public void bindHolder(SuggestionHolder holder, int i) {
        if (holder == null)
            return;

        SearchItemInfo info = items.get(i);

        if (info == null)
            return;

        // The title serves both as the shown text and as the value passed on tap.
        final String url = info.getTitle();

        holder.textView.setText(url);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSuggestionClick(url);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (items != null)
            count = items.size();

        return count;
    }

    /**
     * Only null is ignored; an empty list is accepted, so this can clear every row.
     */
    public void setItems(List<SearchItemInfo> infos) {
        if (infos != null) {
            items.clear();
            items.addAll(infos);
            notifyDataSetChanged();
        }

    }

    public void setListener(SuggestionClickListener listener) {
        this.listener = listener;
    }
}
