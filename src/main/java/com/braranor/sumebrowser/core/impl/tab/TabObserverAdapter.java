/*
 * Implements every TabObserver callback with an empty body, so a subclass overrides only the
 * events it needs and inherits no-ops for the rest.
 */
package com.braranor.sumebrowser.core.impl.tab;

/**
 * An adapter class for {@link TabObserver}.  This can be helpful for subclasses that don't need
 * to override all of the notifications.
 */
public class TabObserverAdapter implements TabObserver {
    @Override
    public void onShown(Tab tab) {

    }

    @Override
    public void onHidden(Tab tab) {

    }

    @Override
    public void onPinnedChanged(Tab tab, boolean isPinned) {

    }

    @Override
    public void onDestroyed(Tab tab) {

    }

    /**
     * Tab sends this when NavigationController changes the current entry, not for navigation
     * inside one entry.
     */
    @Override
    public void onNavigationEntryAdded(Tab tab) {

    }

    @Override
    public void onNavigationStarted(Tab tab, String url) {

    }

    @Override
    public void onUrlChanged(Tab tab, String url) {

    }

    /**
     * Tab.notifyPageFinished calls onNavigationStateChanged on all observers before this.
     */
    @Override
    public void onPageFinished(Tab tab) {

    }

    @Override
    public void onSecurityLevelChanged(Tab tab, int securityLevel) {

    }

    @Override
    public void onProgressChanged(Tab tab, int progress) {

    }

    @Override
    public void onFaviconChanged(Tab tab) {

    }

    @Override
    public void onNavigationStateChanged(Tab tab) {

    }

    @Override
    public void onWebContentReady(Tab tab) {

    }
}
