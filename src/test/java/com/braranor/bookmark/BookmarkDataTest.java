package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.idle;
import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.impl.upload.BrowsingRecordTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The bookmark data calls the browser screens make (add-bookmark popup, page visits). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkDataTest {
    private Application app;
    private BookmarkManager manager;

    @Before
    public void setUp() {
        app = BookmarkTestSupport.start();
        manager = BookmarkManager.getInstance(app);
    }

    @After
    public void tearDown() {
        BookmarkTestSupport.stop();
    }

    @Test
    public void addBookmarkWithIconIsFoundByHasUrlInItsPrivacySpaceOnly() {
        assertFalse(manager.hasUrl("https://a.example/", pid()));
        byte[] icon = {1, 2, 3};
        manager.addBookmarkWithIcon("A", "https://a.example/", icon, 0, pid());
        manager.addBookmarkWithIcon("", "https://b.example/", icon, 0, pid());
        assertTrue(manager.hasUrl("https://a.example/", pid()));
        assertFalse(manager.hasUrl("https://a.example/", "other-space"));
        assertFalse(manager.hasUrl("https://b.example/", pid()));
        assertArrayEquals(icon, manager.getFolderBookmarks(0, pid()).get(0).getFavicon());
    }

    @Test
    public void pageVisitsBecomeHistoryRowsThatAreNotBookmarks() {
        new BrowsingRecordTask(app, "A", "https://a.example/", pid()).run();
        idle(1000);
        new BrowsingRecordTask(app, "B", "https://b.example/", pid()).run();
        idle(1000);
        new BrowsingRecordTask(app, "A again", "https://a.example/", pid()).run();
        List<Bookmark> history = manager.getHistory(pid());
        assertEquals(2, history.size());
        assertEquals("A again", history.get(0).getTitle());
        assertEquals(2, history.get(0).getVisits());
        assertFalse(manager.hasUrl("https://a.example/", pid()));
        assertEquals(1, manager.searchBookmarks("again", pid(), false).size());
        assertTrue(manager.searchBookmarks("again", pid(), true).isEmpty());
    }

    @Test
    public void deletingAFolderRemovesEverythingBelowIt() {
        manager.addBookmark("Outer", 0, pid());
        long outer = manager.getBookmarksByType(1, pid()).get(0).getId();
        manager.addBookmark("Inner", outer, pid());
        long inner = manager.getFolderBookmarks(outer, pid()).get(0).getId();
        manager.addBookmarkWithIcon("Deep", "https://deep.example/", null, inner, pid());
        manager.addBookmarkWithIcon("Kept", "https://kept.example/", null, 0, pid());
        manager.deleteFolder(outer, pid());
        assertTrue(manager.getBookmarksByType(1, pid()).isEmpty());
        assertFalse(manager.hasUrl("https://deep.example/", pid()));
        assertTrue(manager.hasUrl("https://kept.example/", pid()));
    }
}
