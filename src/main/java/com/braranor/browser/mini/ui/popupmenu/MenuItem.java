package com.braranor.browser.mini.ui.popupmenu;

/**
 * One cell of the menu or tools grid: its title, icon and the id reported when it is tapped.
 */
public class MenuItem {
    /**
     * All fields are final, so an item never changes after it is built.
     */
    public final String title;
    public final int iconResId;
    public final int id;

    public MenuItem(String title, int iconResId, int id) {
        this.title = title;
        this.iconResId = iconResId;
        this.id = id;
    }
}
