/*
 * Caches the fragment's root view so that it survives view re-creation. The first onCreateView
 * builds it through createRootView. Later calls return the same instance after detaching it from
 * its old parent, so state held in those views is kept. onCreate records the host activity and its
 * application context for subclasses.
 */
package com.braranor.commonview.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * desc   : Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created only once per fragment instance; later calls reuse the cached view
        // instead of calling createRootView again.
        if (null == mRootView) {

            mRootView = createRootView(inflater, container, savedInstanceState);

        } else {
            // A view that still has a parent cannot be added to another container, so it is
            // removed from its previous one before being returned.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 子类覆写该方法并返回当前Fragment的根布局View
     */
    public abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
