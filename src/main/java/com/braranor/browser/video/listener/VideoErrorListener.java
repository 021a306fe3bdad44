package com.braranor.browser.video.listener;

/**
 * Buttons of the error overlay: the retry/play button reports the status it was showing.
 */
public interface VideoErrorListener {

    void onErrorAction(int which);

    void onBack();
}
