package com.braranor.browser.mini.ui.findinpage;

import android.app.Activity;
import android.view.ActionMode;
import android.view.ViewStub;

import com.mini.web.browser.R;
import com.braranor.sumebrowser.core.impl.util.ObserverList;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

/**
 * Manages the state related to the find in page toolbar.
 */
public class FindToolbarManager {
    private final ObserverList<FindToolbarObserver> observers;

    private FindToolbar findToolbar;

    private final Activity activity;
    private final TabModelSelector tabModelSelector;
    private final ActionMode.Callback actionModeCallback;

    /**
     * @param activity Activity used to inflate the toolbar.
     * @param tabModelSelector The TabModelSelector used by the toolbar.
     * @param actionModeCallback ActionMode callbacks that should be used for the Find box.
     */
    public FindToolbarManager(Activity activity, TabModelSelector tabModelSelector,
            ActionMode.Callback actionModeCallback) {
        this.activity = activity;
        this.tabModelSelector = tabModelSelector;
        this.actionModeCallback = actionModeCallback;
        this.observers = new ObserverList<>();
    }

    /**
     * Brings up the Find Toolbar in the given stub and sets appropriate observers.
     */
    public void show() {
        // The stub is inflated only on the first show. Later calls reuse the same toolbar and only
        // activate it again.
        if (findToolbar == null) {
            ViewStub findToolbarStub = (ViewStub) activity.findViewById(R.id.h4);
            findToolbar = (FindToolbar) findToolbarStub.inflate();
            findToolbar.setTabModelSelector(tabModelSelector);
            findToolbar.setActionModeCallbackForTextEdit(actionModeCallback);
            // A single observer is set on the toolbar, and it fans the show and hide events out to
            // every registered observer.
            findToolbar.setObserver(new FindToolbarObserver() {
                @Override
                public void onShow() {
                    for (FindToolbarObserver observer : observers) {
                        observer.onShow();
                    }
                }

                @Override
                public void onHide() {
                    for (FindToolbarObserver observer : observers) {
                        observer.onHide();
                    }
                }
            });
        }
        findToolbar.activate();
    }
}
