package com.braranor.browser.video.bean;

/**
 * The video handed to the player: a title, a URL or local path, and whether it is a local file.
 */
public class VideoInfo {

    private final String videoTitle;
    private final String videoUrl;
    /**
     * When true, JsPlayer opens the video even without a network.
     */
    private final boolean nativeResource;

    public VideoInfo(String videoTitle, String videoUrl, boolean nativeResource) {
        this.videoTitle = videoTitle;
        // JsPlayer opens nothing when this is null or empty.
        this.videoUrl = videoUrl;
        this.nativeResource = nativeResource;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isNativeResource() {
        return nativeResource;
    }
}
