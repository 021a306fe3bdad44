/*
 * Lets the tab switcher act on a TabModel by position, doing nothing when the index finds no tab.
 */
package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

/**
 * Index-based helpers for the tab switcher.
 */
public class TabModelHelper {

    public static void closeTab(TabModel model, int index) {
        Tab tab = model.getTabAt(index);
        if (tab != null) {
            model.closeTab(tab);
        }
    }

    public static void selectTab(TabModel model, int index) {
        // Indices outside 0 to count minus one are dropped here rather than passed to setIndex.
        if (index >= 0 && index < model.getCount()) {
            model.setIndex(index, TabModel.TabSelectionType.FROM_USER);
        }
    }
}
