/*
 * Receives enter, exit, pause, resume and destroy notifications for a window.
 */
package com.braranor.browser.mini.ui.multiwindow.callback;

public interface WindowLifecycleListener {
    void onEnter();

    void onExit();

    void onPause();

    void onResume();
    void onDestroy();
}
