package com.braranor.browser.video;

/**
 * What the controller view asks of the player. Times are in milliseconds.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    /**
     * Position in milliseconds from the start.
     */
    void seekTo(int position);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    /** 0..100 */
    int getBufferPercentage();

    boolean isPrepared();

    /** Opens the current video again from the last position. */
    void reload();

    /**
     * A rate multiplier, where 1.0 is normal speed.
     */
    void setSpeed(float speed);
}
