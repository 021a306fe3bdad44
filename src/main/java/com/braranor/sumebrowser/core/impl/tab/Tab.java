package com.braranor.sumebrowser.core.impl.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.util.ObserverList;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * The basic Java representation of a tab.  Its {@link NavigationController} keeps the page
 * history of the tab and allows the user to navigate it forwards and backwards.
 */
public class Tab {
    /**
     * Allocated through TabIdManager, so a value of -1 passed to the constructor becomes a fresh
     * id and any other value is kept.
     */
    private final int id;
    private final boolean incognito;
    /**
     * -1 means no index has been assigned; hasIndex() checks for this value.
     */
    private int index = -1;

    /**
     * The state of the tab.
     */
    private boolean attached;
    /**
     * Tabs start hidden so that the first show() call goes through; show() and hide() return early
     * when the state would not change.
     */
    private boolean hidden = true;
    private boolean frozen;
    private boolean closing;
    /**
     * Stays INVALID_TIMESTAMP until the tab is attached or shown, unless restored state supplies a
     * value.
     */
    private long lastShownTime = INVALID_TIMESTAMP;
    private boolean pinned;

    /**
     * Whether this tab is enabled, e.g. can be selected.
     */
    private boolean enabled = true;

    /**
     * Whether this tab could be saved for session restore
     */
    private boolean saveable = true;

    protected final Activity activity;
    private final TabModel.TabLaunchType launchType;

    private final ObserverList<TabObserver> observers = new ObserverList<TabObserver>();

    private final NavigationController navigator;

    /**
     * Group id kept in the saved state of this tab.
     */
    private String tabGroupId;

    private boolean restorable = true;

    /**
     * Null until attachTabModel() runs. It is still null when the NavigationController is built in
     * the constructor, so the controller keeps that null.
     */
    private TabModelSelector tabModel;

    private static final long INVALID_TIMESTAMP = -1;



    /**
     * Creates an instance of a {@link Tab}.
     * @param id             The id this tab should be identified with.
     * @param index          The index which this tab is located in the model.
     * @param incognito      Whether or not this tab is incognito.
     * @param activity       An Activity instance of the tab.
     * @param launchType     How this tab was launched.
     * @param creationState  The state from which this tab is created.
     * @param serializedTab  A previously serialized version of the tab. Used for unfreezing.
     */
    public Tab(int id, int index, boolean incognito, Activity activity,
               TabModel.TabLaunchType launchType, TabUma.TabCreationState creationState,
               TabState serializedTab) {

        // The Tab's id is whatever TabIdManager returns, and the manager's next id is raised past
        // it, so a restored id never collides with ids allocated later.
        this.id = TabIdManager.getInstance(activity.getApplicationContext()).allocateId(id);
        this.index = index;
        this.incognito = incognito;
        this.activity = activity;
        this.launchType = launchType;

        // Every time the current entry changes, observers are told a navigation entry was added,
        // including on back and forward moves between entries.
        navigator = new NavigationController(activity, this,tabModel,new NavigationController.NavigationListener(){
            @Override
            public void onEntryChanged(TabContent entry) {
                for (TabObserver observer : observers) {
                    observer.onNavigationEntryAdded(Tab.this);
                }
            }
        });

        // Only restored tabs carry serialized state; the assertions tie this to the FROM_RESTORE
        // launch type.
        if (serializedTab == null) {
            assert launchType != TabModel.TabLaunchType.FROM_RESTORE;
        } else {
            assert launchType == TabModel.TabLaunchType.FROM_RESTORE;
            restoreState(serializedTab);
        }

    }

    /**
     * Called when a {@link Tab} is restored from a saved state.
     *
     * @param tabId   The id this tab should be identified with.
     * @param activity An Activity instance of the tab.
     * @param incognito Whether this tab is incognito.
     * @param index   The index of the tab.
     * @param tabState A previously serialized version of the tab.
     * @return A new {@link Tab} instance.
     */
    public static Tab restore(
            int tabId, Activity activity, boolean incognito, int index,
            TabState tabState) {
        assert tabState != null;
        return new Tab(tabId, index, incognito, activity,
                TabModel.TabLaunchType.FROM_RESTORE, TabUma.TabCreationState.FROZEN_ON_RESTORE,
                tabState);
    }

    /**
     * Create a new tab with a blank URL.
     * @param tabId The id the tab should be identified with.
     * @param activity An Activity instance of the tab.
     * @param incognito Whether or not the tab should be incognito.
     * @param launchType The way this tab was launched (from a link, external app, etc..)
     * @param index   The index of the tab.
     * @param background Whether it should be shown in background
     * @return A new {@link Tab} instance.
     */
    public static Tab create(int tabId, Activity activity,
                             boolean incognito, TabModel.TabLaunchType launchType, int index, boolean background) {
        return new Tab(tabId, index, incognito, activity, launchType,
                background ? TabUma.TabCreationState.LIVE_IN_BACKGROUND
                        : TabUma.TabCreationState.LIVE_IN_FOREGROUND, null);
    }

    /**
     * Attaches this tab to the given model.
     *
     * @param model         The {@link TabModelSelector} this {@link Tab} is part of.
     * @param isVisible     Whether this {@link Tab} is visible or not.
     */
    public final void attachTabModel(TabModelSelector model, boolean isVisible) {
        attached = true;
        // Keeps a restored or earlier shown time, and sets one only on the first attach.
        if(lastShownTime == INVALID_TIMESTAMP) {
            lastShownTime = System.currentTimeMillis();
        }
        tabModel = model;
    }

    /**
     * Destroys the current {@link Tab}.
     */
    public void destroy(){
        // Observers are notified before the list is cleared, so each one sees onDestroyed exactly
        // once. After this no further events reach them.
        for (TabObserver observer : observers) observer.onDestroyed(this);
        observers.clear();
        navigator.destroyAll();

    }


    /**
     * @return Whether or not this tab is capable of being selected.
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @param enabled Whether or not this tab will be enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * @return whether currently tab could be saved for session restore
     */
    public boolean getSaveable() {
        return saveable;
    }

    /**
     * @param saveable Whether it could be saved
     */
    public void setSaveable(boolean saveable) {
        this.saveable = saveable;
    }

    /**
     * @return The framework ID of this {@link Tab}.
     */
    public int getId() {
        return id;
    }

    /**
     * @return The last known index this tab was located at in a {@link TabModel}.
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return Whether or not this tab has a valid index assigned to it.
     */
    public boolean hasIndex() {
        return index != -1;
    }

    /**
     * @return Whether or not this tab is incognito.
     */
    public boolean isIncognito() {
        return incognito;
    }

    /**
     * @return The launch type the tab was created with.
     */
    public TabModel.TabLaunchType getLaunchType() {
        return launchType;
    }


    /**
     * @return Whether or not this tab is attached to a tab model.
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * @return Whether the tab model is closing this tab.
     */
    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /**
     * @return Whether Back, with no history left, should close this tab: true for tabs opened from
     * a link in another tab.
     */
    public boolean shouldCloseOnBack() {
        return launchType == TabModel.TabLaunchType.FROM_LINK
                || launchType == TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND;
    }

    /**
     * @return Whether or not the tab is on the new tab page.
     */
    public boolean isNewTabPage() {
        return navigator.isNewTabPage();
    }


    /**
     * Shows this tab and notifies the observers.
     */
    public final void show(TabModel.TabSelectionType type) {
        // Calling this twice in a row does nothing the second time, so observers see one onShown
        // per visible period.
        if (!hidden) return;
        hidden = false;
        lastShownTime = System.currentTimeMillis();
        navigator.onResume();

        for (TabObserver observer : observers) observer.onShown(this);

    }

    /**
     * Hides this tab and notifies the observers.
     */
    public final void hide() {
        if (hidden) return;
        hidden = true;
        navigator.onPause();

        for (TabObserver observer : observers) observer.onHidden(this);
    }

    /**
     * Returns the current state of the tab so that it can be persisted.
     *
     * @return A {@link TabState} instance with information about the current tab.
     */
    public TabState saveState() {
        // A detached tab yields null rather than state, so callers must handle a null result.
        if (!isAttached()) return null;
        TabState tabState = new TabState();

        tabState.navigationState = buildNavigationState();
        tabState.tabGroupId = tabGroupId;
        tabState.index = index;
        tabState.lastShownTime = lastShownTime;
        return tabState;
    }


    /**
     * @return Serialized representation of the navigation state.
     */
    private TabState.Snapshot buildNavigationState() {
        // The navigation state is null when the controller returns no buffer; otherwise the
        // snapshot is tagged as version 2.
        ByteBuffer buffer = navigator.saveState();
        TabState.Snapshot snapshot = null;
        if (buffer != null) {
            snapshot = new TabState.Snapshot(buffer);
            snapshot.setVersion(2);

        }

        return snapshot;
    }

    /**
     * @return Whether or not this tab is pinned.
     */
    public boolean isPinned() {
        return pinned;
    }

    /**
     * Set the pinned bit for this tab.
     *
     */
    public void setPinned(boolean isPinned) {
        pinned = isPinned;
        // Observers are notified even when the value does not change.
        for (TabObserver observer : observers) observer.onPinnedChanged(this, pinned);
    }


    public TabModelSelector getTabModel() {
        return tabModel;
    }

    public View getView() {
        return navigator.getView();
    }

    public View getProviderView() {
        return navigator.getProviderView();
    }

    public boolean getFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean getRestorable() {
        return restorable;
    }

    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }


    /**
     * @return The current URL associated with this {@link Tab}.
     */
    public String getUrl() {
        return navigator.getUrl();
    }

    public String getRealUrl() {
        return navigator.getRealUrl();
    }

    /**
     * @return The title that should be displayed to the user for this {@link Tab}.
     */
    public String getDisplayTitle() {
        String title = navigator.getTitle();
        // Falls back to the URL when the title is null or empty. Both may be empty when there is
        // no current entry.
        return TextUtils.isEmpty(title) ? navigator.getUrl() : title;
    }

    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        return navigator.getBitmap(config, width, height);
    }

    public Bitmap getFavicon() {
        return navigator.getFavicon();
    }

    /**
     * @return The security level of the current page.
     */
    public int getSecurityLevel() {
        return navigator.getSecurityLevel();
    }

    /**
     * Loads the specified URL.
     * @param url  URL to load
     */
    public void loadUrl(String url) {
        loadUrl(new LoadUrlParams(url));
    }

    /**
     * Loads the specified URL.
     *
     * @param params  Parameters for this load.
     */
    public void loadUrl(LoadUrlParams params) {
        // With Do Not Track on, "DNT: 1" is added to the caller's own header map, or a new map is
        // attached, so the params object is changed in place.
        if (WebSettingsManager.peekInstance().isDoNotTrack()) {
            if (params.getExtraHeaders()==null) {
                HashMap<String,String> extraHeaders=new HashMap<>();
                extraHeaders.put("DNT","1");
                params.setExtraHeaders(extraHeaders);
            }else{
                params.getExtraHeaders().put("DNT","1");
            }
        }
        navigator.loadUrl(params);
        // Observers are notified even when the controller ignores the load, such as for an empty
        // URL.
        for (TabObserver observer : observers) observer.onNavigationStarted(this, params.getUrl());
    }

    public void loadHomePage(){
        navigator.loadHomePage();
        // The navigation state change is sent twice here, because notifyPageFinished() sends it
        // again.
        notifyNavigationStateChanged();
        notifyPageFinished();
    }

    /**
     * @return Whether or not the current {@link Tab} can navigate back.
     */
    public boolean canGoBack() {
        return navigator.canGoBack();
    }

    public void goBack() {
        navigator.goBack();
    }

    public boolean canGoForward() {
        return navigator.canGoForward();
    }

    public void goForward() {
        navigator.goForward();
    }

    public boolean isLoading() {
        return navigator.isLoading();
    }

    public void stopLoading() {
        navigator.stopLoading();
    }

    public void reload() {
        navigator.reload();
    }

    public void resumeTimers(){
        navigator.resumeTimers();
    }

    public void resume(){
        navigator.onResume();
    }


    public void clearFindMatches(){
        navigator.clearFindMatches();
    }

    public void clearFormData(){
        navigator.clearFormData();
    }

    /**
     * @return Whether or not the desktop user agent is being used.
     */
    public boolean isDesktopUserAgent() {
        return navigator.isDesktopUserAgent();
    }


    public String getUserAgentString(){
        return navigator.getUserAgentString();
    }

    public boolean canScroll(){
        return navigator.canScroll();
    }

    public List<VideoInfo> getVideos() {
        return navigator.getVideos();
    }

    public boolean hasVideos() {
        List<VideoInfo> videoList=navigator.getVideos();
        // A null list and an empty list both count as no videos.
        if (videoList==null || videoList.isEmpty()) {
            return false;
        }else{
            return true;
        }
    }

    public void startHookVideos() {
        navigator.startHookVideos();
    }

    public void notifyUrlChanged() {
        for (TabObserver observer : observers) observer.onUrlChanged(this, navigator.getUrl());
    }

    public void notifyPageFinished(){
        // The navigation state change is sent before page finished, so observers see the updated
        // back and forward state first.
        notifyNavigationStateChanged();
        for (TabObserver observer : observers) observer.onPageFinished(this);
    }

    public void updateSecurityLevel(int securityLevel) {
        notifyNavigationStateChanged();
        for (TabObserver observer : observers) observer.onSecurityLevelChanged(this, securityLevel);
    }

    public void notifyNavigationStateChanged(){
        for (TabObserver observer : observers) observer.onNavigationStateChanged(this);
    }

    public void updateProgress(int progress) {
        for (TabObserver observer : observers) observer.onProgressChanged(this, progress);
    }

    public void notifyFaviconChanged() {
        for (TabObserver observer : observers) observer.onFaviconChanged(this);
    }

    public void notifyWebContentReady() {
        for (TabObserver observer : observers) observer.onWebContentReady(this);
    }

    public void setUseDesktopUserAgent(boolean useDesktop, boolean reloadOnChange) {
        navigator.setUseDesktopUserAgent(useDesktop, reloadOnChange);
    }

    public void setFindListener(FindListener findListender){
        navigator.setFindListener(findListender);
    }


    /**
     * Adds a {@link TabObserver} to be notified on {@link Tab} changes.
     * @param observer The {@link TabObserver} to add.
     */
    public void addObserver(TabObserver observer) {
        observers.addObserver(observer);
    }

    /**
     * Removes a {@link TabObserver}.
     * @param observer The {@link TabObserver} to remove.
     */
    public void removeObserver(TabObserver observer) {
        observers.removeObserver(observer);
    }

    /**
     * Restores the tab from the {@link TabState}.
     * @param state TabState to be restored from.
     */
    private void restoreState(TabState state) {
        // A saved tab whose controller produced no buffer has a null snapshot; its navigation
        // history is then left empty.
        assert state != null;
        tabGroupId = state.tabGroupId;
        lastShownTime = state.lastShownTime;
        if (state.navigationState != null) {
            navigator.restoreState(state.navigationState.getBuffer());
        }
    }


    public void findString(String keyword) {
        navigator.findString(keyword);
    }

    public void findNext(boolean forward) {
        navigator.findNext(forward);
    }

    public void saveWebArchive(String basename, boolean autoname, ResultCallback<String> listener) {
        navigator.saveWebArchive(basename, autoname, listener);
    }

    public void onUploadResult(int requestCode, int resultCode, Intent data) {
        navigator.onUploadResult(requestCode, resultCode, data);
    }


    public void setForceRoom(boolean forceRoom) {
        navigator.setForceRoom(forceRoom);
    }
    public void setSwipeRefresh(boolean swipeRefresh) {
        navigator.setSwipeRefresh(swipeRefresh);
    }
}
