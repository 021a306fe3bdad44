/*
 * Binds menu items to grid cells that show a title and an icon, and reports cell taps to a
 * MenuItemClickListener by item id. Items whose iconResId is -1 are not bound. Some item ids take
 * their icon's enabled state from group flags set through setGroupEnabled or setGroupStates.
 * Callers must call notifyDataSetChanged afterwards for visible cells to pick up new flags or a
 * new listener.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mini.web.browser.R;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseItemAdapter {
    private Context context;
    private MenuItemClickListener clickListener;
    // 分组图标状态标记
    private boolean groupOneEnabled = true;
    private boolean groupTwoEnabled;
    private boolean groupThreeEnabled;
    private boolean groupFourEnabled;
    private boolean groupFiveEnabled;
    private boolean groupSixEnabled;
    private boolean groupSevenEnabled;

    /**
     * The list is stored as given, not copied, so later changes to it appear after a notify.
     */
    public MenuItemAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener(MenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createItemViewHolder, the only kind this
        // adapter creates.
        bindItem((MenuItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MenuItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot set to false applies the grid's layout
        // params without adding the view twice.
        View view = LayoutInflater.from(this.context).inflate(R.layout.ey, parent, false);
        MenuItemViewHolder holder = new MenuItemViewHolder(view);
        return holder;
    }

    public void bindItem(MenuItemViewHolder holder, int position) {
        populateItem(holder, position);
    }


    private void populateItem(MenuItemViewHolder holder, int position) {
        if (holder != null) {
            final MenuItem item = (MenuItem) this.items.get(position);
            // A null item or an icon id of -1 leaves a recycled holder showing whatever an earlier
            // binding set, including its click listener.
            if (item != null && item.iconResId != -1) {
                holder.titleView.setText(item.title);
                holder.iconView.setImageResource(item.iconResId);

                // items of the first group are enabled while the first flag is off
                switch (item.id) {
                    case 5:
                    case 7:
                    case 11:
                    case 14:
                    case 15:
                        // Example: with groupOneEnabled true, items 5, 7, 11, 14 and 15 show
                        // disabled icons.
                        holder.iconView.setEnabled(!groupOneEnabled);
                        break;
                    case 6:
                        holder.iconView.setEnabled(groupThreeEnabled);
                        break;
                    case 8:
                        holder.iconView.setEnabled(groupFourEnabled);
                        break;
                    case 12:
                        holder.iconView.setEnabled(groupFiveEnabled);
                        break;
                    case 17:
                        holder.iconView.setEnabled(groupSixEnabled);
                        break;
                    case 18:
                        holder.iconView.setEnabled(groupSevenEnabled);
                        break;
                    // Ids not listed leave the icon's enabled state as it was.
                    default:
                        break;
                }

                // A fresh listener is set on every bind and captures this item, so a recycled cell
                // reports the right id. clickListener is read at tap time, so a listener set later
                // still applies.
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onMenuItemClick(item.id);
                        }

                    }
                });
            }
        }
    }

    /**
     * Updates flags one to four, and flags five to seven keep their values.
     */
    public void setGroupEnabled(boolean isBookMarked, boolean isFeedBacked, boolean isNightOpened, boolean hasNoPicOpened) {
        this.groupOneEnabled = isBookMarked;
        this.groupTwoEnabled = isFeedBacked;
        this.groupThreeEnabled = isNightOpened;
        this.groupFourEnabled = hasNoPicOpened;
    }

    /**
     * Shares the first flag with setGroupEnabled but sets flags five to seven, which drive ids 12,
     * 17 and 18.
     */
    public void setGroupStates(boolean isBookMarked, boolean isFeedBacked, boolean isNightOpened, boolean hasNoPicOpened) {
            this.groupOneEnabled = isBookMarked;
            this.groupFiveEnabled = isFeedBacked;
            this.groupSixEnabled = isNightOpened;
            this.groupSevenEnabled = hasNoPicOpened;
        }
}
