/*
 * Overlay controls for a video player that inflate their own layout, drive a MediaPlayerControl
 * and pass back, full-screen, download and error actions to a VideoControlListener. showControls
 * refreshes the time and seek bar, marks the controls visible, starts the self-rescheduling
 * progressUpdater and arms hideRunnable; hideControls stops that loop. checkPlayback reads network
 * state and picks an error screen in JsVideoErrorView, and that view's buttons come back through
 * handleErrorAction. The locked flag, full-screen mode and API level decide which controls
 * updateControlsVisibility shows. setMediaPlayer must run before showControls, updatePlayButton or
 * any play or pause click, because those call the player without a null check.
 */
package com.braranor.browser.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.browser.video.listener.VideoErrorListener;
import com.braranor.browser.video.listener.VideoControlListener;
import com.braranor.browser.video.bean.VideoInfo;
import com.braranor.browser.video.MediaPlayerControl;
import com.braranor.browser.video.util.FullScreenUtil;
import com.braranor.browser.video.util.NetworkUtil;
import com.braranor.browser.video.util.TimeFormatter;
import com.braranor.browser.video.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.logger.UmeLogger;

public class JsVideoControllerView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

    private RadioGroup speedGroup;
    private RadioButton speed2xButton;
    private RadioButton speed1_5xButton;
    private RadioButton speed1_25xButton;
    private RadioButton speed1xButton;
    private RadioButton speed0_75xButton;
    private RadioButton speed0_5xButton;

    private TextView speedText;

    private VideoInfo videoInfo;
    private Context context;
    private TextView titleView;
    private View backView;
    private SeekBar seekBar;
    private View bottomControllerView;
    private ImageView pauseButton;
    private ImageView downloadButton;
    private TextView progressText;
    private ImageView fullScreenButton;
    private TextView durationText;
    private MediaPlayerControl mediaPlayer;
    /**
     * True between showControls and hideControls; toggleControls, updateLayoutForConfig and the
     * progress loop read it.
     */
    private boolean controlsVisible;
    /**
     * Set while the user drags the seek bar, so updateProgress and the progress loop leave the
     * thumb alone.
     */
    private boolean seeking;
    /**
     * Target time chosen by the drag, applied once on release and then cleared to 0.
     */
    private long seekPosition;

    private RelativeLayout rightController;
    private ImageView lockButton;
    private JsVideoErrorView errorView;
    /**
     * From VideoInfo.isNativeResource; hides the download button and makes checkPlayback skip its
     * network checks.
     */
    private boolean nativeResource;
    private ImageView volumeButton;
    private VideoControlListener controlListener;
    private AudioManager audioManager;
    /**
     * Tracks whether the volume button is in the muted or the unmuted state; init starts it false
     * when the music stream is at 0.
     */
    private boolean soundEnabled;
    private int maxVolume;
    /**
     * Music-stream level saved by muteVolume so that restoreVolume can put it back; 0 means there
     * is nothing to restore.
     */
    private int savedVolume;
    /**
     * When set, updateControlsVisibility leaves only the right-side controller visible;
     * showErrorState clears it.
     */
    private boolean locked;
    /**
     * Desired speed-menu state; onAnimationEnd turns it into the group's final visibility.
     */
    private boolean speedMenuShown;

    /**
     * Posted by showControls with its timeout; removing it first means only the latest timeout can
     * hide the controls.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Refreshes the progress and reschedules itself on the next whole second of playback, e.g. pos
     * 2350 ms gives a 650 ms delay, so it fires at 3000. It stops while seeking, when hidden or
     * when paused, and showControls or the end of a drag starts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (!seeking && controlsVisible && mediaPlayer.isPlaying()) {
                postDelayed(progressUpdater, 1000 - (pos % 1000));
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // One-hour timeout keeps the controls up for the whole drag; playVideo on release
            // calls showControls() and sets the timer back to 5 s.
            showControls(3600000);
            seeking = true;
            // Stops the loop so that periodic updates do not fight the thumb the user is moving.
            removeCallbacks(progressUpdater);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            if (fromUser) {
                long duration = mediaPlayer.getDuration();
                // The seek bar runs 0..1000, so value is per-mille of the duration: 250 of a
                // 200000 ms video gives 50000 ms. The long math keeps duration * value from
                // overflowing int.
                seekPosition = (duration * value) / 1000L;
                if (progressText != null) {
                    progressText.setText(TimeFormatter.formatTime((int) seekPosition));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Release seeks to the chosen time and always resumes playback, even if the video was
            // paused before the drag.
            mediaPlayer.seekTo((int) seekPosition);
            playVideo();
            seeking = false;
            seekPosition = 0L;
            post(progressUpdater);
            UmeAnalytics.logEvent(context, "video_page_scroll_seekbar");
        }
    };

    public void setOnVideoControlListener(VideoControlListener listener) {
        this.controlListener = listener;
    }

    public JsVideoControllerView(Context context) {
        super(context);
        init(context);
    }

    public JsVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JsVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads the music stream's max and current volume; at 0 it shows a toast and starts in the
     * muted state. If the audio service throws, it is only logged and maxVolume and savedVolume
     * stay 0. Inflation comes after, because initViews uses savedVolume to pick the volume icon.
     */
    private void init(Context context) {
        this.context = context;
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume <= 0) {
                    Toast.makeText(this.context, R.string.video_no_volume, Toast.LENGTH_SHORT).show();
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
            }
        } catch (Exception e) {
            UmeLogger.e("AudioManager", "AudioManager init error!");
        }

        LayoutInflater.from(getContext()).inflate(R.layout.video_media_controller, this);
        initViews();
    }

    /**
     * Looks up every child of the inflated layout and attaches the handlers. The six speed buttons
     * share this view's onClick.
     */
    private void initViews() {
        backView = findViewById(R.id.video_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onBack();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.video_title);
        bottomControllerView = findViewById(R.id.video_controller_bottom);
        seekBar = (SeekBar) bottomControllerView.findViewById(R.id.player_seek_bar);
        pauseButton = (ImageView) bottomControllerView.findViewById(R.id.player_pause);
        progressText = (TextView) bottomControllerView.findViewById(R.id.player_progress);
        durationText = (TextView) bottomControllerView.findViewById(R.id.player_duration);
        fullScreenButton = (ImageView) bottomControllerView.findViewById(R.id.video_full_screen);
        rightController = (RelativeLayout) findViewById(R.id.rl_right_controller);
        speedGroup = (RadioGroup) findViewById(R.id.ll_speed_container);
        speed2xButton = (RadioButton) findViewById(R.id.tv_speed_2X);
        speed1_5xButton = (RadioButton) findViewById(R.id.tv_speed_1_5X);
        speed1_25xButton = (RadioButton) findViewById(R.id.tv_speed_1_25X);
        speed1xButton = (RadioButton) findViewById(R.id.tv_speed_1X);
        speed0_75xButton = (RadioButton) findViewById(R.id.tv_speed_0_75X);
        speed0_5xButton = (RadioButton) findViewById(R.id.tv_speed_0_5X);
        speed2xButton.setOnClickListener(this);
        speed1_5xButton.setOnClickListener(this);
        speed1_25xButton.setOnClickListener(this);
        speed1xButton.setOnClickListener(this);
        speed0_75xButton.setOnClickListener(this);
        speed0_5xButton.setOnClickListener(this);
        // Starts with the pause icon; setMediaPlayer corrects it through updatePlayButton.
        pauseButton.setOnClickListener(pauseClickListener);
        pauseButton.setImageResource(R.drawable.ic_video_pause);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlListener != null) {
                    controlListener.onFullScreen();
                }
                if (FullScreenUtil.isFullScreen(context)) {
                    UmeAnalytics.logEvent(context, "video_page_fullscreen");
                } else {
                    UmeAnalytics.logEvent(context, "video_page_non_fullscreen");
                }
            }
        });

        lockButton = (ImageView) findViewById(R.id.player_lock_screen);
        // Locking also closes the speed menu. Both branches then call showControls so
        // updateControlsVisibility applies the new lock state and the hide timer restarts.
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    unlockControls();
                } else {
                    lockControls();
                    hideSpeedMenu();
                }
                showControls();
                UmeAnalytics.logEvent(context, "video_page_lock_screen");
            }
        });

        downloadButton = (ImageView) findViewById(R.id.iv_video_download);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onDownload();
                }
                UmeAnalytics.logEvent(context, "video_page_download");
            }
        });

        speedText = (TextView) findViewById(R.id.tv_video_speed);
        speedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedMenuShown) {
                    hideSpeedMenu();
                } else {
                    showSpeedMenu();
                }
                UmeAnalytics.logEvent(context, "video_page_speed");
            }
        });

        errorView = (JsVideoErrorView) findViewById(R.id.video_controller_error);
        // Error-screen buttons report the status that was showing, and handleErrorAction acts on
        // it.
        errorView.setOnVideoControlListener(new VideoErrorListener() {
            @Override
            public void onErrorAction(int which) {
                handleErrorAction(which);
            }

            @Override
            public void onBack() {
                if (controlListener != null) {
                    controlListener.onBack();
                }
            }
        });

        volumeButton = (ImageView) findViewById(R.id.iv_video_volume);
        // Icon reflects the volume read in init; it stays at the muted icon if the audio service
        // failed.
        volumeButton.setImageResource(savedVolume <= 0 ? R.drawable.system_ui_no_volume : R.drawable.system_ui_volume_normal);
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips even when there is no AudioManager, in which case neither helper
                // changes the volume or the icon.
                if (soundEnabled) {
                    muteVolume();
                    soundEnabled = false;
                } else {
                    restoreVolume();
                    soundEnabled = true;
                }
                UmeAnalytics.logEvent(context, "video_page_volume");
            }
        });

        // Per-mille scale shared by the drag math, updateProgress and the buffer bar.
        seekBar.setMax(1000);
    }

    /**
     * If nothing was saved, for example the stream started at 0, it unmutes to 40% of max,
     * rounded: max 15 gives 6. Flag 0 means the system shows no volume UI.
     */
    private void restoreVolume() {
        if (audioManager != null) {
            if (savedVolume <= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(maxVolume * 0.4), 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
            volumeButton.setImageResource(R.drawable.system_ui_volume_normal);
        }
    }

    /**
     * Saves the current level before zeroing it, so restoreVolume can return to it.
     */
    private void muteVolume() {
        if (audioManager != null) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            volumeButton.setImageResource(R.drawable.system_ui_no_volume);
        }
    }

    /**
     * The group is made visible before the enter animation so the animation can be seen;
     * onAnimationEnd then settles the final state.
     */
    private void showSpeedMenu() {
        if (speedGroup != null) {
            speedMenuShown = true;
            speedGroup.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.video_speed_view_enter);
            speedGroup.startAnimation(animation);
            animation.setAnimationListener(this);
        }
    }

    /**
     * Works only when the group is visible. The group stays visible through the exit animation and
     * onAnimationEnd sets it GONE, because speedMenuShown is now false.
     */
    private void hideSpeedMenu() {
        if (speedGroup != null && speedGroup.getVisibility() == View.VISIBLE) {
            speedMenuShown = false;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.video_speed_view_outer);
            speedGroup.startAnimation(animation);
            animation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses the flag, not the animation that ended, so the last requested state wins even if
        // enter and exit overlap. clearAnimation drops the finished animation from the group.
        speedGroup.setVisibility(speedMenuShown ? View.VISIBLE : View.GONE);
        speedGroup.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
        updatePlayButton();
    }

    /**
     * info must not be null. An empty title leaves the previous title in place.
     */
    public void setVideoInfo(VideoInfo info) {
        this.videoInfo = info;
        nativeResource = info.isNativeResource();
        if (!TextUtils.isEmpty(info.getVideoTitle())) {
            titleView.setText(info.getVideoTitle());
        }
        downloadButton.setVisibility(nativeResource ? GONE : VISIBLE);
    }

    public void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void showControls() {
        showControls(5000);
    }

    /**
     * A timeout of 0 or less shows the controls with no auto-hide. Any other value replaces a
     * pending hide with a new one.
     */
    public void showControls(int timeout) {
        updateProgress();
        updateControlsVisibility();
        controlsVisible = true;
        updatePlayButton();
        post(progressUpdater);
        if (timeout > 0) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, timeout);
        }
    }

    /**
     * Locked hides everything but the right controller. Otherwise the volume button shows only in
     * full screen, and the speed label only outside full screen on API 23 or higher. The download
     * button also stays hidden for native resources.
     */
    private void updateControlsVisibility() {
        rightController.setVisibility(VISIBLE);
        backView.setVisibility(locked ? GONE : VISIBLE);
        titleView.setVisibility(locked ? GONE : VISIBLE);
        bottomControllerView.setVisibility(locked ? GONE : VISIBLE);
        downloadButton.setVisibility(locked ? GONE : nativeResource ? GONE : VISIBLE);
        volumeButton.setVisibility(locked ? GONE : FullScreenUtil.isFullScreen(context) ? VISIBLE : GONE);
        boolean showSpeed = locked ? false : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !FullScreenUtil.isFullScreen(context);
        speedText.setVisibility(showSpeed ? VISIBLE : GONE);
    }

    /**
     * Does nothing when already hidden. The progress loop is stopped here because it has nothing
     * to update.
     */
    private void hideControls() {
        if (controlsVisible) {
            backView.setVisibility(GONE);
            titleView.setVisibility(GONE);
            bottomControllerView.setVisibility(GONE);
            rightController.setVisibility(GONE);
            removeCallbacks(progressUpdater);
            controlsVisible = false;
        }
    }

    /**
     * Returns 0 without touching the views when there is no player or a drag is in progress. It
     * maps position to per-mille, e.g. 30000 of 120000 ms gives 250. The buffer percentage is
     * scaled by 10 onto the same range, e.g. 45% gives 450. A duration of 0 leaves the primary
     * progress unchanged.
     */
    private int updateProgress() {
        int position = 0;
        if (mediaPlayer != null && !seeking) {
            position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                seekBar.setSecondaryProgress(percent * 10);
            }
            progressText.setText(TimeFormatter.formatTime(position));
            durationText.setText(TimeFormatter.formatTime(duration));
        }
        return position;
    }

    // Error states: 1 and 2 load failed, 3 mobile data (non-Wi-Fi), 4 no network.
    public void checkPlayback(boolean retry) {
        // Native resources skip the network checks; the first check (retry false) shows
        // load-failed state 2, and a retry does nothing.
        if (nativeResource) {
            if (!retry) showErrorState(2);
            return;
        }
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        boolean mobileConnected = NetworkUtil.isMobileConnected(getContext());
        boolean wifiConnected = NetworkUtil.isWifiConnected(getContext());
        int error = errorView.getCurStatus();
        if (networkAvailable) {
            // Coming back from no network: once the connection is not mobile-only, the error is
            // cleared and playback resumes. If still mobile-only, the mobile-data branch below
            // applies.
            if (error == 4 &&
                    (!mobileConnected || wifiConnected)) {
                errorView.reset();
                togglePlayback();
            } else if (videoInfo == null) {
                // With no video info there is nothing to play, so it shows load-failed state 1,
                // which handleErrorAction passes on to the listener.
                showErrorState(1);
            } else if (mobileConnected && !wifiConnected) {
                // Mobile data without Wi-Fi shows state 3 directly instead of through
                // showErrorState, so the controls and lock state are left as they are, and
                // playback pauses until the user confirms.
                errorView.showError(3);
                mediaPlayer.pause();
            } else if (wifiConnected && retry && error == 3) {
                togglePlayback();
            } else if (!retry) {
                showErrorState(2);
            }
        } else {
            mediaPlayer.pause();
            showErrorState(4);
        }
    }

    public void hideErrorView() {
        errorView.reset();
    }

    /**
     * Asks the player to reload rather than stopping it.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.reload();
        }
    }

    /**
     * Cancels both the progress loop and the pending auto-hide; showControls arms them again.
     */
    public void clearCallbacks() {
        removeCallbacks(progressUpdater);
        removeCallbacks(hideRunnable);
    }

    /**
     * which is the error view's status at click time. 1 goes to the listener and 2 reloads. 3
     * starts, or reloads if not prepared. 4 rechecks the network: with no video info it acts like
     * 1, otherwise it starts or reloads, and with no network it only shows a toast.
     */
    private void handleErrorAction(int which) {
        switch (which) {
            case 1:
                if (controlListener != null) {
                    controlListener.onErrorAction(which);
                }
                break;
            case 2:
                stopPlayback();
                break;
            case 3:
                togglePlaybackFromError();
                break;
            case 4:
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    if (videoInfo == null) {
                        handleErrorAction(1);
                    } else {
                        if (mediaPlayer.isPrepared()) {
                            mediaPlayer.start();
                        } else {
                            stopPlayback();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlocking here means the controls are not stuck in locked mode once the error screen is
     * dismissed.
     */
    private void showErrorState(int which) {
        errorView.showError(which);
        hideControls();
        if (locked) {
            unlockControls();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Only the flag and icon change; showControls applies the visibility.
     */
    private void lockControls() {
        locked = true;
        lockButton.setImageResource(R.drawable.video_locked);
    }

    private void unlockControls() {
        locked = false;
        lockButton.setImageResource(R.drawable.video_unlock);
    }

    /**
     * FullScreenUtil decides the mode; each layout sets the full-screen icon and which of volume
     * and speed is shown.
     */
    public void updateScreenMode() {
        if (FullScreenUtil.isFullScreen(context)) {
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }
    }

    private void setPortraitLayout() {
        fullScreenButton.setImageResource(R.drawable.ic_video_unfullscreen);
        volumeButton.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedText.setVisibility(VISIBLE);
        }
        // Warns on entering portrait if the stream is silent, since the volume button is hidden in
        // this mode.
        if (getCurrentVolume() <= 0) Toast.makeText(context, R.string.video_no_volume, Toast.LENGTH_SHORT).show();
    }

    private int getCurrentVolume() {
        // 0 when there is no AudioManager, so callers treat that case as silent.
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /**
     * Landscape swaps the speed label for the volume button and closes any open speed menu.
     */
    private void setLandscapeLayout() {
        fullScreenButton.setImageResource(R.drawable.ic_video_fullscreen);
        updateVolumeIcon();
        speedText.setVisibility(GONE);
        hideSpeedMenu();
    }

    private void updateVolumeIcon() {
        boolean sound = audioManager != null && getCurrentVolume() > 0;
        if (sound) {
            volumeButton.setImageResource(R.drawable.system_ui_volume_normal);
        } else {
            volumeButton.setImageResource(R.drawable.system_ui_no_volume);
        }
        volumeButton.setVisibility(VISIBLE);
    }

    private void togglePlaybackFromError() {
        togglePlayback();
    }

    /**
     * Never pauses: it starts a prepared player and otherwise reloads it.
     */
    private void togglePlayback() {
        if (mediaPlayer.isPrepared()) {
            mediaPlayer.start();
        } else {
            mediaPlayer.reload();
        }
    }

    /**
     * Requires a player; the icon shows the action that is not current, pause while playing and
     * play otherwise.
     */
    public void updatePlayButton() {
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_video_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_video_play);
        }
    }

    private void onPlayPauseClicked() {
        if (mediaPlayer.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void pauseVideo() {
        mediaPlayer.pause();
        updatePlayButton();
        showControls();
    }

    /**
     * showControls also refreshes the play button, so no separate updatePlayButton call is needed
     * here.
     */
    private void playVideo() {
        mediaPlayer.start();
        showControls();
    }

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayPauseClicked();
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForConfig();
    }

    /**
     * In full screen, back, full-screen button and right controller are forced visible whether or
     * not controls are shown. Otherwise the right controller is shown only if controls are
     * visible.
     */
    void updateLayoutForConfig() {
        if (FullScreenUtil.isFullScreen(getContext())) {
            backView.setVisibility(VISIBLE);
            fullScreenButton.setVisibility(VISIBLE);
            rightController.setVisibility(VISIBLE);
        } else {
            fullScreenButton.setVisibility(VISIBLE);
            if (controlsVisible) {
                rightController.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Matches the six speed buttons by identity; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == speed2xButton) {
            setPlaybackSpeed(2.0f);
        } else if (v == speed1_5xButton) {
            setPlaybackSpeed(1.5f);
        } else if (v == speed1_25xButton) {
            setPlaybackSpeed(1.25f);
        } else if (v == speed1xButton) {
            setPlaybackSpeed(1.0f);
        } else if (v == speed0_75xButton) {
            setPlaybackSpeed(0.75f);
        } else if (v == speed0_5xButton) {
            setPlaybackSpeed(0.5f);
        }
    }

    /**
     * The label uses float-to-string, so 2.0f reads "2.0X" and 1.25f reads "1.25X". The menu
     * closes even when no player is set, and the speed is applied only if one is.
     */
    private void setPlaybackSpeed(float speed) {
        speedText.setText(speed + "X");
        speedMenuShown = false;
        hideSpeedMenu();
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }
}
