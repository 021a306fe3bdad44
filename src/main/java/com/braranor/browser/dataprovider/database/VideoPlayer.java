/*
 * A plain data holder for one play position row; its getters and setters store and return values
 * unchanged.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * The last play position of a video, by its path.
 * The constructor arguments follow the column order of VideoPlayerDao.
 */
@Keep
public class VideoPlayer {

    private Long id;
    private String path;
    private String videoMD5;
    /**
     * An int, so a row made with the no-arg constructor starts at position 0; isNative likewise
     * starts false.
     */
    private int playPosition;
    private boolean isNative;
    private String extension;
    private String params;

    /**
     * path, videoMD5, extension and params are all Strings, so swapping any two compiles but
     * stores them in the wrong fields.
     */
    public VideoPlayer(Long id, String path, String videoMD5, int playPosition, boolean isNative, String extension, String params) {
        this.id = id;
        this.path = path;
        this.videoMD5 = videoMD5;
        this.playPosition = playPosition;
        this.isNative = isNative;
        this.extension = extension;
        this.params = params;
    }

    public VideoPlayer() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoMD5() {
        return videoMD5;
    }

    public void setVideoMD5(String videoMD5) {
        this.videoMD5 = videoMD5;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * Named getIsNative rather than isNative, the same pattern as getUserAdd and getIsNew in the
     * other row classes.
     */
    public boolean getIsNative() {
        return isNative;
    }

    public void setIsNative(boolean isNative) {
        this.isNative = isNative;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
