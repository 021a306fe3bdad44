/*
 * Receives the item id of a tapped grid entry, or the view id of a tapped button, from the popup
 * menu layouts.
 */
package com.braranor.browser.mini.ui.popupmenu;

public interface MenuItemClickListener {
    void onMenuItemClick(int menuItemId);
}
