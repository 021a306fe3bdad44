package com.braranor.sumebrowser.core.impl.tab;

/**
 * An interface to listen for updates/changes to components of a Tab object.  Note that all tab
 * observers will automatically be removed when a Tab is destroyed.
 */
public interface TabObserver {
    /**
     * Event for the current navigation entry being added or switched.
     * @param tab  The {@link Tab} that triggered the event.
     */
    void onNavigationEntryAdded(Tab tab);

    /**
     * @param tab The {@link Tab} that was shown.
     * A Tab is shown when it is selected.
     */
    void onShown(Tab tab);

    /**
     * @param tab The {@link Tab} that was hidden.
     */
    void onHidden(Tab tab);

    /**
     * Called when the pinned state of the tab is changed.
     *
     * @param tab       Tab that is either pinned or unpinned.
     * @param isPinned  Whether the tab was pinned, or unpinned.
     */
    void onPinnedChanged(Tab tab, boolean isPinned);

    /**
     * Called when this tab is being destroyed.
     * @param tab The tab being destroyed.
     */
    void onDestroyed(Tab tab);

    /**
     * Event for updating current url.
     * @param tab The {@link Tab} whose url changed.
     * @param url The current url.
     */
    void onUrlChanged(Tab tab, String url);

    /**
     * Fired by Tab after a page load completes and also after loading the home page; in both cases
     * a navigation state change is sent just before it.
     */
    void onPageFinished(Tab tab);

    /**
     * Event for updating current security level.
     * @param tab The {@link Tab} whose security level changed.
     * @param securityLevel The security level of tab
     */
    void onSecurityLevelChanged(Tab tab, int securityLevel);

    /**
     * Event for updating current progress.
     * @param tab The {@link Tab} that is loading.
     * @param progress The current load progress
     */
    void onProgressChanged(Tab tab, int progress);

    /**
     * Event for updating current favicon.
     * @param tab The {@link Tab} whose favicon changed.
     */
    void onFaviconChanged(Tab tab);

    /**
     * Fired after the load has been handed to the navigation controller, with the URL from the
     * load parameters, which may be empty.
     */
    void onNavigationStarted(Tab tab, String url);

    /**
     * Sent before page-finished and security-level events and after loading the home page, so
     * observers may receive it several times for one load.
     */
    void onNavigationStateChanged(Tab tab);
    /**
     * Event for web content ready.
     * @param tab The {@link Tab} that web content ready.
     */
    void onWebContentReady(Tab tab);
}
