/*
 * Exercises the history page of UniteActivity (pageId 1) with three visits: one inserted three
 * days back, one a day back, and one recorded now through BrowsingRecordTask. The tests cover
 * grouping by day, opening a visit, searching, deleting one visit, bookmarking a visit from its
 * long-press menu and clearing all history after confirmation. Results are read through the
 * expandable list's groups, the search RecyclerView and the manager's history query.
 */
package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.idle;
import static com.braranor.bookmark.BookmarkTestSupport.pickMenuItem;
import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static com.braranor.bookmark.BookmarkTestSupport.row;
import static com.braranor.bookmark.BookmarkTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.bookmark.data.BookmarkGroup;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.res.R;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.upload.BrowsingRecordTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryTabTest {
    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;
    private BookmarkManager manager;
    private ActivityController<UniteActivity> controller;
    private UniteActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        app = BookmarkTestSupport.start();
        manager = BookmarkManager.getInstance(app);
        long now = System.currentTimeMillis();
        visited("Old news", "https://old.example/", now - 3 * DAY);
        visited("Yesterday page", "https://y.example/", now - DAY);
        // run() is called directly, so today's visit is stored before the activity is built.
        new BrowsingRecordTask(app, "Today page", "https://t.example/", pid()).run();
        controller = Robolectric.buildActivity(UniteActivity.class,
                new Intent(app, UniteActivity.class).putExtra("pageId", 1)).setup();
        activity = controller.get();
        idle(200);
        list = activity.findViewById(R.id.history_list);
    }

    private void visited(String title, String url, long date) {
        // Inserts straight through the DAO with a null id, which lets the back-dated visits carry
        // a chosen time.
        DatabaseManager.getInstance().getBookmarkDao().insert(new Bookmark(null, title, url, 1, date, date,
                false, null, 0, 0, 0, pid(), null, null, null));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BookmarkTestSupport.stop();
    }

    private List<String> groups() {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group's title is read from the BookmarkGroup the adapter holds.
            out.add(((BookmarkGroup) adapter.getGroup(i)).getTitle());
        }
        return out;
    }

    @Test
    public void groupsVisitsByDayAndOpensOne() {
        List<String> groups = groups();
        // Only the first two titles are checked; the third group holds the three-day-old visit.
        assertEquals(Arrays.asList("Today", "Yesterday"), groups.subList(0, 2));
        assertEquals(3, groups.size());
        // The today group is expanded, so list position 0 is its header and position 1 is the
        // visit below it.
        assertTrue(list.isGroupExpanded(0));
        View child = list.getChildAt(1);
        list.performItemClick(child, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserUtils.ACTION_OPEN_URL, open.getAction());
        assertEquals("https://t.example/", open.getDataString());
    }

    @Test
    public void searchListsMatchesAndOpensThem() {
        EditText field = (EditText) ((ViewGroup) activity.findViewById(R.id.search_bar)).getChildAt(0);
        field.requestFocus();
        field.setText("page");
        idle(0);
        RecyclerView results = activity.findViewById(R.id.history_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Both titles containing "page" are listed in this order, so row 1 is today's visit.
        assertEquals(Arrays.asList("Yesterday page", "Today page"), titles(results, R.id.history_item_title));
        row(results, 1).performClick();
        assertEquals("https://t.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteButtonRemovesTheVisit() {
        list.getChildAt(1).findViewById(R.id.history_item_delete).performClick();
        // Waits a second so the deletion and the list refresh are done before checking.
        idle(1000);
        assertEquals(Arrays.asList("Yesterday page", "Old news"), historyTitles());
        // The today group disappears once its only visit is removed, leaving two groups.
        assertEquals(2, groups().size());
    }

    @Test
    public void longPressAddsTheVisitToBookmarks() {
        // The long-click listener is called directly with the view at position 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        pickMenuItem(R.id.history_add_item);
        assertTrue(manager.hasUrl("https://t.example/", pid()));
        // Bookmarking the visit leaves the history count at three.
        assertEquals(3, manager.getHistory(pid()).size());
    }

    @Test
    public void clearAllDeletesEveryVisitAfterConfirming() {
        activity.findViewById(R.id.toolbar_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clearing only happens after the positive button of the confirm dialog is pressed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1000);
        assertTrue(manager.getHistory(pid()).isEmpty());
        // With no visits left, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_empty_view).getVisibility());
    }

    private List<String> historyTitles() {
        List<String> out = new ArrayList<>();
        // Titles from the manager's history query, in the order it returns them.
        for (Bookmark b : manager.getHistory(pid())) {
            out.add(b.getTitle());
        }
        return out;
    }
}
