/*
 * Base for fragments that keep the attaching Context in mContext and split view creation into two
 * abstract steps: onCreateView calls onBindView to produce the root view, then initView, and
 * returns that view unchanged.
 */
package com.braranor.bookmark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public static final int TYPE_IS_FOCUS = 0;
    public static final int TYPE_LOSE_FOCUS = 1;
    public static final int TYPE_CLEAR = 2;

    public Context mContext;
    public View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = onBindView(inflater, container);
        // initView runs only after onBindView has returned, so it can use views created there.
        initView();
        return rootView;
    }

    public abstract View onBindView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract void onBackPress();

    public abstract void updateSearchData(String str, int type);
}
