/*
 * Holds the icon, title and clickable container of one menu cell. They are looked up once when the
 * holder is created, so binding does not search the view tree again.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;

class MenuItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public LinearLayout itemContainer;

    public MenuItemViewHolder(View itemView) {
        super(itemView);
        this.iconView = (ImageView)itemView.findViewById(R.id.mt);
        this.titleView = (TextView)itemView.findViewById(R.id.mu);
        this.itemContainer = (LinearLayout)itemView.findViewById(R.id.ms);
    }
}
