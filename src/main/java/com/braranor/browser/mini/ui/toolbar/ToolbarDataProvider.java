/*
 * Gives toolbar views the selected tab, or null.
 */
package com.braranor.browser.mini.ui.toolbar;

import com.braranor.sumebrowser.core.impl.tab.Tab;

public interface ToolbarDataProvider {
    public Tab getCurrentTab();
}
