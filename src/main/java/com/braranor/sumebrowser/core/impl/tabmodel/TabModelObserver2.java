/*
 * Callbacks that listeners of a single TabModel get when a tab in it is created, selected or
 * closed.
 */
package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

/**
 * Tab events of one TabModel.
 */
public interface TabModelObserver2 {

    void onTabCreated(Tab tab, TabModel.TabLaunchType launchType);

    void onTabSelected(Tab tab, TabModel.TabSelectionType type, int previousTabId);

    void onTabClosed(Tab tab);
}
