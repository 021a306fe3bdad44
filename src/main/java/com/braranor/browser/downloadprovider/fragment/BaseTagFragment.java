/*
 * Builds its view in the same two steps as BaseFragment, bindView then initView, and adds a
 * contract for a tag page driven by its host. The host pushes commands through the abstract
 * methods: edit, cancel, select all, delete, reload tag data and apply a search. The page reports
 * back through the TagListener given to setOnTagListener.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTagFragment extends Fragment {

    public Context mContext;
    /**
     * Stays null until setOnTagListener is called.
     */
    public TagListener mListener;
    public View mRootView;

    public abstract View onBindView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract boolean onBackPress();

    public abstract void updateTagData();

    public abstract void updateSearchData(String search, int number);

    public abstract void fraToEdit();

    public abstract void fraToCancel();

    public abstract void fraToSelectedAll();

    public abstract void fraToDelete();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onBindView(inflater, container);
        initView();
        return view;
    }

    public void setOnTagListener(TagListener tagListener) {
        this.mListener = tagListener;
    }

    /**
     * Callbacks from the page to its host: a change of mode and a new selection count together
     * with the all-selected flag.
     */
    public interface TagListener {
        void onModelChanged(int model);

        void selectedCount(int number, boolean isAll);
    }
}
