/*
 * Holds the one view a presenter reports to. setView binds it and detachView clears it, so view is
 * null before binding and after detaching.
 */
package com.braranor.browser.downloadprovider.mvp;

import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;

public class BasePresenter<V extends DownloadContract.View2> {
    public V view;

    public void setView(V view) {
        this.view = view;
    }

    public void detachView() {
        if (view != null) {
            view = null;
        }
    }
}
