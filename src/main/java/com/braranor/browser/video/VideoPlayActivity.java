/*
 * Video player for two kinds of request: an in-app one, which passes URL, title, headers and tag
 * as extras under a custom action, and one from an outside app, which passes only a data URI.
 * onCreate reads the intent, finds the JsPlayer view, dims the window and starts playback. Web
 * URLs stream at once; anything else is treated as a local file that needs storage permission
 * first, and playback then resumes through onRequestPermissionsResult. For in-app local playback
 * the position is saved in onDestroy and read back on the next start. The surface is refitted to
 * the video's aspect ratio whenever the player reports a size or the configuration changes.
 */
package com.braranor.browser.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.browser.video.listener.JsPlayerListener;
import com.braranor.browser.video.listener.VideoControlListener;
import com.braranor.browser.video.util.FullScreenUtil;
import com.braranor.browser.video.bean.VideoInfo;
import com.braranor.browser.video.view.JsPlayer;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.URLUtils;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity {

    private JsPlayer mJsPlayer;
    public String url;
    public String title;
    private String tag;
    private String userAgent;
    private String cookie;
    private String referer;
    private String mimeType;
    private int videoWidth;
    private int videoHeight;
    /**
     * True once playback of a local file starts; together with isOutCall it decides whether a
     * position is saved.
     */
    private boolean isNative;
    /**
     * True whenever the intent lacks the in-app action, which covers every call from outside the
     * app.
     */
    private boolean isOutCall;
    /**
     * Stays 0 unless a saved position exists, so a local file otherwise plays from the beginning.
     */
    private int seekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        initResource();
        initView();
        initWindowLight();
        initEvents();
        postAnalytics();
    }

    private void postAnalytics() {
        UmeAnalytics.logEvent(this, "video_player_show");
    }

    private void initWindowLight(){
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            // Sets this window's brightness to half of the 0 to 1 range while the activity is
            // shown, without changing the system setting.
            params.screenBrightness = 0.5f;
            window.setAttributes(params);
        }
    }

    private void initResource(){
        Intent intent = getIntent();
        if (intent !=null){
            String action = intent.getAction();
            // Only this action carries user agent, cookie, referer and tag, which videoDownload
            // passes on.
            if("com.braranor.browser.mini.action.intent.VIDEO_PLAY".equals(action)){
                url = intent.getStringExtra("url");
                title = intent.getStringExtra("title");
                tag = intent.getStringExtra("tag");
                userAgent = intent.getStringExtra("userAgent");
                cookie = intent.getStringExtra("cookie");
                referer = intent.getStringExtra("referer");
                mimeType = intent.getStringExtra("mimeType");
            }else {
                isOutCall = true;
                Uri uri = intent.getData();
                if(uri != null){
                    url = uri.toString();
                    if(!TextUtils.isEmpty(url) && url.contains(File.separator)){
                        // File.separator is "/" on Android, so the title is the last path segment:
                        // "/sdcard/Movies/clip.mp4" gives "clip.mp4". A URI with no separator
                        // leaves title null.
                        String [] sp = url.split(File.separator);
                        title = sp[sp.length - 1];
                    }
                }
            }
        }
    }

    private void initView(){
        mJsPlayer = findViewById(R.id.js_player);
    }

    private void initEvents(){
        // With no URL nothing plays and no listeners are registered.
        if(TextUtils.isEmpty(url))
            return;
        // Network URLs always start at 0 and never save a position, because isNative stays false.
        if(URLUtils.isValidUrl(url)){
            isNative = false;
            mJsPlayer.setSeekPosition(0);
            VideoInfo videoInfo = new VideoInfo(title,url,false);
            mJsPlayer.setPathAndPlay(videoInfo);
        }else{
            if(PermissionsChecker.checkStoragePermission(this)){
                // request code 18: storage permission for local playback
                PermissionsChecker.showStorageDialog(this,18);
            }else{
                isNative = true;
                startPlayVideo();
            }
        }
        // Registered after playback is requested; each further initEvents call from onErrorAction
        // sets these listeners again.
        mJsPlayer.setOnVideoControlListener(new VideoControlListener() {
            @Override
            public void onBack() {
                UmeAnalytics.logEvent(VideoPlayActivity.this, "video_page_back");
                backFinish();
            }

            @Override
            public void onFullScreen() {
                FullScreenUtil.toggleFullScreen(VideoPlayActivity.this);
            }

            @Override
            public void onSeek(int duration) {
            }

            @Override
            public void onDownload() {
                videoDownload();
            }

            @Override
            public void onErrorAction(int which) {
                // the player had nothing to load (e.g. storage permission still missing): start over
                initEvents();
            }
        });
        mJsPlayer.setJsPlayerListener(new JsPlayerListener() {
            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                videoWidth = width;
                videoHeight = height;
                // The size is kept so that onConfigurationChanged can refit the surface later.
                onVideoAdapter(width,height);
            }
        });
    }

    private void videoDownload() {
        // Example: "clip" becomes "clip.mp4". The field itself changes, so a second download adds
        // no second suffix, and a null or empty title is left as it is.
        if (!TextUtils.isEmpty(title) && !title.endsWith(".mp4")) {
            title = title + ".mp4";
        }
        DownloadHelper.downloadFile(this,title,url,userAgent,"",mimeType,0L,cookie,referer,tag);
    }

    private void startPlayVideo() {
        // resume from the saved position only for playback started inside the app
        if(!isOutCall && DataProvider.getInstance().getIVideoProvider().isExistVideoPlayer(url)){
            seekPosition = DataProvider.getInstance().getIVideoProvider().getPlayPosition(url);
        }
        mJsPlayer.setSeekPosition(seekPosition);
        VideoInfo videoInfo = new VideoInfo(title,url,true);
        mJsPlayer.setPathAndPlay(videoInfo);
    }

    /**
     * Outside full screen, height fills the screen and width follows the ratio, capped at the
     * screen width; in full screen, width fills the screen and height follows the ratio, capped at
     * the screen height. Example for an 800x400 video (ratio 2): on a 1080x1920 screen the width
     * 3840 is capped to 1080; in full screen on 1920x1080 the height is 1920/2=960, below 1080, so
     * it stays 960.
     */
    private void onVideoAdapter(int videoWidth, int videoHeight){
        if(mJsPlayer == null)return;
        if(mJsPlayer.getSurfaceView() == null)return;
        SurfaceView surfaceView = mJsPlayer.getSurfaceView();
        float videoRatio = videoWidth * 1.0f / videoHeight;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if(!FullScreenUtil.isFullScreen(this)){
            params.height = DensityUtils.screenHeight(this);
            float videoW = videoRatio * DensityUtils.screenHeight(this) * 1.0f;
            if(videoW >= DensityUtils.screenWidth(this)){
                params.width = DensityUtils.screenWidth(this);
            }else{
                params.width = (int) videoW;
            }
        }else{
            params.width = DensityUtils.screenWidth(this);
            float videoH = DensityUtils.screenWidth(this) * 1.0f / videoRatio;
            if(videoH >= DensityUtils.screenHeight(this)){
                params.height = DensityUtils.screenHeight(this);
            }else{
                params.height = (int) videoH;
            }
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mJsPlayer != null)
            mJsPlayer.onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mJsPlayer != null)
            mJsPlayer.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mJsPlayer != null){
            // Saves only in-app local playback, reading the position before release.
            if(!isOutCall && isNative && !TextUtils.isEmpty(url)){
                int playPosition = mJsPlayer.getPlayPosition();
                DataProvider.getInstance().getIVideoProvider().addVideoPlayer(url,playPosition);
            }
            mJsPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        if(!FullScreenUtil.isFullScreen(this)){
            // Outside full screen the player gets the back press first, and if it does not handle
            // it the press toggles full screen instead of leaving; in full screen the default
            // handling closes the activity.
            if(!mJsPlayer.handleBackPressed())
                FullScreenUtil.toggleFullScreen(this);
        }else{
            super.onBackPressed();
        }
    }

    private void backFinish(){
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations add the same flag, so the window is full screen after any rotation.
        if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }else if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        if(mJsPlayer != null)
            mJsPlayer.onScreenOrientationChanged();
        // Uses the last size from onVideoSizeChanged; before the first report both values are 0.
        onVideoAdapter(videoWidth,videoHeight);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1793: storage permission for a pending download, 18: storage permission for local playback
        if(requestCode == 1793){
            Intent intent = getIntent();
            if(intent != null){
                // Restores the pending download from the original intent's extras, whatever the
                // grant result.
                DownloadHelper.restoreDownload(this, intent.getExtras());
            }
        }else if(requestCode == 18){
            // Playback starts only when every requested permission was granted; otherwise this
            // branch does nothing.
            if(PermissionsChecker.hasAllPermissionsGranted(grantResults)){
                isNative = true;
                startPlayVideo();
                mJsPlayer.onStoragePermissionGranted();
            }
        }
    }

}
