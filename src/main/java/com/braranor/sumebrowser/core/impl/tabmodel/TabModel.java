package com.braranor.sumebrowser.core.impl.tabmodel;

import android.app.Activity;

import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.util.ObserverList;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered tabs of one kind (normal or incognito) and which of them is selected.
 */
public class TabModel {

    /**
     * How a tab was opened.
     */
    public enum TabLaunchType {
        FROM_LINK,
        FROM_LONGPRESS_FOREGROUND,
        FROM_LONGPRESS_BACKGROUND,
        FROM_RESTORE,
        FROM_MENU_OR_OVERVIEW
    }

    /**
     * Why a tab was selected.
     */
    public enum TabSelectionType {
        FROM_CLOSE,
        FROM_EXIT,
        FROM_NEW,
        FROM_USER
    }

    private final Activity activity;
    private final boolean incognito;
    private final TabModelSelectorImpl selector;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private final ObserverList<TabModelObserver2> observers = new ObserverList<TabModelObserver2>();
    /**
     * Position of the selected tab, or -1. addTab and closeTab shift it so it stays on the same
     * tab.
     */
    private int index = -1;

    TabModel(Activity activity, boolean incognito, TabModelSelectorImpl selector) {
        this.activity = activity;
        this.incognito = incognito;
        this.selector = selector;
    }

    public int getCount() {
        return tabs.size();
    }

    public Tab getTabAt(int position) {
        // Out-of-range positions, including -1, yield null, so getCurrentTab is null when nothing
        // is selected.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public int indexOf(Tab tab) {
        return tabs.indexOf(tab);
    }

    /**
     * Index of the selected tab, -1 when there is none.
     */
    public int index() {
        return index;
    }

    public Tab getCurrentTab() {
        return getTabAt(index);
    }

    /**
     * Opens a tab on the home page and selects it.
     */
    public Tab openNewTab() {
        return createTab(WebSettingsManager.getInstance(activity).getHomepageUrl(),
                TabLaunchType.FROM_MENU_OR_OVERVIEW, null);
    }

    public Tab createTab(String url, TabLaunchType launchType) {
        return createTab(url, launchType, null);
    }

    /**
     * Creates a tab right after its parent (or at the end), loads the url in it and selects it,
     * unless it was opened in the background.
     */
    public Tab createTab(String url, TabLaunchType launchType, Tab parent) {
        boolean background = launchType == TabLaunchType.FROM_LONGPRESS_BACKGROUND;
        // A parent that is not in this model counts as none, so the tab goes at the end.
        int parentIndex = parent == null ? -1 : tabs.indexOf(parent);
        int position = parentIndex >= 0 ? parentIndex + 1 : tabs.size();
        Tab tab = Tab.create(-1, activity, incognito, launchType, position, background);
        // The tab is in the list and observers have been told before the url loads and before it
        // is selected.
        addTab(tab, position, launchType);
        tab.loadUrl(url);
        // Background tabs leave the current selection as it is.
        if (!background) {
            setIndex(position, TabSelectionType.FROM_NEW);
        }
        return tab;
    }

    /**
     * Puts an existing tab (new or restored) into the model without selecting it.
     */
    void addTab(Tab tab, int position, TabLaunchType launchType) {
        // Out-of-range positions are clamped: -3 inserts at 0, and a position past the end
        // appends.
        position = Math.max(0, Math.min(position, tabs.size()));
        tabs.add(position, tab);
        // Inserting at or before the selected tab moves it one right. With index 2, an insert at 1
        // makes it 3.
        if (index >= position) {
            index++;
        }
        tab.attachTabModel(selector, false);
        for (TabModelObserver2 observer : observers) observer.onTabCreated(tab, launchType);
        selector.notifyChanged();
    }

    /**
     * Hides the selected tab and shows the one at position i.
     */
    public void setIndex(int i, TabSelectionType type) {
        Tab current = getCurrentTab();
        // The previous id is taken before index changes; it is -1 when nothing was selected.
        setIndex(i, type, current == null ? -1 : current.getId());
    }

    private void setIndex(int i, TabSelectionType type, int previousId) {
        // Out-of-range positions are ignored, and no observer is told.
        if (i < 0 || i >= tabs.size()) {
            return;
        }
        Tab previous = getCurrentTab();
        Tab tab = tabs.get(i);
        index = i;
        // Reselecting the current tab skips hide but still calls show and notifies observers.
        if (previous != null && previous != tab) {
            previous.hide();
        }
        tab.show(type);
        for (TabModelObserver2 observer : observers) observer.onTabSelected(tab, type, previousId);
        selector.notifyTabSelected(this, tab);
    }

    /**
     * Closes the tab; when it was the selected one, the tab now at its place (or the last one) is
     * selected.
     */
    public boolean closeTab(Tab tab) {
        int position = tabs.indexOf(tab);
        if (position < 0) {
            return false;
        }
        boolean wasCurrent = position == index;
        tab.setClosing(true);
        tabs.remove(position);
        // Keeps index on the same tab or on the next one. With index 3, closing position 1 gives
        // 2. Closing the selected last tab of four gives 2. Closing the only tab gives -1.
        if (position < index || (wasCurrent && index >= tabs.size())) {
            index--;
        }
        // Observers hear of the close before the tab is hidden and destroyed.
        for (TabModelObserver2 observer : observers) observer.onTabClosed(tab);
        tab.hide();
        tab.destroy();
        if (wasCurrent && index >= 0) {
            // The closed tab's id is passed as the previous id, since the model no longer holds
            // it.
            setIndex(index, TabSelectionType.FROM_CLOSE, tab.getId());
        } else {
            selector.notifyChanged();
        }
        return true;
    }

    public void closeAllTabs() {
        while (!tabs.isEmpty()) {
            // Removing from the end avoids shifting. Observers get onTabClosed for each tab but no
            // selection event.
            Tab tab = tabs.remove(tabs.size() - 1);
            tab.setClosing(true);
            for (TabModelObserver2 observer : observers) observer.onTabClosed(tab);
            tab.hide();
            tab.destroy();
        }
        index = -1;
        selector.notifyChanged();
    }

    public void addObserver(TabModelObserver2 observer) {
        observers.addObserver(observer);
    }

    public void removeObserver(TabModelObserver2 observer) {
        observers.removeObserver(observer);
    }

    /**
     * Destroys tabs without setClosing, hide or observer calls, and drops every observer.
     */
    public void destroy() {
        for (Tab tab : tabs) {
            tab.destroy();
        }
        tabs.clear();
        index = -1;
        observers.clear();
    }
}
