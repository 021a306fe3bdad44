package com.braranor.sumebrowser.core.apis;

/**
 * Lifecycle-named hooks; BrowsingDataManager clears one store of browsing data in each.
 */
public interface WebLifecycle {
    /**
     * Which store each hook clears is decided by the implementing class, not by the hook's name.
     */
    void onCreate();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();
}
