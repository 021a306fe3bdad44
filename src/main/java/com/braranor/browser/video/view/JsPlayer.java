/*
 * Drives one MediaPlayer onto a SurfaceView and implements MediaPlayerControl for its controller.
 * setPathAndPlay() stores the video and may call openVideo(), which releases any old player,
 * builds a new one and prepares it asynchronously. onPrepared() then applies the pending
 * seekPosition and starts playback if playWhenReady is set. Until prepared, queries return 0 and
 * seekTo() only records a position, so the prepared flag guards calls into mediaPlayer. Surface
 * callbacks attach or detach the display separately from the player's lifetime. Errors save the
 * position and hand over to controller.checkPlayback(false).
 */
package com.braranor.browser.video.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.braranor.browser.video.MediaPlayerControl;
import com.braranor.browser.video.R;
import com.braranor.browser.video.bean.VideoInfo;
import com.braranor.browser.video.listener.JsPlayerListener;
import com.braranor.browser.video.listener.VideoControlListener;
import com.braranor.browser.video.util.NetworkUtil;

/**
 * The player: a SurfaceView showing a MediaPlayer, under the time, seek and volume/brightness
 * overlays and the controller. A tap shows or hides the controls; swipes seek or change volume
 * and brightness (VideoBehaviorView) unless the controls are locked. Network changes are handed
 * to the controller, which pauses on mobile data and resumes when the link comes back.
 */
public class JsPlayer extends VideoBehaviorView implements MediaPlayerControl, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private SurfaceView surfaceView;
    private View loadingView;
    private JsVideoTimeView timeView;
    private JsVideoProgressOverlay progressOverlay;
    private JsVideoSystemOverlay systemOverlay;
    private JsVideoControllerView controller;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private VideoInfo videoInfo;
    private VideoControlListener controlListener;
    private JsPlayerListener playerListener;
    /**
     * True only between onPrepared() and the next release or error; getDuration(),
     * getCurrentPosition() and isPlaying() on mediaPlayer are only valid in that window.
     */
    private boolean prepared;
    /** Start as soon as the player is prepared; cleared by pause(). */
    private boolean playWhenReady;
    /**
     * Set by onActivityStop() to whether playback was wanted, and consumed once by
     * onActivityResume().
     */
    private boolean resumeOnStart;
    /** Position (ms) to start from once prepared. */
    private int seekPosition;
    /**
     * The latest buffered percentage from the player; releasePlayer() resets it to 0.
     */
    private int bufferPercent;
    /**
     * Kept across reopens and applied on every start(), since a new MediaPlayer begins at normal
     * speed.
     */
    private float speed = 1.0f;

    /**
     * Registered in onAttachedToWindow() and unregistered in onDetachedFromWindow(); each
     * connectivity broadcast has the controller re-check with the same true argument that
     * setPathAndPlay() passes.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller.checkPlayback(true);
        }
    };

    public JsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    private void initPlayer() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_js_player, this);
        surfaceView = findViewById(R.id.video_surface);
        loadingView = findViewById(R.id.video_loading);
        timeView = findViewById(R.id.video_time_view);
        progressOverlay = findViewById(R.id.video_progress_overlay);
        systemOverlay = findViewById(R.id.video_system_overlay);
        controller = findViewById(R.id.video_controller);
        loadingView.setVisibility(GONE);
        surfaceView.getHolder().addCallback(this);
        controller.setMediaPlayer(this);
    }

    public void setPathAndPlay(VideoInfo info) {
        videoInfo = info;
        controller.setVideoInfo(info);
        // Set before opening so that onPrepared() starts playback on its own.
        playWhenReady = true;
        // Online video: the controller shows the mobile-data or no-network overlay first and
        // pauses; without a network nothing is opened until retry.
        controller.checkPlayback(true);
        // A local file opens at once; an online one opens only with a connected network. Otherwise
        // mediaPlayer stays null and a later start() opens it.
        if (info.isNativeResource() || NetworkUtil.isNetworkAvailable(getContext())) {
            openVideo();
        }
    }

    private void openVideo() {
        // Releasing first drops the old player and resets prepared, so nothing from the previous
        // source carries over.
        releasePlayer();
        // With no URL, no player is made and mediaPlayer stays null.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getContext(), Uri.parse(videoInfo.getVideoUrl()));
            // The surface may not exist yet, in which case surfaceCreated() attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            loadingView.setVisibility(VISIBLE);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while building the player takes the normal error path. prepared is already
            // false from releasePlayer(), so onError() does not touch mp even when it is null.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        prepared = false;
        bufferPercent = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loadingView.setVisibility(GONE);
        // The stored position is applied before start(), so a reload at 42000 ms resumes there
        // instead of at 0.
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
        }
        if (playWhenReady) {
            start();
        }
        controller.showControls();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.showControls();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The position is saved only while the player can still report it, so a later reload() or
        // start resumes from seekPosition.
        if (prepared) {
            seekPosition = mp.getCurrentPosition();
        }
        prepared = false;
        loadingView.setVisibility(GONE);
        controller.checkPlayback(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion().
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // MediaPlayer reports 0 by 0 when there is no video track or the size is not yet known;
        // such reports are dropped.
        if (width > 0 && height > 0 && playerListener != null) {
            playerListener.onVideoSizeChanged(width, height);
        }
    }

    // MediaPlayerControl

    @Override
    public void start() {
        // The wish to play is recorded even before preparation, so onPrepared() starts playback
        // once it becomes ready.
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
            // The speed goes after start(), since setting it on a paused player would start it
            // anyway.
            applySpeed();
            controller.updatePlayButton();
        } else if (mediaPlayer == null) {
            // never opened, e.g. there was no network at the time
            openVideo();
        }
    }

    @Override
    public void pause() {
        // Clearing this stops a pending prepare from starting playback on its own.
        playWhenReady = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        controller.updatePlayButton();
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            // Before preparation the position is only stored, and onPrepared() seeks there.
            seekPosition = position;
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 until prepared, so the controls show no length for a video that is still
        // loading.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void reload() {
        if (prepared) {
            // The current position is saved so the rebuilt player continues from it.
            seekPosition = mediaPlayer.getCurrentPosition();
        }
        playWhenReady = true;
        // Unlike setPathAndPlay(), this reopens without checking the network first.
        openVideo();
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        // Setting a speed starts a paused MediaPlayer, so a paused one gets it on start().
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23; older devices keep playing at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (IllegalStateException | IllegalArgumentException e) {
                // the source does not support this speed; it keeps playing at the old one
            }
        }
    }

    // Gestures

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        controller.toggleControls();
        // Returning true consumes the tap so that it only toggles the controls.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (controller.isLocked()) {
            // While the controls are locked, swipes are ignored, so there is no seek, volume or
            // brightness change; taps still toggle the controls.
            return false;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onSeek(int offset) {
        if (prepared) {
            // The seek preview needs the position and duration, which are only valid once the
            // player is prepared.
            progressOverlay.showSeekProgress(offset, getCurrentPosition(), getDuration());
        }
    }

    @Override
    protected void onVolumeChange(int max, int volume) {
        systemOverlay.show(JsVideoSystemOverlay.SystemType.VOLUME, max, volume);
    }

    @Override
    protected void onBrightnessChange(int max, int curBrightness) {
        systemOverlay.show(JsVideoSystemOverlay.SystemType.BRIGHTNESS, max, curBrightness);
    }

    @Override
    protected void onGestureEnd(int gestureType) {
        int target = progressOverlay.getTargetProgress();
        // A negative target means the gesture made no seek, for example a volume swipe, so
        // position stays unchanged.
        if (target >= 0) {
            // The jump is computed before seekTo(), while the position is still the old one; a
            // target of 90000 from 60000 shows 30000.
            timeView.show(target - getCurrentPosition());
            seekTo(target);
            if (controlListener != null) {
                controlListener.onSeek(target);
            }
        }
        // Both overlays are reset after every gesture, whatever its type.
        progressOverlay.reset();
        systemOverlay.hide();
    }

    // Surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a player created later in openVideo() can attach to it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The surface is gone, so the display is detached while the player itself keeps its
            // state.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with the unregister in onDetachedFromWindow(), because unregistering a
        // receiver that is not registered throws.
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(networkReceiver);
        super.onDetachedFromWindow();
    }

    // Calls from the activity

    public void setSeekPosition(int position) {
        seekPosition = position;
    }

    /** The position to store for resuming: the player's, or the start position if never prepared. */
    public int getPlayPosition() {
        // Before preparation this returns the pending seekPosition, so a stop during loading still
        // keeps the intended start.
        return prepared ? mediaPlayer.getCurrentPosition() : seekPosition;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setOnVideoControlListener(VideoControlListener listener) {
        controlListener = listener;
        // The controller gets the same listener, and this view keeps its own copy for swipe seeks.
        controller.setOnVideoControlListener(listener);
    }

    public void setJsPlayerListener(JsPlayerListener listener) {
        playerListener = listener;
    }

    public void onActivityResume() {
        if (resumeOnStart) {
            // Cleared before start() so that only the first resume after a stop restarts playback.
            resumeOnStart = false;
            start();
        }
    }

    public void onActivityStop() {
        // Read before pause(), because pause() clears playWhenReady.
        resumeOnStart = playWhenReady;
        pause();
    }

    public void release() {
        controller.clearCallbacks();
        // After release, prepared is false, so the control queries return 0 and start() would open
        // the video again.
        releasePlayer();
    }

    /** Back while locked only shows the controls; otherwise the activity handles it. */
    public boolean handleBackPressed() {
        if (controller.isLocked()) {
            controller.showControls();
            // Returning true consumes the back press so that the activity does not act on it.
            return true;
        }
        return false;
    }

    public void onScreenOrientationChanged() {
        controller.updateScreenMode();
    }

    /** Clears the load-failed overlay shown while the file could not be read. */
    public void onStoragePermissionGranted() {
        controller.hideErrorView();
    }
}
