/*
 * Implements every TabModelObserver2 callback as a no-op, so a listener can extend it and override
 * only the events it needs.
 */
package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

public class TabModelObserverAdapter implements TabModelObserver2 {

    @Override
    public void onTabCreated(Tab tab, TabModel.TabLaunchType launchType) {
    }

    @Override
    public void onTabSelected(Tab tab, TabModel.TabSelectionType type, int previousTabId) {
    }

    @Override
    public void onTabClosed(Tab tab) {
    }
}
