/*
 * Receives a video's width and height, reported only when both are positive.
 */
package com.braranor.browser.video.listener;

public interface JsPlayerListener {

    void onVideoSizeChanged(int width, int height);
}
