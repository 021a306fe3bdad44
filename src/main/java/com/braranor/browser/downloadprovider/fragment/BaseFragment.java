/*
 * Base for fragments that build their view in two steps: onBindView inflates and returns the root
 * view, then initView sets it up. The Context comes from onAttach, and subclasses also supply
 * toolbar-delete and back-press handlers.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public Context mContext;
    public View mRootView;

    public abstract View onBindView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract void onToolbarDelete();

    public abstract boolean onBackPress();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onBindView(inflater, container);
        // This class never assigns mRootView, so a subclass that reads it in initView must set it
        // in onBindView.
        initView();
        return view;
    }
}
