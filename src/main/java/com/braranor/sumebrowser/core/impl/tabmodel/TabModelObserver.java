package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

/**
 * TabModelSelectorObserver with empty callbacks; onChanged() is the same event as onChange().
 */
public abstract class TabModelObserver implements TabModelSelectorObserver {

    /**
     * A subclass may override either name; overriding onChange without calling super skips
     * onChanged.
     */
    @Override
    public void onChange() {
        onChanged();
    }

    public void onChanged() {
    }

    @Override
    public void onTabChanged(Tab tab) {
    }

    @Override
    public void onModelSwitched(TabModel newModel, TabModel oldModel) {
    }
}
