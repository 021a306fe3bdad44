/*
 * Each test has a plain host activity start the player. launched() then resolves the intent the
 * host sent and builds VideoPlayActivity from it, keeping the controller in screen for lifecycle
 * and rotation steps. setUp resets the DataProvider singleton, registers clip info for three
 * data-source forms and reports Wi-Fi. During a test, network() and connectivityChanged() change
 * connectivity and deliver the broadcast only to the player's receivers. The tests cover titles
 * and the download button, stored resume positions, seeking, mute, full screen, speed and lock,
 * queuing a download after the storage permission, and the mobile-data, no-network and
 * load-failure overlays with their retries.
 */
package com.braranor.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.video.IVideoProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadService;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadLauncher;
import com.braranor.browser.video.view.JsPlayer;
import com.braranor.commontools.utils.PlayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player screen; Robolectric's MediaPlayer shadow plays the part of the device (10-minute
 * clips). The application class is plain until UmeApplication is in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerTest {
    private static final String LOCAL = "/sdcard/Movies/clip.mp4";
    private static final String ONLINE = "http://127.0.0.1/media/clip.mp4";
    private Application app;
    private Activity host;
    /**
     * Controller of the most recently launched screen; rotate and the lifecycle calls in tests act
     * on it.
     */
    private ActivityController<VideoPlayActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the DataProvider singleton by reflection so init builds one for this test's
        // application, and stored positions do not carry over between tests.
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        DataProvider.init(app);
        for (String url : new String[] {LOCAL, ONLINE, "file://" + LOCAL}) {
            // MediaInfo holds a 600,000 ms duration and a 0 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
                    new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
        // Wi-Fi by default; tests call network() to change it.
        network(ConnectivityManager.TYPE_WIFI);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network at all; otherwise a connected network of that
        // type is set.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Delivers the connectivity broadcast to the player's receiver. */
    private void connectivityChanged() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only receivers whose class name starts with JsPlayer's get the intent; that prefix also
        // matches nested and anonymous classes such as JsPlayer$1. onReceive is called directly,
        // and the looper is idled afterwards.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(change.getAction())
                    && w.broadcastReceiver.getClass().getName().startsWith(JsPlayer.class.getName())) {
                w.broadcastReceiver.onReceive(w.context, change);
            }
        }
        idle();
    }

    /** Positions move on with the clock while the shadow plays. */
    private static void assertAt(int expectedMs, int actualMs) {
        // Allows 500 ms either way; for 42,000 any reading from 41,500 to 42,500 passes.
        assertEquals(expectedMs, actualMs, 500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the way the system resolves the intent the host sent. */
    private VideoPlayActivity launched() {
        Intent sent = shadowOf(host).getNextStartedActivity();
        // Checks that the manifest resolves the sent intent to VideoPlayActivity, then builds the
        // screen from that same intent.
        assertEquals(VideoPlayActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        screen = Robolectric.buildActivity(VideoPlayActivity.class, sent).setup();
        idle();
        return screen.get();
    }

    private static JsPlayer player(Activity a) {
        return a.findViewById(R.id.js_player);
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down at fromX, one move to toX, then up at toX, all at mid height and 50 ms apart.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void rotate(String qualifier) {
        // New qualifiers followed by configurationChange let the activity see the rotation.
        RuntimeEnvironment.setQualifiers(qualifier);
        screen.configurationChange();
        idle();
    }

    @Test
    public void playsLocalFileAndOnlineUrlFromPlayUtils() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayUtils.playVideoLocal(host, LOCAL, "clip");
        VideoPlayActivity a = launched();
        assertTrue(player(a).isPlaying());
        assertEquals(600_000, player(a).getDuration());
        assertEquals("clip", ((TextView) view(a, R.id.video_title)).getText().toString());
        // A local file shows no download button; the online clip below shows one.
        assertEquals(View.GONE, view(a, R.id.iv_video_download).getVisibility());

        PlayUtils.playVideoOnline(host, ONLINE, "Clip", "tag1", "UA/1", "video/mp4", "http://127.0.0.1/page", "c=1");
        a = launched();
        assertTrue(player(a).isPlaying());
        assertEquals(View.VISIBLE, view(a, R.id.iv_video_download).getVisibility());

        // an outside app's VIEW of a video file, titled after the file
        host.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + LOCAL), "video/mp4"));
        a = launched();
        assertTrue(player(a).isPlaying());
        // Without a title in the intent, the file name becomes the title.
        assertEquals("clip.mp4", ((TextView) view(a, R.id.video_title)).getText().toString());
    }

    @Test
    public void resumesLocalFileFromStoredPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IVideoProvider positions = DataProvider.getInstance().getIVideoProvider();
        // Seeds a stored position of 42,000 ms for LOCAL.
        positions.addVideoPlayer(LOCAL, 42_000);
        PlayUtils.playVideoLocal(host, LOCAL, "clip");
        VideoPlayActivity a = launched();
        assertAt(42_000, player(a).getCurrentPosition());
        player(a).seekTo(50_000);
        idle();
        // Destroying the screen stores the current position under LOCAL.
        screen.pause().stop().destroy();
        assertAt(50_000, positions.getPlayPosition(LOCAL));

        // opened by another app: starts at 0 and stores nothing
        host.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + LOCAL), "video/mp4"));
        a = launched();
        assertAt(0, player(a).getCurrentPosition());
        screen.pause().stop().destroy();
        assertFalse(positions.isExistVideoPlayer("file://" + LOCAL));
    }

    @Test
    public void seeksChangesSpeedLocksMutesAndGoesFullScreen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to 5 first, so unmuting can be checked to restore exactly 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", null, null, "video/mp4", null, null);
        VideoPlayActivity a = launched();
        JsPlayer p = player(a);

        // seek bar to a quarter, then a swipe across half the width adds 150 s
        SeekBar bar = (SeekBar) view(a, R.id.player_seek_bar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // The expected 150,000 ms implies a 0–1000 bar scale: 250 × 600,000 / 1000 = 150,000.
        seek.onProgressChanged(bar, 250, true);
        seek.onStopTrackingTouch(bar);
        idle();
        assertAt(150_000, p.getCurrentPosition());
        // The swipe runs from 20 % to 70 % of the width, half of it, so the position should reach
        // 150,000 + 150,000 = 300,000.
        swipe(p, p.getWidth() * 0.2f, p.getWidth() * 0.7f);
        idle();
        assertAt(300_000, p.getCurrentPosition());

        // mute and back (the volume button shows upright)
        view(a, R.id.iv_video_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        view(a, R.id.iv_video_volume).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // full screen turns the screen; there the speed menu is offered
        view(a, R.id.video_full_screen).performClick();
        // Full screen requests sensor landscape; the qualifier change below applies the rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        rotate("+land");
        view(a, R.id.tv_video_speed).performClick();
        assertEquals(View.VISIBLE, view(a, R.id.ll_speed_container).getVisibility());
        view(a, R.id.tv_speed_2X).performClick();
        // Choosing 2X changes the speed label to 2.0X.
        assertEquals("2.0X", ((TextView) view(a, R.id.tv_video_speed)).getText().toString());

        // locked: no swipe seeking and back stays in landscape
        view(a, R.id.player_lock_screen).performClick();
        // Locking hides the bottom controls.
        assertEquals(View.GONE, view(a, R.id.video_controller_bottom).getVisibility());
        int at = p.getCurrentPosition();
        swipe(p, p.getWidth() * 0.2f, p.getWidth() * 0.7f);
        idle();
        assertAt(at, p.getCurrentPosition());
        a.onBackPressed();
        // Back while locked keeps the landscape request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // Unlocks before the back presses below.
        view(a, R.id.player_lock_screen).performClick();

        // back leaves landscape first, then the screen
        a.onBackPressed();
        // The first back in landscape asks for portrait without finishing; only after the rotation
        // does back finish the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        rotate("+port");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadsFromThePlayer() {
        // Clears the DownloadManager singleton so it is created again after DownloadLauncher.init
        // for this application.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        DownloadLauncher.init(app);
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", "tag1", "UA/1", "video/mp4", "http://127.0.0.1/page", "c=1");
        VideoPlayActivity a = launched();
        view(a, R.id.iv_video_download).performClick();

        // storage permission first; once granted, the request kept in the intent is queued
        assertNotNull(ShadowDialog.getLatestDialog());
        // Before the grant, a dialog is shown and no service has started.
        assertNull(shadowOf(a).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the result callback directly with request code 1793 and grant result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1793, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(DownloadService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // The first row for privacy id "0" must carry the arguments given to playVideoOnline, with
        // the file name built as the title plus .mp4.
        EDownloadInfo row = DownloadManager.getInstance().queryByPrivacyIdOnly("0").get(0);
        assertEquals("Clip.mp4", row.getFile_name());
        assertEquals(ONLINE, row.getLink_url());
        assertEquals("UA/1", row.getUser_agent());
        assertEquals("tag1", row.getTag());
        assertEquals("http://127.0.0.1/page", row.getReferer());
    }

    @Test
    public void mobileDataAndNoNetworkOverlaysAndTheirRetry() {
        // mobile data: warned and held before playing
        network(ConnectivityManager.TYPE_MOBILE);
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", null, null, "video/mp4", null, null);
        VideoPlayActivity a = launched();
        JsPlayer p = player(a);
        // On mobile data the non-wifi overlay shows, and playback waits for tv_video_play.
        assertEquals(View.VISIBLE, view(a, R.id.layout_non_wifi).getVisibility());
        assertFalse(p.isPlaying());
        view(a, R.id.tv_video_play).performClick();
        assertTrue(p.isPlaying());
        assertEquals(View.GONE, view(a, R.id.video_controller_error).getVisibility());

        // the link drops while playing, then comes back on Wi-Fi
        network(-1);
        connectivityChanged();
        // After the drop, playback stops and the no-network overlay shows; the next broadcast on
        // Wi-Fi resumes it.
        assertFalse(p.isPlaying());
        assertEquals(View.VISIBLE, view(a, R.id.layout_no_network).getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        connectivityChanged();
        assertTrue(p.isPlaying());
        // paused after the recovery, a later broadcast leaves it paused
        view(a, R.id.player_pause).performClick();
        assertFalse(p.isPlaying());
        // A pause by the user survives a later broadcast.
        connectivityChanged();
        assertFalse(p.isPlaying());

        // no network at the start: nothing opens until retry
        network(-1);
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", null, null, "video/mp4", null, null);
        a = launched();
        p = player(a);
        assertEquals(View.VISIBLE, view(a, R.id.layout_no_network).getVisibility());
        // With no network at launch, the player is not prepared; retry while still offline only
        // toasts network_unavailable.
        assertFalse(p.isPrepared());
        view(a, R.id.tv_retry_no_network).performClick();
        assertEquals(a.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isPrepared());
        network(ConnectivityManager.TYPE_WIFI);
        // Once Wi-Fi is back, player_pause starts playback.
        view(a, R.id.player_pause).performClick();
        idle();
        assertTrue(p.isPlaying());

        // and the retry itself once the network is there
        network(-1);
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", null, null, "video/mp4", null, null);
        a = launched();
        network(ConnectivityManager.TYPE_WIFI);
        // Retry with the network present opens and plays the clip.
        view(a, R.id.tv_retry_no_network).performClick();
        idle();
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void loadFailureRetryOpensTheVideoAgain() {
        // Makes preparing ONLINE fail with an IOException, which brings up the load-failed
        // overlay.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(ONLINE)), new java.io.IOException("gone"));
        PlayUtils.playVideoOnline(host, ONLINE, "Clip", null, null, "video/mp4", null, null);
        VideoPlayActivity a = launched();
        assertEquals(View.VISIBLE, view(a, R.id.layout_load_failed).getVisibility());
        // resetStaticState drops the exception and every registered clip, so ONLINE's info is
        // added again before the retry.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ONLINE)),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        view(a, R.id.tv_retry_load_failed).performClick();
        idle();
        assertTrue(player(a).isPlaying());
    }
}
