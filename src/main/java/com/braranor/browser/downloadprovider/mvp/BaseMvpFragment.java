/*
 * Gives fragments a download presenter whose lifetime follows the fragment's view. onCreateView
 * builds a fresh presenter and binds this fragment as its view before the superclass creates the
 * layout. onDestroyView unbinds it, so later presenter calls find no view.
 */
package com.braranor.browser.downloadprovider.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.browser.downloadprovider.fragment.BaseFragment;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;

public abstract class BaseMvpFragment extends BaseFragment implements DownloadContract.View2 {
    public DownloadPresenter mDownloadPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDownloadPresenter = new DownloadPresenter();
        mDownloadPresenter.setView(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDownloadPresenter != null) {
            mDownloadPresenter.detachView();
        }
    }
}
