package com.braranor.sumebrowser.core.impl.tabmodel;

import com.braranor.sumebrowser.core.impl.tab.Tab;

import java.util.List;

/**
 * Holds the normal and the incognito TabModel and knows which one is in use. Every way of opening
 * a tab takes (url, launch type, parent tab, incognito) and goes through createTab.
 */
public interface TabModelSelector {

    List<TabModel> getModels();

    TabModel getModel(boolean incognito);

    /**
     * 0 is the normal model and 1 the incognito one, as in getDefaultIndex.
     */
    TabModel getModel(int index);

    /**
     * The same model as getModel(incognito).
     */
    TabModel getTabModel(boolean incognito);

    /**
     * Index of the model in use: 0 normal, 1 incognito.
     */
    int getDefaultIndex();

    TabModel getCurrentModel();

    Tab getCurrentTab();

    /**
     * Index of the selected tab in the current model, -1 when there is none.
     */
    int getCurrentIndex();

    boolean isIncognitoSelected();

    void selectModel(boolean incognito);

    /**
     * Opens the url in a new tab after parent; a FROM_LONGPRESS_BACKGROUND tab is not selected.
     */
    Tab createTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito);

    /**
     * Opens the home page in a new selected tab.
     */
    Tab createNewTab(boolean incognito);

    /**
     * Returns false when neither model holds the tab.
     */
    boolean closeTab(Tab tab);

    /**
     * Closes every tab of the current model.
     */
    void closeAllTabs();

    /**
     * Saves the normal tabs so that restoreState can bring them back.
     */
    void saveState();

    void restoreState();

    /**
     * Number of tabs brought back by the last restoreState.
     */
    int getRestorableCount();

    void setStartupFlag(boolean startup);

    void addObserver(TabModelSelectorObserver observer);

    void removeObserver(TabModelSelectorObserver observer);

    /**
     * Destroys both models and drops every observer.
     */
    void destroy();
}
