package com.braranor.browser.mini.ui.multiwindow.listener;

/**
 * Clicks on the bottom buttons of the tab switcher.
 */
public interface MultiWindowBottomClickListener {
    void onBackClick();

    void onIncognitoClick();

    void onAddClick();

    void onDeleteClick();

    void onCloseAllClick();
}
