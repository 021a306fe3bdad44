/*
 * Keeps Toolbar and Bottombar in step with the tab selector by registering itself as their
 * ToolbarDataProvider. It listens to the selector and each of its tab models for switches,
 * selections, creations and closures, and keeps one TabObserver on whichever tab is current. Tab
 * events become loading, progress, title and icon updates on both bars, and are passed on to an
 * optional ToolbarTabAdapter and FullscreenManager. Selector and model observers are added in the
 * constructor, removed when the toolbar leaves the window and re-added when it returns.
 */
package com.braranor.browser.mini.ui.toolbar;

import android.view.View;

import com.braranor.browser.mini.ui.bottombar.Bottombar;
import com.braranor.browser.mini.ui.fullscreen.FullscreenManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabObserver;
import com.braranor.sumebrowser.core.impl.tab.TabObserverAdapter;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelObserver;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelObserver2;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelObserverAdapter;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelectorObserver;

public class ToolbarPresenter implements ToolbarDataProvider{

    private final Toolbar toolbar;
    private final Bottombar bottombar;
    private final TabModelSelector tabModelSelector;

    /**
     * Optional; tab events skip it while it is null.
     */
    private FullscreenManager fullscreenManager;
    private Tab currentTab;
    private ToolbarTabAdapter tabAdapter;

    private TabModelSelectorObserver tabModelObserver;
    private TabModelObserver2 tabModelListener;
    private TabObserver tabObserver;
    /**
     * True while selector and model observers are registered, so an attach right after
     * construction does not add them a second time.
     */
    private boolean modelObserversAdded;

    public ToolbarPresenter(Toolbar toolbar, Bottombar bottombar, TabModelSelector tabModelSelector, ToolbarTabAdapter tabAdapter) {

        this.toolbar = toolbar;
        this.bottombar = bottombar;
        this.tabModelSelector = tabModelSelector;
        this.tabAdapter = tabAdapter;

        toolbar.setToolbarDataProvider(this);
        bottombar.setToolbarDataProvider(this);

        // The listener reads the observer fields only when it fires, by which time setupObservers
        // below has created them.
        toolbar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!modelObserversAdded) {
                    ToolbarPresenter.this.tabModelSelector.addObserver(tabModelObserver);
                    for (TabModel tabModel : ToolbarPresenter.this.tabModelSelector.getModels()) {
                        tabModel.addObserver(tabModelListener);
                    }
                    modelObserversAdded = true;
                }
                updateCurrentTab();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

                // Only selector and model observers are removed here; the observer on the current
                // tab stays until detachObserver is called.
                ToolbarPresenter.this.tabModelSelector.removeObserver(tabModelObserver);
                modelObserversAdded = false;

                for (TabModel tabModel : ToolbarPresenter.this.tabModelSelector.getModels()) {
                    tabModel.removeObserver(tabModelListener);
                }
            }
        });

        setupObservers();
    }

    private void setupObservers() {
        tabModelObserver = new TabModelObserver() {
            @Override
            public void onChanged() {

            }

            @Override
            public void onModelSwitched(TabModel tabModel, TabModel oldTabModel) {
                // A model switch changes both the current tab and which model's count is shown, so
                // both are refreshed.
                updateCurrentTab();
                updateTabCount();
            }

        };
        tabModelListener = new TabModelObserverAdapter() {
            @Override
            public void onTabCreated(Tab tab, TabModel.TabLaunchType launchType) {
                updateTabCount();
            }

            @Override
            public void onTabSelected(Tab tab, TabModel.TabSelectionType type, int previousTabId) {
                updateCurrentTab();
            }

            // Closing a tab changes the count and may change the selection, so both are refreshed.
            @Override
            public void onTabClosed(Tab tab) {
                updateTabCount();
                updateCurrentTab();
            }
        };

        tabObserver = new TabObserverAdapter() {

            @Override
            public void onNavigationEntryAdded(Tab tab) {
                toolbar.updateForTab(tab);
                bottombar.onTabSelected(tab);

                if(tabAdapter != null){
                    tabAdapter.onNavigationEntryAdded(tab);
                }
            }

            @Override
            public void onNavigationStarted(Tab tab, String url) {
                super.onNavigationStarted(tab, url);
            }

            // New-tab pages never show the loading bar or notify the fullscreen manager and
            // adapter; any other URL change counts as the start of a page load.
            @Override
            public void onUrlChanged(Tab tab, String url) {
                if (!tab.isNewTabPage()) {
                    startLoading();

                    if(fullscreenManager != null){
                        fullscreenManager.onPageLoadStarted();
                    }

                    if(tabAdapter != null){
                        tabAdapter.onUrlChanged(tab, url);
                    }
                }
            }

            @Override
            public void onPageFinished(Tab tab) {
                stopLoading();

                if(fullscreenManager != null){
                    fullscreenManager.onPageLoadFinished();
                }

                if(tabAdapter != null){
                    tabAdapter.onPageFinished(tab);
                }
            }

            // A security change is treated like the end of a load: the bar hides and the reload
            // button returns.
            @Override
            public void onSecurityLevelChanged(Tab tab, int securityLevel) {
                stopLoading();

                if(tabAdapter != null){
                    tabAdapter.onSecurityLevelChanged(tab, securityLevel);
                }
            }

            // Progress on a new-tab page still reaches the adapter but not the bar.
            @Override
            public void onProgressChanged(Tab tab, int progress) {
                if (!tab.isNewTabPage())
                    updateProgress(progress);

                if(tabAdapter != null){
                    tabAdapter.onProgressChanged(tab, progress);
                }
            }

            @Override
            public void onFaviconChanged(Tab tab) {
                toolbar.updateFavicon(tab);
            }

            @Override
            public void onNavigationStateChanged(Tab tab) {
                updateTitle(tab.getDisplayTitle());
            }

            @Override
            public void onWebContentReady(Tab tab) {
                toolbar.updateFavicon(tab);
            }
        };

        // Registration happens now, not on attach, so the first tab is picked up even before the
        // toolbar is in a window.
        tabModelSelector.addObserver(tabModelObserver);

        for (TabModel tabModel : tabModelSelector.getModels()) {
            tabModel.addObserver(tabModelListener);
        }
        modelObserversAdded = true;

        // currentTab is still null here, so this first call attaches tabObserver to the selector's
        // current tab if there is one.
        updateCurrentTab();
    }

    /**
     * Removes only tabObserver from the current tab; selector and model observers are left to the
     * detach listener, and currentTab itself is kept.
     */
    public void detachObserver(){
        if(currentTab != null) {
            currentTab.removeObserver(tabObserver);
        }
    }

    public void setFullscreenManager(FullscreenManager fullscreenManager){
        this.fullscreenManager = fullscreenManager;
    }

    private void updateCurrentTab() {
        // Keep references to previous data for checking below.
        final Tab previousTab = currentTab;
        final boolean previousIncognito = previousTab != null && previousTab.isIncognito();

        final Tab tab = tabModelSelector.getCurrentTab();
        boolean isIncognito = tab != null ? tab.isIncognito() : tabModelSelector.isIncognitoSelected();
        // currentTab is set before the toolbar is refreshed because Toolbar.updateFromTab reads it
        // back through getCurrentTab to pick the nav state.
        currentTab = tab;
        showCurrentTitle();
        if (previousTab != tab || previousIncognito != isIncognito) {
            // The observer moves only when the tab object changes, so repeated calls for the same
            // tab never add it twice; a null tab leaves no tab observed.
            if (previousTab != tab) {
                if (previousTab != null)
                    previousTab.removeObserver(tabObserver);
                if (tab != null)
                    tab.addObserver(tabObserver);
            }
        }

        // This runs on every call, even when the tab is unchanged, so the loading state is cleared
        // and then derived again from the tab.
        toolbar.resetForTab(currentTab);
        bottombar.onTabUpdated(currentTab);

        if(tabAdapter != null){
            tabAdapter.onActiveTabChanged(currentTab);
        }
    }

    private void updateTabCount() {
        // Counts tabs in the current model only, not across all models.
        int count = tabModelSelector.getCurrentModel().getCount();
        bottombar.setTabCount(count);
    }

    private void updateTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * With no current tab, the title is left unchanged.
     */
    private void showCurrentTitle() {
        if (currentTab != null) {
            toolbar.setTitle(currentTab.getDisplayTitle());

            updateBookmarkState(true);
        }
    }

    private void updateBookmarkState(boolean needUpdate) {

    }

    private void startLoading() {
        toolbar.showLoading();
        bottombar.onPageStarted();
    }

    private void stopLoading() {
        toolbar.hideLoading();
        bottombar.onPageFinished();
    }

    private void updateProgress(int progress) {
        toolbar.setProgress(progress);
    }

    @Override
    public Tab getCurrentTab() {
        return currentTab;
    }
}
