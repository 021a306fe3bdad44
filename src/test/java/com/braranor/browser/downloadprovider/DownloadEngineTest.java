/*
 * Drives the download provider end to end under Robolectric. Each test queues downloads through
 * DownloadHelper or DownloadManager, starts DownloadService through the shared
 * DownloadTestSupport, and then checks three things: the stored EDownloadInfo rows, the saved
 * files and the request log of the loopback server. The helper's switches (ranges, chunked,
 * status, dropAfter, slowMillis, onDrop) are set before or during a download to shape what the
 * engine sees. The url field must be set before directDownload reads it. Statuses are compared as
 * the raw numbers the rows hold, with each waitFor label naming what a number is waited on as.
 */
package com.braranor.browser.downloadprovider;

import static com.braranor.browser.downloadprovider.DownloadTestSupport.row;
import static com.braranor.browser.downloadprovider.DownloadTestSupport.rows;
import static com.braranor.browser.downloadprovider.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.notify.DownloadReceiver;
import com.braranor.browser.downloadprovider.settings.DownloadPathActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    /**
     * Holds the server, the service and the singleton resets. setUp and tearDown delegate to it,
     * so each test starts on singletons bound to its own application.
     */
    private final DownloadTestSupport t = new DownloadTestSupport();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        t.setUp();
        // The activity is built after the helper's set-up, so it already sees mounted storage and
        // the reset singletons.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /**
     * Runs every task queued on the paused main looper, so a dialog shown by posted work exists
     * before ShadowDialog is asked for it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webDownloadTakesDialogChoicesAndFetchesInRanges() throws Exception {
        // Serves 1536 KiB = 1572864 bytes with ranges on. The engine must first probe with
        // bytes=0-1, then split the file into two threads at 786432, half of 1572864. Every
        // request must carry the cookie set for this URL, the referer and the user agent passed
        // in.
        String url = t.serve(1536 * 1024) + "report?id=7";
        CookieManager.getInstance().setCookie(url, "sid=42");
        File folder = new File(DownloadSettings.getInstance().getDownloadPath(), "Work");
        // The folder must exist before the picker opens; the test then expects the picker's first
        // entry to be this folder.
        assertTrue(folder.mkdirs());

        DownloadHelper.downloadWithPermission(activity, url, "TestAgent", null, "application/pdf", 0, null, "http://page.example/");
        idle();
        // Once the looper has run, the save dialog is the latest dialog, and its custom view holds
        // the name, folder and tag fields.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.title_edit)).setText("report.pdf");
        // folder: the picker opened from the dialog hands its choice back through the bus
        view.findViewById(R.id.download_path).performClick();
        // The path button starts DownloadPathActivity; building the picker from that same intent
        // lets its OK click reach the still-open dialog.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        DownloadPathActivity picker = Robolectric.buildActivity(DownloadPathActivity.class, pick).setup().get();
        ViewGroup folders = picker.findViewById(R.id.file_contents);
        folders.getChildAt(0).findViewById(R.id.item_root).performClick();
        picker.findViewById(R.id.file_path_ok).performClick();
        assertEquals(folder.getPath(), ((TextView) view.findViewById(R.id.save_path)).getText().toString());
        // tag: add one, then pick it
        view.findViewById(R.id.flow_toolbar_add_container).performClick();
        ((EditText) view.findViewById(R.id.flow_add_edit)).setText("work");
        view.findViewById(R.id.flow_add_done).performClick();
        ((ViewGroup) view.findViewById(R.id.flow_layout_tag)).getChildAt(0).performClick();
        view.findViewById(R.id.download_btn).performClick();

        // Only one row exists at this point, so index 0 is the row inserted by the download
        // button.
        EDownloadInfo info = rows().get(0);
        assertEquals("report.pdf", info.getFile_name());
        assertEquals(folder.getPath(), info.getSave_path());
        assertEquals("work", info.getTag());
        assertEquals("Documents", info.getFileType());
        // The activity's service start is only recorded by Robolectric, so t.startService creates
        // the service for real.
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        t.startService();
        waitFor("completed download", () -> row(info.getId()).getCurrent_status() == 160);

        assertArrayEquals(t.payload, Files.readAllBytes(new File(folder, "report.pdf").toPath()));
        assertEquals(2, info.getThread_count());
        // Three requests are expected: the two-byte probe, 0-786432, and the open-ended 786432-,
        // which the server runs to the last byte. Together the two halves cover all 1572864 bytes.
        assertTrue(t.requests.toString(), t.requests.contains("bytes=0-1|sid=42|http://page.example/|TestAgent"));
        assertTrue(t.requests.toString(), t.requests.contains("bytes=0-786432|sid=42|http://page.example/|TestAgent"));
        assertTrue(t.requests.toString(), t.requests.contains("bytes=786432-|sid=42|http://page.example/|TestAgent"));

        // the same address again: a notice asks before a second row is added
        DownloadHelper.downloadWithPermission(activity, url, "TestAgent", null, "application/pdf", 0, null, null);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.download_btn).performClick();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This file was downloaded before. Download it again?", notice.getContentView().getText().toString());
        // Confirming the notice adds a second row rather than reusing the first.
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, rows().size());
    }

    /**
     * Queues a download with no save dialog. The url is passed only when a server is running, and
     * null otherwise. The last loaded row is taken as the one just inserted, and its id is
     * returned.
     */
    private long directDownload(String name, String tag) {
        DownloadHelper.downloadFile(activity, name, t.server == null ? null : url, "UA", null, t.type, 0, null, "http://ref.example/", tag);
        return rows().get(rows().size() - 1).getId();
    }

    /**
     * Each test sets this to the server base plus a path before calling directDownload, and later
     * parts of a test rewrite the path so each download has its own.
     */
    private String url;

    private ShadowNotificationManager notifications() {
        // Notifications are looked up by the download id cast to int.
        return shadowOf((NotificationManager) t.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(String action, long id) {
        // Calls the receiver directly with the id as an int extra, then idles so its posted work
        // finishes before the test checks.
        new DownloadReceiver().onReceive(t.app, new Intent(action).putExtra("download_id", (int) id));
        idle();
    }

    @Test
    public void directDownloadOfUnknownSizeOpensTheApkAndAnswersNotificationActions() throws Exception {
        // 300 KiB = 307200 bytes, sent chunked with no Content-Length and no range support, so the
        // size can't be read from headers. The row must still end with total bytes equal to the
        // payload length.
        url = t.serve(300 * 1024) + "app";
        t.ranges = false;
        t.chunked = true;
        t.type = "application/vnd.android.package-archive";
        File taken = new File(DownloadSettings.getInstance().getDownloadPath(), "app.apk");
        // An app.apk already present in the folder makes the engine save the download as
        // app(1).apk.
        assertTrue(taken.createNewFile());

        long id = directDownload("app.apk", "tools");
        // A direct download shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        t.startService();
        waitFor("completed download", () -> row(id).getCurrent_status() == 160);

        EDownloadInfo info = row(id);
        assertEquals("app(1).apk", info.getFile_name());
        assertEquals(t.payload.length, info.getTotal_bytes());
        assertEquals("tools", info.getTag());
        assertEquals("Apps", info.getFileType());
        File saved = new File(info.getSave_path(), "app(1).apk");
        assertArrayEquals(t.payload, Files.readAllBytes(saved.toPath()));
        // Only the probe carries a Range header, which the server ignores with ranges off. The
        // next two recorded requests carry no Range, and none carries a cookie, since none was set
        // for this URL.
        assertEquals(Arrays.asList("bytes=0-1|null|http://ref.example/|UA", "null|null|http://ref.example/|UA",
                "null|null|http://ref.example/|UA"), t.requests.subList(0, 3));
        // The installer is started off the test thread, so the test waits for a started activity
        // before taking it.
        waitFor("install screen", () -> shadowOf(t.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Once the download completes, the notification uses the finish layout.
        assertEquals(R.layout.download_notify_remoteview_finish,
                notifications().getNotification((int) id).contentView.getLayoutId());

        // Clearing only marks the row as not shown. Open then removes the notification and views
        // the saved file, and hide opens the download list.
        receive(DownloadReceiver.ALT_ACTION_CLEAR_NOTIFY, id);
        assertFalse(row(id).getIs_notification_shown());
        receive(DownloadReceiver.ALT_ACTION_OPEN, id);
        assertNull(notifications().getNotification((int) id));
        assertEquals(Uri.fromFile(saved), shadowOf(t.app).getNextStartedActivity().getData());
        receive(DownloadReceiver.ALT_ACTION_HIDE, id);
        assertEquals(DownloadActivity.class.getName(), shadowOf(t.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directDownloadInAPrivacySpaceIsSavedToThePrivacyFolder() throws Exception {
        url = t.serve(1024) + "secret";
        // With a privacy space created, the row's save path is the privacy folder, checked right
        // after insertion without running the service.
        assertTrue(DataProvider.getInstance().getPrivacySpaceProvider().createPrivacySpace("123456"));
        long id = directDownload("secret.pdf", null);
        assertEquals(DownloadSettings.getInstance().getPrivacyDownloadPath(), row(id).getSave_path());
    }

    @Test
    public void pauseResumeRetryAndCancelThroughTheReceiver() throws Exception {
        url = t.serve(600 * 1024) + "movie";
        // 600 KiB = 614400 bytes in 4096-byte chunks with 15 ms after each: about 150 chunks, or
        // 2.25 s per full stream, slow enough to pause midway.
        t.slowMillis = 15;
        long id = directDownload("movie.mp4", null);
        t.startService();
        // thread_no1 serves as the first thread's offset, as the later Range check shows; over
        // 40000 means it is writing.
        waitFor("running", () -> row(id).getThread_no1() > 40000);
        assertEquals(R.layout.download_notify_remoteview, notifications().getNotification((int) id).contentView.getLayoutId());

        receive(DownloadReceiver.ALT_ACTION_PAUSE, id);
        // A row with no download token has no running worker; 120 is the status the pause leaves.
        waitFor("paused", () -> !row(id).hasDownloadToken());
        assertEquals(120, row(id).getCurrent_status());
        long paused = row(id).getThread_no1();
        // on mobile data the resume action opens the list, which asks before going on
        receive(DownloadReceiver.ALT_ACTION_RESUME, id);
        Intent list = shadowOf(t.app).getNextStartedActivity();
        assertEquals(id, list.getIntExtra("resume", -1));
        // Switching to Wi-Fi lets the next resume through the receiver go ahead without the list.
        shadowOf((ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a cut connection is retried through the receiver's retry action
        t.dropAfter = 400 * 1024;
        // The next response is cut at the first 4096-byte chunk starting at or past 409600. onDrop
        // clears the limit, so only one cut happens.
        t.onDrop = () -> t.dropAfter = -1;
        receive(DownloadReceiver.ALT_ACTION_RESUME, id);
        waitFor("completed download", () -> row(id).getCurrent_status() == 160);
        assertTrue(t.requests.toString(), t.requests.contains("bytes=" + paused + "-|null|http://ref.example/|UA"));
        // Each ranged request is logged as bytes=START-|...; substring(6) skips "bytes=", so
        // bytes=409600-|... parses as 409600. A largest start above the paused offset shows a
        // request resumed after the cut.
        long resumedAfterCut = t.requests.stream().filter(r -> r.matches("bytes=\\d+-\\|.*"))
                .mapToLong(r -> Long.parseLong(r.substring(6, r.indexOf('-')))).max().getAsLong();
        assertTrue(t.requests.toString(), resumedAfterCut > paused);
        assertArrayEquals(t.payload, Files.readAllBytes(new File(row(id).getSave_path(), "movie.mp4").toPath()));

        // cancel: deleting a running download stops it and clears its notification and temp file
        t.slowMillis = 30;
        // The delay is raised to 30 ms per chunk to keep this download running long enough to
        // cancel. The service already exists, so it is not started again.
        long second = directDownload("second.mp4", null);
        waitFor("running", () -> row(second).getThread_no1() > 0);
        DownloadManager.getInstance().deleteDownload(t.app, second, true);
        waitFor("stopped", () -> !row(second).hasDownloadToken());
        // The request count is taken after the stop and must not grow over 1.5 s, so no worker or
        // retry is still fetching.
        int requests = t.requests.size();
        DownloadTestSupport.sleep(1500);
        assertEquals(requests, t.requests.size());
        assertNull(notifications().getNotification((int) second));
        // The row's cache path is resolved under the public Downloads directory.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), row(second).getCache_path()).exists());
        assertFalse(new File(row(second).getSave_path(), "second.mp4").exists());
    }

    @Test
    public void serverErrorFailsTheRowAndALostNetworkWaitsForItsReturn() throws Exception {
        url = t.serve(500 * 1024) + "gone";
        // A 404 reply carries no body; the row must reach 144 and show the failure icon.
        t.status = 404;
        long failed = directDownload("gone.pdf", null);
        t.startService();
        waitFor("failed", () -> row(failed).getCurrent_status() == 144);
        waitFor("failure notification", () -> notifications().getNotification((int) failed).getSmallIcon().getResId()
                == R.drawable.download_status_failure);

        t.status = 200;
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current active network, the default mobile one, is saved so it can be restored
        // later.
        NetworkInfo mobile = ((ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        t.dropAfter = 200 * 1024;
        t.slowMillis = 5;
        // At the first chunk at or past 204800 bytes, the server drops the active network and then
        // cuts the stream, so the engine sees the failure while offline. The limit is cleared so
        // the resumed stream is not cut.
        t.onDrop = () -> {
            network.setActiveNetworkInfo(null);
            t.dropAfter = -1;
        };
        url = url.replace("gone", "back");
        long waiting = directDownload("back.pdf", null);
        // 104 is the status held while offline, and thread_no1 keeps the offset reached so far.
        waitFor("waiting for network", () -> row(waiting).getCurrent_status() == 104);
        long kept = row(waiting).getThread_no1();
        network.setActiveNetworkInfo(mobile);
        // The restored network is announced with a CONNECTIVITY_ACTION broadcast, and the resumed
        // request must start exactly at the kept offset.
        t.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("completed download", () -> row(waiting).getCurrent_status() == 160);
        assertTrue(t.requests.toString(), t.requests.contains("bytes=" + kept + "-|null|http://ref.example/|UA"));
        assertArrayEquals(t.payload, Files.readAllBytes(new File(row(waiting).getSave_path(), "back.pdf").toPath()));

        // a connection that keeps failing is retried until the fifth retry, then fails
        t.dropAfter = 0;
        // With dropAfter at 0, every response is cut before its first byte, and with no onDrop
        // nothing lifts the limit.
        t.onDrop = null;
        url = url.replace("back", "flaky");
        long flaky = directDownload("flaky.pdf", null);
        // A freshly loaded row is given retry count 3 and saved back, leaving two more retries
        // before it must fail at 5.
        row(flaky).setRetry_count(3);
        DownloadManager.getInstance().saveDownload(row(flaky));
        waitFor("failed after retries", () -> row(flaky).getCurrent_status() == 144);
        assertEquals(5, row(flaky).getRetry_count());
    }

    @Test
    public void upgradeFromSchema3KeepsRowsAndFillsTheirFileType() {
        // The open database is closed and its file deleted so a version-3 database with only the
        // old columns and index can take its place.
        DownloadManager.getInstance().getEDownloadInfoDao().getDatabase().close();
        t.app.deleteDatabase("download");
        SQLiteDatabase old = t.app.openOrCreateDatabase("download", 0, null);
        old.execSQL("CREATE TABLE \"EDOWNLOAD_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"LINK_URL\" TEXT,"
                + " \"FILE_NAME\" TEXT, \"SAVE_PATH\" TEXT, \"TOTAL_BYTES\" INTEGER NOT NULL, \"CURRENT_STATUS\" INTEGER NOT NULL,"
                + " \"IS_DELETED\" INTEGER NOT NULL, \"PRIVACY_ID\" TEXT)");
        old.execSQL("CREATE INDEX IDX_EDOWNLOAD_INFO_IS_DELETED ON \"EDOWNLOAD_INFO\" (\"IS_DELETED\" ASC)");
        // One finished row with no file type, which the upgrade must keep.
        old.execSQL("INSERT INTO EDOWNLOAD_INFO (LINK_URL, FILE_NAME, SAVE_PATH, TOTAL_BYTES, CURRENT_STATUS, IS_DELETED, PRIVACY_ID)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"http://old.example/a.mp3", "a.mp3", "/sdcard/", 42, 160, 0, "0"});
        old.setVersion(3);
        old.close();
        // The download_field_init preferences are cleared so no record of an earlier field init
        // remains.
        t.app.getSharedPreferences("download_field_init", 0).edit().clear().commit();

        // With the singleton reset, init reopens the database, which finds version 3 and upgrades
        // it.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        DownloadManager.getInstance().init(t.app);
        // The file type is filled in off the test thread, so the test waits until a.mp3 reads as
        // Music.
        waitFor("file type backfill", () -> "Music".equals(rows().get(0).getFileType()));
        EDownloadInfo kept = rows().get(0);
        assertEquals("a.mp3", kept.getFile_name());
        assertEquals(42, kept.getTotal_bytes());
        assertEquals(160, kept.getCurrent_status());
        // Adding a tag must work on the upgraded database, which shows the tag storage exists
        // after the upgrade.
        DownloadManager.getInstance().addTag("new", "0", 1);
        assertEquals(1, DownloadManager.getInstance().getTags("0").size());
    }
}
