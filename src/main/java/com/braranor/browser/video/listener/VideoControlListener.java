package com.braranor.browser.video.listener;

/**
 * Actions from the player's controls that the hosting screen carries out.
 */
public interface VideoControlListener {

    void onBack();

    void onFullScreen();

    /** A swipe seek ended at this position (ms). */
    void onSeek(int position);

    void onDownload();

    /** The error overlay's button was pressed while it showed this status (1 = nothing to load). */
    void onErrorAction(int which);
}
