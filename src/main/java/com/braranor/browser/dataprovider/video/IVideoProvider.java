/*
 * Contract for remembering a playback position per video URL, checking whether one exists, and
 * removing it.
 */
package com.braranor.browser.dataprovider.video;

public interface IVideoProvider {
    void addVideoPlayer(String url, int position);

    void deleteVideoPlayer(String url);

    boolean isExistVideoPlayer(String playerUrl);

    int getPlayPosition(String playerUrl);
}
