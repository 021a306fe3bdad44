/*
 * Generic RecyclerView adapter holding a public item list for subclasses to fill and use. The base
 * class creates no holders and binds nothing.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseItemAdapter<V, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public List<V> items = new ArrayList<>();

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {


        return null;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }
}
