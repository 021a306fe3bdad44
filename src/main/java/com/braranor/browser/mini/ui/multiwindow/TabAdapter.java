/*
 * Binds WindowItems to grid cards 1.5 times as tall as wide, highlighting the selected position
 * and recording that card's screen location and size once it is laid out. Card taps, close taps
 * and swipes go through onTabClick and removeTab to a TabItemClickListener. The adapter keeps its
 * own list of items, so its removals change only that list and the listener must update the tab
 * model.
 */
package com.braranor.browser.mini.ui.multiwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.mini.ui.multiwindow.listener.TabItemClickListener;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commonview.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter{

    private Context context;
    private TabItemClickListener listener;
    private List<WindowItem> tabs;
    private int[] location;
    private int[] size;
    private int selectedPosition;
    private int tabWidth;

    public TabAdapter(Context context) {
        this.context = context;
        tabs = new ArrayList<>();
        // Same width as MultiWindowController.thumbWidth: half the screen minus
        // GridItemDecoration's 15dp and 7dp insets.
        tabWidth = DensityUtils.screenWidth(context) / 2 - DensityUtils.dip2px(context,22);
    }

    public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.bl, parent, false);
        return new TabViewHolder(v);
    }

    public void bindTabHolder(final TabViewHolder holder, final int position) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Height is fixed at 1.5 times the width, so 474px wide gives 711px.
        lp.height = (int) (tabWidth * 1.5);
        holder.itemView.setLayoutParams(lp);
        WindowItem tab = tabs.get(position);
        if (tab != null) {
            Bitmap preview = tab.getPreview();
            if (preview != null) {
                holder.previewView.setImageBitmap(preview);
            } else {
                holder.previewView.setImageResource(R.mipmap.cq);
            }
            // A null or empty title shows as an empty string.
            String title = TextUtils.isEmpty(tab.getTitle()) ? "" : tab.getTitle();
            holder.titleView.setText(title);
            Bitmap snapshot = tab.getSnapshot();
            if (snapshot != null) {
                holder.thumbnailView.setImageBitmap(snapshot);
            } else {
                holder.thumbnailView.setImageResource(R.color.fh);
            }
        }
        // The listeners capture this bind's position, and removeTab rebinds every card so those
        // positions stay current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClick(position, view);
            }
        });
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTab(position);
            }
        });
        // Only the selected card gets the highlight. Other cards clear any background left on a
        // recycled view.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.dd);
            // Record the selected card's screen position and size once it has been laid out
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Both fields are null until this first runs. size[2] stores the position so
                    // the exit animation can pick the matching snapshot.
                    location = new int[2];
                    holder.itemView.getLocationOnScreen(location);
                    size = new int[3];
                    size[0] = holder.itemView.getWidth();
                    size[1] = holder.itemView.getHeight();
                    size[2] = position;
                }
            });
        } else {
            holder.itemView.setBackgroundResource(0);
        }
    }

    public int[] getLocation(){
        return location;
    }

    public int[] getSize(){
        return size;
    }

    private void onTabClick(int index, View view) {
        // Positions at or beyond the list size, left from a stale bind, are ignored.
        if (listener != null && index < tabs.size()) {
            int[] startLocation = new int[2];
            view.getLocationOnScreen(startLocation);
            try {
                listener.onItemClick(tabs.get(index).getSnapshot(), index, startLocation, view.getWidth(), view.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeTab(int index) {
        try {
            // An invalid index, such as -1 from a swipe on an unbound card, throws and is only
            // logged.
            tabs.remove(index);
            // The highlight moves to the last remaining card, or to -1 when none remain.
            selectedPosition = tabs.size() - 1;
            notifyItemRemoved(index);
            // Rebinding every card refreshes the positions captured by the click listeners and
            // moves the highlight.
            notifyItemRangeChanged(0, tabs.size());
            if (listener != null) {
                listener.onItemDelete(index,tabs.size());
            }
        }catch (Exception e){
            UmeLogger.i("MultiWindow","delete item error");
        }
    }

    @Override
    public int getItemCount() {
        // Equivalent to tabs.size(), giving 0 for an empty list.
        return tabs.isEmpty() ? 0 : tabs.size();
    }

    /**
     * Copies the items into this adapter's own list and stores currentId as the selected position,
     * so later changes to the caller's list do not reach the adapter.
     */
    public void updateTabs(List<WindowItem> tabs, int currentId) {
        if (this.tabs != null) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
            selectedPosition = currentId;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTabHolder((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    public void setListener(TabItemClickListener listener) {
        this.listener = listener;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        ImageView previewView;
        RoundedImageView thumbnailView;
        TextView titleView;
        ImageView closeView;

        public TabViewHolder(View itemView) {
            super(itemView);
            previewView = (ImageView) itemView.findViewById(R.id.jc);
            titleView = (TextView) itemView.findViewById(R.id.je);
            closeView = (ImageView) itemView.findViewById(R.id.jb);
            thumbnailView = (RoundedImageView) itemView.findViewById(R.id.jd);
        }
    }

}
