package com.braranor.browser.mini.ui.findinpage;

/**
 * An observer of the Find Toolbar.
 */
public class FindToolbarObserver {
    /**
     * Called when the Find Toolbar is shown.
     */
    public void onShow() { }

    /**
     * Called when the Find Toolbar is hidden.
     */
    public void onHide() { }
}
