/*
 * Drives the bookmarks page of UniteActivity (pageId 0) against a fixture of a root folder "Work"
 * holding "Docs", plus a root bookmark "Example". The tests cover folder navigation and opening,
 * each long-press menu action, edit-mode delete with snackbar undo, including after the activity
 * is recreated, creating folders, duplicate names, a parent chosen in FolderActivity, and search.
 * Results are checked through the visible row titles, started intents, toasts and the bookmark
 * manager.
 */
package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.idle;
import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static com.braranor.bookmark.BookmarkTestSupport.row;
import static com.braranor.bookmark.BookmarkTestSupport.titles;
import static com.braranor.bookmark.BookmarkTestSupport.pickMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.browser.res.R;
import com.braranor.commontools.utils.BrowserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarksTabTest {
    private Application app;
    private BookmarkManager manager;
    private ActivityController<UniteActivity> controller;
    private UniteActivity activity;
    private RecyclerView list;
    private long workId;

    @Before
    public void setUp() {
        app = BookmarkTestSupport.start();
        manager = BookmarkManager.getInstance(app);
        manager.addBookmark("Work", 0, pid());
        // Type 1 is read here as folders: the only one so far is "Work", and later the folder
        // count is checked with the same type.
        workId = manager.getBookmarksByType(1, pid()).get(0).getId();
        // Moves the looper clock on and runs work queued by each add before the next one is made.
        idle(1000);
        manager.addBookmarkWithIcon("Docs", "https://docs.example/", null, workId, pid());
        idle(1000);
        manager.addBookmarkWithIcon("Example", "https://example.com/", null, 0, pid());
        controller = Robolectric.buildActivity(UniteActivity.class,
                new Intent(app, UniteActivity.class).putExtra("pageId", 0)).setup();
        activity = controller.get();
        idle(200);
        list = activity.findViewById(R.id.recycler_bookmark);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BookmarkTestSupport.stop();
    }

    @Test
    public void browsesFoldersAndOpensABookmark() {
        // The root lists the folder first and then the bookmark.
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));
        // Clicking the folder row swaps the list to that folder's contents.
        row(list, 0).performClick();
        idle(0);
        assertEquals(Arrays.asList("Docs"), titles(list, R.id.bookmark_item_title));
        activity.onBackPressed();
        idle(0);
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));

        row(list, 1).performClick();
        // Opening a bookmark starts an intent with ACTION_OPEN_URL and the URL as data instead of
        // changing the list.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserUtils.ACTION_OPEN_URL, open.getAction());
        assertEquals("https://example.com/", open.getDataString());
    }

    @Test
    public void longPressMenuOpensInBackgroundEditsSharesAddsTopSiteAndDeletes() {
        TabModelSelector tabs = BrowserCore.getInstance().getTabModel();
        // The tab model may not exist yet, so it is created against this activity when missing.
        if (tabs == null) {
            BrowserCore.getInstance().initTabModel(activity, 0);
            tabs = BrowserCore.getInstance().getTabModel();
        }
        int before = tabs.getCurrentModel().getCount();
        row(list, 1).performLongClick();
        pickMenuItem(R.id.menu_open_tab_background);
        // Opening in the background appends one tab, so the new tab sits at the old count.
        assertEquals(before + 1, tabs.getCurrentModel().getCount());
        assertEquals("https://example.com/", tabs.getCurrentModel().getTabAt(before).getUrl());

        row(list, 1).performLongClick();
        pickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Example", edit.getStringExtra("title"));
        // The default passed is true, so this only passes if the edit intent explicitly carries
        // isFile as false.
        assertFalse(edit.getBooleanExtra("isFile", true));

        row(list, 1).performLongClick();
        pickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps the real send intent, whose text is the title, a space and the
        // URL.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Example https://example.com/", send.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 1).performLongClick();
        pickMenuItem(R.id.menu_add_home);
        assertTrue(DataProvider.getInstance().getWebsiteProvider().isWebsiteExist("https://example.com/", pid()));

        row(list, 0).performLongClick();
        // Deleting the folder row also removes the "Docs" entry it held.
        pickMenuItem(R.id.menu_delete);
        assertEquals(Arrays.asList("Example"), titles(list, R.id.bookmark_item_title));
        assertTrue(manager.getFolderBookmarks(workId, pid()).isEmpty());
    }

    @Test
    public void editModeDeletesCheckedRowsAndUndoRestoresThem() {
        // The bottom edit button turns on edit mode, where a row click checks the row instead of
        // opening it.
        activity.findViewById(R.id.bookmark_bottom_edit).performClick();
        idle(0);
        row(list, 0).performClick();
        idle(0);
        TextView delete = activity.findViewById(R.id.bookmark_edit_delete);
        // The delete label counts the checked rows, here one.
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();
        idle(0);
        assertEquals(Arrays.asList("Example"), titles(list, R.id.bookmark_item_title));
        assertTrue(manager.getFolderBookmarks(workId, pid()).isEmpty());

        // The undo button is the snackbar's action view, found from the window's decor view.
        View undo = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        undo.performClick();
        idle(0);
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));
        // Undo restores both the folder and its child.
        assertEquals("Docs", manager.getFolderBookmarks(workId, pid()).get(0).getTitle());

        // after a rotation the restored page still answers the bottom bar
        activity = controller.recreate().get();
        // recreate() replaces the activity, so the activity and its views are looked up again from
        // the new instance.
        idle(200);
        activity.findViewById(R.id.bookmark_bottom_edit).performClick();
        idle(0);
        row(activity.findViewById(R.id.recycler_bookmark), 0).performClick();
        idle(0);
        assertEquals("Delete (1)", ((TextView) activity.findViewById(R.id.bookmark_edit_delete)).getText().toString());
    }

    @Test
    public void addFolderCreatesItUnlessTheNameIsTaken() {
        addFolder("Travel");
        // The new folder is listed before the existing "Work" folder.
        assertEquals(Arrays.asList("Travel", "Work", "Example"), titles(list, R.id.bookmark_item_title));

        addFolder("Work");
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        // After the rejected duplicate there are exactly two folders, "Travel" and "Work".
        assertEquals(2, manager.getBookmarksByType(1, pid()).size());

        activity.findViewById(R.id.bookmark_add_folder).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.file_path_container).performClick();
        // Tapping the path field starts FolderActivity; the test builds it from that intent and
        // taps the row at position 1.
        ActivityController<FolderActivity> picker = Robolectric.buildActivity(FolderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView folders = picker.get().findViewById(R.id.bm_choose_folder);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        picker.pause().stop().destroy();
        // The chosen folder comes back to the dialog as the label "Folder:Work".
        assertEquals("Folder:Work", ((TextView) dialog.findViewById(R.id.file_path_value)).getText().toString());
        ((EditText) dialog.findViewById(R.id.file_name_value)).setText("Sub");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // "Sub" is created inside "Work" rather than at the root.
        assertEquals("Sub", manager.getFolderBookmarks(workId, pid()).get(0).getTitle());
    }

    private void addFolder(String name) {
        activity.findViewById(R.id.bookmark_add_folder).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_value)).setText(name);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Runs work the OK click queued before the caller reads the list.
        idle(0);
    }

    @Test
    public void searchFiltersBookmarksAndEndingItRestoresTheFolder() {
        // The search bar's first child is taken to be the text field.
        EditText field = (EditText) ((android.view.ViewGroup) activity.findViewById(R.id.search_bar)).getChildAt(0);
        field.requestFocus();
        field.setText("Doc");
        idle(0);
        // The match comes from inside the "Work" folder, so search is not limited to the folder on
        // screen.
        assertEquals(Arrays.asList("Docs"), titles(list, R.id.bookmark_item_title));
        activity.onBackPressed();
        // Advances 100 ms after back so the restored root listing is in place before it is read.
        idle(100);
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));
    }
}
