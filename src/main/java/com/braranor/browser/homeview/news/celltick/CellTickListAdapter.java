/*
 * Displays CellTick news items in a RecyclerView as rows of thumbnail, title, publisher and time,
 * and each row opens its URL in the browser when tapped. Callers fill the list through
 * setContentData, which replaces every row, or addMoreData, which appends rows; both redraw the
 * whole list. Every position reports view type 1, so onCreateViewHolder inflates the one row
 * layout and onBindViewHolder sends each holder to showItemType1.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.IContent;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commonview.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CellTickListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Created empty in the constructor and afterwards only changed in place by the two setters.
     */
    private List<IContent> mData;

    public CellTickListAdapter(Context context) {
        this.mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * Clears before copying so that a new load replaces the old rows instead of adding to them.
     */
    public void setContentData(List<CellTickContent> data) {
        if (mData != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addMoreData(List<CellTickContent> data) {
        if (mData != null) {
            mData.addAll(data);
            // A full refresh is used here rather than a range insert because the row that was last
            // before the append must get its divider back; with 10 rows and 5 added, row 9 is
            // rebound and its line is shown again.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_celltick_01, parent, false);
            holder = new CellTickViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IContent iContent = mData.get(position);
        if (holder instanceof CellTickViewHolder) {
            showItemType1(iContent, (CellTickViewHolder) holder);
        }
    }

    /**
     * Fills one row from the item and sets its click handler; the listener is rebuilt on every
     * bind, so a recycled row opens the URL of the item it now shows.
     */
    private void showItemType1(final IContent iContent, CellTickViewHolder holder) {
        holder.mTitle.setText(iContent.getTitle());
        holder.mPublisher.setText(iContent.getPublisher());
        holder.mPublishTime.setText(iContent.getPublishTime());
        ImageLoader.loadImage(mContext, iContent.getThumbnailImageUrl(), R.color.dark_eeeeee, holder.mThumb);
        // Hides the divider under the last row only: with 5 items, the row at position 4 has no
        // line and rows 0 to 3 show one.
        if (holder.getLayoutPosition() == mData.size() - 1) {
            holder.mLineView.setVisibility(View.GONE);
        } else {
            holder.mLineView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openUrl(mContext, iContent.getUrl(), false);
                // Logs one analytics event per tap, after the URL has been handed to the browser.
                postClickEvent();
            }
        });
    }

    private void postClickEvent() {
        UmeAnalytics.logEvent(mContext, "cell_tick_click");
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class CellTickViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView mThumb;
        TextView mTitle;
        TextView mPublisher;
        TextView mPublishTime;
        View mLineView;

        public CellTickViewHolder(View itemView) {
            super(itemView);
            mThumb = (RoundedImageView) itemView.findViewById(R.id.item_celltick_thumb);
            mTitle = (TextView) itemView.findViewById(R.id.item_celltick_title);
            mPublisher = (TextView) itemView.findViewById(R.id.item_celltick_origin);
            mPublishTime = (TextView) itemView.findViewById(R.id.item_celltick_time);
            mLineView = itemView.findViewById(R.id.item_celltick_line);
        }
    }
}
