/*
 * Drives the download screens through Robolectric: DownloadActivity's list with categories and
 * tags, the category and tag screens, offline pages, the settings screen with its folder picker,
 * and a direct download. setUp runs DownloadTestSupport and inserts four EDownloadInfo rows that
 * differ in status, creation time and tag, then adds the tag "fun". Lists load on
 * ThreadPoolManager's executor, so list() waits until that pool is idle and the adapter has the
 * expected count. It then measures and lays out the RecyclerView so row views exist for clicks and
 * text checks. Activities started with open are recorded so tearDown can pause, stop and destroy
 * them once the pool has drained.
 */
package com.braranor.browser.downloadprovider;

import static com.braranor.browser.downloadprovider.DownloadTestSupport.row;
import static com.braranor.browser.downloadprovider.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.offline.IOfflineProvider;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.settings.DownloadPathActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettingActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.downloadprovider.ui.FlikerProgressBar;
import com.braranor.commontools.executor.ThreadPoolManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadScreensTest {
    /**
     * Shared helper that gives the application and the common setUp and tearDown; its row and
     * waitFor are imported statically.
     */
    private final DownloadTestSupport t = new DownloadTestSupport();
    private File dir;
    /**
     * Row ids returned by the DAO insert, used with row() to read the rows back after the screens
     * change them.
     */
    private long song, notes, movie, broken;

    @Before
    public void setUp() throws Exception {
        t.setUp();
        // Files for the rows are created in the download path the settings give.
        dir = new File(DownloadSettings.getInstance().getDownloadPath());
        // Creation times 1 to 4 make broken.zip (4) the first row, then movie (3), notes (2) and
        // song (1), so the tests can use child indexes 0 to 3. Song and broken carry the tag
        // "fun".
        song = add("song.mp3", "audio/mpeg", 160, "fun", 1);
        notes = add("notes.txt", "text/plain", 160, null, 2);
        movie = add("movie.mp4", "video/mp4", 130, null, 3);
        broken = add("broken.zip", "application/zip", 144, "fun", 4);
        DownloadManager.getInstance().addTag("fun", "0", 1);
    }

    @After
    public void tearDown() {
        // pausing stops each list's progress poller, which would otherwise hold the serial
        // executor; a list load still running could start a new one after the pause
        waitFor("list loads", () -> pool().getActiveCount() == 0 && pool().getQueue().isEmpty());
        // Each screen is taken through pause, stop and destroy in that order.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        t.tearDown();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup() brings the activity to the resumed, visible state before the test touches its
        // views.
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private long add(String name, String mime, int status, String tag, long created) throws Exception {
        // Builds the entity through the same request builder used for downloads, with the file
        // type label derived from the name; toEntity starts no transfer.
        EDownloadInfo info = new DownloadManager.DownloadRequest("http://127.0.0.1:9/" + name, name, dir.getPath())
                .setPrivacyId("0").setTag(tag).setFileType(DownloadManager.getInstance().getFileTypeLabel(t.app, name)).toEntity();
        info.setCurrent_status(status);
        info.setMime_type(mime);
        info.setCreation_time(created);
        info.setTotal_bytes(1000);
        // With 1000 total bytes, the status-130 row's 250 gives 25% progress, and every other row
        // gets 1000.
        info.setThread_no1(status == 130 ? 250 : 1000);
        // Only rows with status 160 get an empty file on disk, so opening, sharing and deleting
        // with files have something to act on.
        if (status == 160) assertTrue(new File(dir, name).createNewFile());
        return DownloadManager.getInstance().getEDownloadInfoDao().insert(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background loads, then lays the list out. */
    private static ThreadPoolExecutor pool() {
        // Reads ThreadPoolManager's executor by reflection so its active count and queue can be
        // watched.
        return ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "executorService");
    }

    private static RecyclerView list(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // All three must hold at once: no task running, none queued, and the adapter holding count
        // items.
        waitFor(count + " rows", () -> pool().getActiveCount() == 0 && pool().getQueue().isEmpty()
                && list.getAdapter().getItemCount() == count);
        // The width is exactly 1080 px and the height is unspecified; the 4000 px tall layout
        // leaves room for every row to become a child, which the assertion below checks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the row's edit popup, clicks the item at position, then idles so the result posted to
     * the main looper runs. In these tests item 0 shares, 1 deletes and 2 retags.
     */
    private static void menu(View row, int position) {
        row.findViewById(R.id.item_edit).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        idle();
    }

    private static MaterialDialog dialog() {
        // Casts the latest dialog to MaterialDialog; a different dialog type would fail the cast.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadsListShowsProgressCategoriesAndTags() {
        DownloadActivity activity = open(DownloadActivity.class, null);
        RecyclerView list = list(activity.findViewById(android.R.id.content), R.id.download_list, 4);
        assertEquals("broken.zip", text(list.getChildAt(0), R.id.item_title));
        View running = list.getChildAt(1);
        // 250 of 1000 bytes gives the 25 shown by the progress bar.
        assertEquals(25f, ((FlikerProgressBar) running.findViewById(R.id.item_gradient)).getProgress(), 0f);
        // The first argument is only the failure message.
        assertEquals("Failed", "Download failed", text(list.getChildAt(0), R.id.item_speed));
        ViewGroup sorts = activity.findViewById(R.id.download_sort);
        // Each category counts one row: song for music, movie for video and notes for documents.
        assertEquals("1", text(sorts.findViewById(R.id.sort_music), R.id.sort_count));
        assertEquals("1", text(sorts.findViewById(R.id.sort_video), R.id.sort_count));
        assertEquals("1", text(sorts.findViewById(R.id.sort_documents), R.id.sort_count));
        ViewGroup tags = activity.findViewById(R.id.flow_layout_tag);
        assertEquals("fun", ((TextView) tags.getChildAt(0)).getText().toString());

        // the list polls the running row's progress
        row(movie).setThread_no1(600);
        waitFor("progress", () -> {
            list.layout(0, 0, 1080, 4000);
            return text(list.getChildAt(1), R.id.item_progress).equals("600 B/1.00 kB");
        });
    }

    @Test
    public void rowsOpenShareRetagDeleteSearchAndEdit() {
        DownloadActivity activity = open(DownloadActivity.class, null);
        View root = activity.findViewById(android.R.id.content);
        RecyclerView list = list(root, R.id.download_list, 4);
        View notesRow = list.getChildAt(2);
        // Clicking the row opens the file with ACTION_VIEW and its stored MIME type.
        notesRow.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        menu(notesRow, 0);
        // Sharing starts a chooser, so the share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String stream = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        assertTrue(stream, stream.startsWith("content://com.mini.web.browser.fileprovider/external/"));
        assertTrue(stream, stream.endsWith("/UBrowser/download/notes.txt"));

        // The retag dialog's first chip is "fun"; selecting it and confirming sets the row's tag.
        menu(notesRow, 2);
        View retag = dialog().getCustomView();
        ((ViewGroup) retag.findViewById(R.id.flow_layout_tag)).getChildAt(0).performClick();
        retag.findViewById(R.id.download_btn).performClick();
        assertEquals("fun", row(notes).getTag());

        // delete from the row menu, keeping the file; its playback position goes
        String notesPath = new File(dir, "notes.txt").getPath();
        // A play position is stored under the file's path so the test can check that deleting the
        // row removes it.
        DataProvider.getInstance().getIVideoProvider().addVideoPlayer(notesPath, 5);
        // The list is laid out again so the menu acts on a freshly bound row.
        list = list(root, R.id.download_list, 4);
        menu(list.getChildAt(2), 1);
        ((CheckBox) dialog().getView().findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox)).setChecked(false);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(row(notes).isDeleted());
        assertTrue(new File(dir, "notes.txt").exists());
        assertFalse(DataProvider.getInstance().getIVideoProvider().isExistVideoPlayer(notesPath));

        // search covers finished downloads by name
        ViewGroup search = root.findViewById(R.id.search_bar);
        EditText field = (EditText) search.getChildAt(0);
        field.requestFocus();
        // "son" matches only song.mp3 among the rows still listed.
        field.setText("son");
        RecyclerView found = list(root, R.id.search_list, 1);
        assertEquals("song.mp3", text(found.getChildAt(0), R.id.item_title));
        search.getChildAt(1).performClick();

        // edit mode: long press, select all, delete with the files
        list = list(root, R.id.download_list, 3);
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bottombar).getVisibility());
        activity.findViewById(R.id.download_edit_selected_all).performClick();
        // Select all covers the three rows, as the button label shows.
        assertEquals("Delete (3)", text(activity.findViewById(R.id.download_bottombar), R.id.download_edit_delete));
        activity.findViewById(R.id.download_edit_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(row(song).isDeleted() && row(movie).isDeleted() && row(broken).isDeleted());
        // The prompt is left as it is here, so the files are deleted too.
        assertFalse(new File(dir, "song.mp3").exists());
        list(root, R.id.download_list, 0);
    }

    @Test
    public void categoryAndTagViewsAndTagManagement() {
        DownloadActivity activity = open(DownloadActivity.class, null);
        list(activity.findViewById(android.R.id.content), R.id.download_list, 4);
        activity.findViewById(R.id.sort_music).performClick();
        // The SortActivity is opened with the intent that the category click started.
        SortActivity music = open(SortActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Music", text(music.findViewById(R.id.toolbar_title), R.id.toolbar_title));
        assertEquals(View.GONE, music.findViewById(R.id.download_sort).getVisibility());
        // The music view lists only song.mp3.
        assertEquals("song.mp3", text(list(music.findViewById(R.id.download_fragment), R.id.download_list, 1).getChildAt(0), R.id.item_title));

        ((ViewGroup) activity.findViewById(R.id.flow_layout_tag)).getChildAt(0).performClick();
        TagActivity tag = open(TagActivity.class, shadowOf(activity).getNextStartedActivity());
        // Advances the looper 300 ms so delayed work posted by the tag screen runs before its
        // pages are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the "All" tab holds the finished downloads tagged "fun"
        ViewGroup pages = tag.findViewById(R.id.view_pager_tag);
        assertEquals(7, ((android.support.v4.view.ViewPager) pages).getAdapter().getCount());
        // The first pager page holds the tag's list.
        RecyclerView all = list(pages.getChildAt(0), R.id.tag_recycler_view, 1);
        assertEquals("song.mp3", text(all.getChildAt(0), R.id.item_title));
        tag.findViewById(R.id.toolbar_edit).performClick();
        tag.findViewById(R.id.download_edit_selected_all).performClick();
        tag.findViewById(R.id.download_edit_delete).performClick();
        // Confirming deletes song's row and its file.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(row(song).isDeleted());
        assertFalse(new File(dir, "song.mp3").exists());

        // tags: one is added in the retag dialog, a long press on another removes it everywhere
        com.braranor.browser.downloadprovider.ui.DownloadRetagDialog retag = new com.braranor.browser.downloadprovider.ui.DownloadRetagDialog(activity);
        retag.bindDownloadInfo(row(notes));
        retag.showDialog();
        View view = dialog().getCustomView();
        view.findViewById(R.id.flow_toolbar_add_container).performClick();
        ((EditText) view.findViewById(R.id.flow_add_edit)).setText("later");
        view.findViewById(R.id.flow_add_done).performClick();
        ViewGroup chips = view.findViewById(R.id.flow_layout_tag);
        // The chips are now "fun" and the newly added "later".
        assertEquals(2, chips.getChildCount());
        // Long-pressing "fun" removes it from the tag list and clears it on broken's row, leaving
        // an empty string.
        chips.getChildAt(0).performLongClick();
        assertEquals("[later]", tags());
        assertEquals("", row(broken).getTag());
    }

    private static String tags() {
        // Collects the tag names of space "0" as a list string for comparison.
        List<String> names = new ArrayList<>();
        for (com.braranor.browser.downloadprovider.dao.EDownloadTag tag : DownloadManager.getInstance().getTags("0")) names.add(tag.getTag());
        return names.toString();
    }

    @Test
    public void offlinePagesOpenAndDelete() throws Exception {
        IOfflineProvider offline = DataProvider.getInstance().getOfflineProvider();
        File first = new File(dir, "first.mht"), second = new File(dir, "second.mht");
        // Both pages point to real empty files so deleting them can be checked on disk.
        assertTrue(first.createNewFile() && second.createNewFile());
        offline.insert("First", "http://first.example/", first.getPath(), 1, "0");
        Thread.sleep(5); // the list is ordered by creation time, in milliseconds
        offline.insert("Second", "http://second.example/", second.getPath(), 2, "0");
        // The pageId extra makes the activity show the page that holds offline_list.
        DownloadActivity activity = open(DownloadActivity.class, new Intent(t.app, DownloadActivity.class).putExtra("pageId", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View page = activity.findViewById(R.id.offline_list).getRootView();
        RecyclerView list = list(page, R.id.offline_list, 2);
        list.getChildAt(0).performClick();
        // newest first
        assertEquals("ume://" + Uri.fromFile(second), shadowOf(activity).getNextStartedActivity().getDataString());

        // Long press opens the row popup; its first item removes the entry and its file.
        list.getChildAt(0).performLongClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        list(page, R.id.offline_list, 1);
        assertFalse(second.exists());

        // The toolbar delete, once confirmed, removes every remaining page and file.
        activity.findViewById(R.id.toolbar_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        list(page, R.id.offline_list, 0);
        assertFalse(first.exists());
        assertEquals(0, offline.getAllData("0").size());
    }

    @Test
    public void settingsAndFolderPickerAreReadByTheDownloadFlow() throws Exception {
        DownloadSettingActivity settings = open(DownloadSettingActivity.class, null);
        View pathRow = settings.findViewById(R.id.setting_download_path_layout);
        // The path row shows the download path with a trailing slash.
        assertEquals(dir.getPath() + "/", text(pathRow, R.id.value));
        settings.findViewById(R.id.setting_download_count_layout).performClick();
        // The fourth item of the count dialog sets getMaxNum to 4.
        choose(3);
        assertEquals(4, DownloadSettings.getInstance().getMaxNum());
        settings.findViewById(R.id.setting_download_new_task_layout).performClick();
        // This choice in the new-task dialog is what the direct download at the end depends on to
        // skip its dialog.
        choose(1);
        // Each row is clicked once to flip its switch; the assertions below show the resulting
        // values.
        for (int row : new int[]{R.id.setting_download_notification_layout, R.id.setting_download_auto_reconnect_layout,
                R.id.setting_sniffer_resource_layout, R.id.setting_video_download_notification_layout}) {
            settings.findViewById(row).performClick();
        }
        assertFalse(DownloadSettings.getInstance().isNotificationEnabled());
        assertTrue(DownloadSettings.getInstance().isAutoReconnect());
        assertFalse(DownloadSettings.getInstance().isVideoNotificationEnabled());
        // The sniffer switch is stored in the "umecore_config" preferences under
        // resources_sniffer.
        assertFalse(t.app.getSharedPreferences("umecore_config", 0).getBoolean("resources_sniffer", true));

        // folder picker: into a folder, back out, in again, OK
        File films = new File(dir, "Films");
        assertTrue(films.mkdirs());
        pathRow.performClick();
        DownloadPathActivity picker = open(DownloadPathActivity.class, shadowOf(settings).getNextStartedActivity());
        View root = picker.findViewById(android.R.id.content);
        // The navigation list starts with three entries, the first labelled "Internal storage",
        // and the contents list holds only the Films folder.
        assertEquals("Internal storage", text(list(root, R.id.file_navigation, 3).getChildAt(0), R.id.item_title));
        list(root, R.id.file_contents, 1).getChildAt(0).performClick();
        // Entering Films adds a fourth navigation entry; back returns to the parent, the folder is
        // entered again, and OK saves it and finishes the picker.
        list(root, R.id.file_navigation, 4);
        picker.onBackPressed();
        list(root, R.id.file_contents, 1).getChildAt(0).performClick();
        picker.findViewById(R.id.file_path_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(films.getPath(), DownloadSettings.getInstance().getDownloadPath());
        assertEquals(films.getPath(), text(pathRow, R.id.value));

        // "download directly" skips the dialog; notifications stay off for the new row
        DownloadHelper.downloadWithPermission(settings, "http://127.0.0.1:9/direct.bin", "UA", null, "application/pdf", 0, null, null);
        EDownloadInfo direct = DownloadManager.getInstance().queryActiveByUrl("http://127.0.0.1:9/direct.bin", "0").get(0);
        assertEquals(films.getPath(), direct.getSave_path());
        assertFalse(direct.getIs_show_notify());
    }

    private static void choose(int item) {
        // The dialog list is measured 800 px wide and laid out 2000 px tall so the item exists,
        // then clicked, and the looper is idled so its result is applied.
        RecyclerView items = dialog().getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        items.layout(0, 0, 800, 2000);
        items.getChildAt(item).performClick();
        idle();
    }
}
