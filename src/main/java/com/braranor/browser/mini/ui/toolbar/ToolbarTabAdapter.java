/*
 * An empty hook base: ToolbarPresenter forwards tab events and active-tab changes here. Each
 * method only defers to TabObserverAdapter or does nothing, so subclasses override just the ones
 * they need.
 */
package com.braranor.browser.mini.ui.toolbar;

import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabObserverAdapter;

public class ToolbarTabAdapter extends TabObserverAdapter{
    /**
     * The selector's current tab changed (or is null when none is selected).
     */
    public void onActiveTabChanged(Tab tab) {
    }

    @Override
    public void onNavigationEntryAdded(Tab tab) {
        super.onNavigationEntryAdded(tab);
    }

    @Override
    public void onUrlChanged(final Tab tab, String url) {
        super.onUrlChanged(tab, url);
    }

    @Override
    public void onPageFinished(Tab tab) {
        super.onPageFinished(tab);
    }

    @Override
    public void onProgressChanged(Tab tab, int progress) {
        super.onProgressChanged(tab, progress);
    }
}
