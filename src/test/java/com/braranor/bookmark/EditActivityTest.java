/*
 * Exercises EditActivity when started through its startActivity helper, with a root folder "Work"
 * and a root bookmark "Old" as fixture. The tests add a bookmark, rename a folder by id, rename
 * and move a bookmark through FolderActivity, and check that saving an entry that already exists
 * shows a toast and stores nothing new. Every activity the tests build is recorded so tearDown can
 * destroy it before the databases close.
 */
package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.idle;
import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditActivityTest {
    private Application app;
    private BookmarkManager manager;
    private long workId;
    /**
     * Controllers of every activity built here, destroyed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = BookmarkTestSupport.start();
        manager = BookmarkManager.getInstance(app);
        manager.addBookmark("Work", 0, pid());
        workId = manager.getBookmarksByType(1, pid()).get(0).getId();
        manager.addBookmarkWithIcon("Old", "https://old.example/", null, 0, pid());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Activities are taken down before BookmarkTestSupport.stop() closes the databases
            // they use.
            c.pause().stop().destroy();
        }
        BookmarkTestSupport.stop();
    }

    private EditActivity open(String title, String url, long folderId, boolean isFolder) {
        // Starting from the application context records the intent on the application's shadow,
        // which the next line reads back.
        EditActivity.startActivity(app, title, url, folderId, isFolder);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Builds the activity from that recorded intent so it receives the same extras the helper
        // set.
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    private static void type(EditActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private List<String> titlesIn(long folderId) {
        List<String> out = new ArrayList<>();
        // Titles in the manager's order for one folder of the current privacy space.
        for (Bookmark b : manager.getFolderBookmarks(folderId, pid())) {
            out.add(b.getTitle());
        }
        return out;
    }

    @Test
    public void addsANewBookmarkAndRenamesAFolder() {
        EditActivity add = open("Page", "https://page.example/", 0, false);
        type(add, R.id.edit_title, "My page");
        add.findViewById(R.id.toolbar_confirm).performClick();
        // A successful save finishes the screen.
        assertTrue(add.isFinishing());
        // The saved entry uses the typed title, the URL passed to open() and folder 0.
        assertTrue(manager.existsInFolder("My page", "https://page.example/", 0, pid()));

        // With isFolder true the screen edits a folder name, and here the rename is checked by
        // looking up workId.
        EditActivity folder = open("Work", "", 0, true);
        type(folder, R.id.edit_folder_name, "Projects");
        folder.findViewById(R.id.toolbar_confirm).performClick();
        assertEquals("Projects", manager.getTitleById(workId, pid()));
    }

    @Test
    public void renamesAndMovesABookmarkThroughTheFolderPicker() {
        EditActivity edit = open("Old", "https://old.example/", 0, false);
        edit.findViewById(R.id.edit_parent_folder).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<FolderActivity> picker = Robolectric.buildActivity(FolderActivity.class, pick).setup();
        started.add(picker);
        ListView folders = picker.get().findViewById(R.id.bm_choose_folder);
        // The picker shows exactly two rows, and the row at position 1 is the one that selects
        // "Work".
        assertEquals(2, folders.getAdapter().getCount());
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        idle(0);
        // Choosing a folder closes the picker and writes "Folder:Work" back to the edit screen.
        assertTrue(picker.get().isFinishing());
        assertEquals("Folder:Work", ((TextView) edit.findViewById(R.id.edit_folder_path)).getText().toString());

        type(edit, R.id.edit_title, "Renamed");
        edit.findViewById(R.id.toolbar_confirm).performClick();
        // Confirming both renames the bookmark and moves it into "Work".
        assertEquals(java.util.Arrays.asList("Renamed"), titlesIn(workId));
        // The root keeps only the folder once the bookmark has moved out.
        assertEquals(java.util.Arrays.asList("Work"), titlesIn(0));
    }

    @Test
    public void anEntryThatAlreadyExistsIsNotSavedAgain() {
        EditActivity edit = open("Other", "https://other.example/", 0, false);
        type(edit, R.id.edit_title, "Old");
        type(edit, R.id.edit_url, "https://old.example/");
        edit.findViewById(R.id.toolbar_confirm).performClick();
        // A title and URL that match an existing root entry give the "Already saved" toast, yet
        // the screen still finishes.
        assertEquals("Already saved", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The root keeps its two original entries, so no duplicate was written.
        assertEquals(java.util.Arrays.asList("Work", "Old"), titlesIn(0));
    }
}
