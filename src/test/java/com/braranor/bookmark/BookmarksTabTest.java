package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.idle;
import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static com.braranor.bookmark.BookmarkTestSupport.row;
import static com.braranor.bookmark.BookmarkTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.braranor.bookmark.data.BookmarkManager;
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

import java.util.Arrays;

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
        workId = manager.getBookmarksByType(1, pid()).get(0).getId();
        manager.addBookmarkWithIcon("Docs", "https://docs.example/", null, workId, pid());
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
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));
        row(list, 0).performClick();
        idle(0);
        assertEquals(Arrays.asList("Docs"), titles(list, R.id.bookmark_item_title));
        activity.onBackPressed();
        idle(0);
        assertEquals(Arrays.asList("Work", "Example"), titles(list, R.id.bookmark_item_title));

        row(list, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserUtils.ACTION_OPEN_URL, open.getAction());
        assertEquals("https://example.com/", open.getDataString());
    }
}
