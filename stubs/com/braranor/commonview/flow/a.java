/*
 * Stand-in for a tag flow layout library (FlowLayout / TagFlowLayout / TagAdapter, not served by any
 * registry), under the package and the short member names that the app calls. Small own code.
 */
package com.braranor.commonview.flow;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag adapter: a(List) sets the data, b() tells the layout it changed, and a(parent, position,
 * item) makes the view of one tag.
 */
public abstract class a<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> datas;
    private OnDataChangedListener onDataChangedListener;

    public a(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public void a(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        b();
    }

    public void b() {
        if (onDataChangedListener != null) onDataChangedListener.onChanged();
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View a(FlowLayout parent, int position, T t);

    void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }
}
