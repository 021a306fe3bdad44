package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

/**
 * Events of a TabModelSelector.
 */
public interface TabModelSelectorObserver {

    /**
     * Any change to the tabs or to the selected tab.
     */
    void onChange();

    /**
     * A tab became the current one.
     */
    void onTabChanged(Tab tab);

    /**
     * Sent after the old tab is hidden and the new one shown; newModel is already the current
     * model.
     */
    void onModelSwitched(TabModel newModel, TabModel oldModel);
}
