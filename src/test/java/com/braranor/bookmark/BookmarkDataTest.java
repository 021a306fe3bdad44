/*
 * Checks the bookmark manager calls used by the browser's add-bookmark popup, on fresh singletons
 * and databases for each test. One test adds two bookmarks with an icon to the root folder and
 * asserts that lookup by URL only sees them in the current privacy space, that an entry with an
 * empty title is not reported, and that the stored icon bytes come back unchanged.
 */
package com.braranor.bookmark;

import static com.braranor.bookmark.BookmarkTestSupport.pid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.braranor.bookmark.data.BookmarkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bookmark data calls the browser screens make (add-bookmark popup). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkDataTest {
    private Application app;
    private BookmarkManager manager;

    @Before
    public void setUp() {
        app = BookmarkTestSupport.start();
        // Taken after start() has reset the singletons, so this manager is bound to this test's
        // databases.
        manager = BookmarkManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Closes the databases opened in setUp so the next test starts on new ones.
        BookmarkTestSupport.stop();
    }

    @Test
    public void addBookmarkWithIconIsFoundByHasUrlInItsPrivacySpaceOnly() {
        assertFalse(manager.hasUrl("https://a.example/", pid()));
        byte[] icon = {1, 2, 3};
        manager.addBookmarkWithIcon("A", "https://a.example/", icon, 0, pid());
        manager.addBookmarkWithIcon("", "https://b.example/", icon, 0, pid());
        assertTrue(manager.hasUrl("https://a.example/", pid()));
        // The same URL looked up under another privacy space id must not be found.
        assertFalse(manager.hasUrl("https://a.example/", "other-space"));
        // The entry added with an empty title is asserted not to count as saved.
        assertFalse(manager.hasUrl("https://b.example/", pid()));
        // Reads the icon back from the first entry of folder 0 and compares it byte by byte.
        assertArrayEquals(icon, manager.getFolderBookmarks(0, pid()).get(0).getFavicon());
    }
}
