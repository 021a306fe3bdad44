/*
 * Supplies a list of MenuItem objects to a list widget, one row per item showing its title. Rows
 * are inflated from pop_bookmark only when no recycled view is given. A ViewHolder kept in the
 * view's tag means recycled rows skip the findViewById lookup. A null list is treated as empty.
 */
package com.braranor.commonview.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braranor.commontools.R;

import java.util.ArrayList;

/**
 * desc   : 弹窗式菜单适配器
 */
public class PopMenuAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    /**
     * Holds the title view found once in a freshly inflated row.
     */
    class ViewHolder {
        TextView titleView;
    }

    private Context context;
    private ArrayList<MenuItem> items;

    public PopMenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position.
        return items == null ? 0 : items.size();
    }

    public MenuItem getMenuItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than identifying
        // particular items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_bookmark, parent, false);

            vh.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MenuItem item = items.get(position);
        // A null entry returns the row unchanged, so a recycled row keeps the title from its
        // previous use.
        if (item == null)
            return convertView;

        vh.titleView.setText(item.getTitle());

        return convertView;
    }
}
