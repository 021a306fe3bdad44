package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.BookmarkDao;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelHelper;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelObserverAdapter;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabsTest {

    private AppCompatActivity activity;
    private TabModelSelector selector;

    @Before
    public void setUp() {
        CoreTestSupport.startEngine();
        activity = CoreTestSupport.activity();
        selector = CoreTestSupport.tabModel(activity);
    }

    @After
    public void tearDown() {
        CoreTestSupport.stopEngine();
    }

    @Test
    public void tabsOpenNavigateCloseAndComeBack() {
        final List<String> events = new ArrayList<>();
        selector.getModel(false).addObserver(new TabModelObserverAdapter() {
            @Override
            public void onTabCreated(Tab tab, TabModel.TabLaunchType launchType) {
                events.add("created " + launchType);
            }

            @Override
            public void onTabClosed(Tab tab) {
                events.add("closed");
            }
        });
        Tab first = selector.getModel(false).openNewTab();
        assertTrue(first.isNewTabPage());
        assertSame(first, selector.getCurrentTab());

        first.loadUrl("https://example.com/a");
        first.loadUrl("https://example.com/b");
        assertEquals("https://example.com/b", first.getUrl());
        assertEquals("https://example.com/b",
                shadowOf(CoreTestSupport.webViewOf(first)).getLastLoadedUrl());
        first.goBack();
        assertEquals("https://example.com/a", first.getUrl());
        first.goBack();
        assertTrue(first.isNewTabPage());
        assertFalse(first.canGoBack());
        first.goForward();
        first.goForward();
        assertEquals("https://example.com/b", first.getUrl());
        assertFalse(first.canGoForward());

        Tab second = selector.openNewTab("https://example.org/", TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, first, false);
        assertSame(second, selector.getCurrentTab());
        assertEquals(2, selector.getCurrentModel().getCount());
        assertTrue(second.shouldCloseOnBack());
        assertTrue(selector.closeTab(second));
        assertTrue(second.isClosing());
        assertSame(first, selector.getCurrentTab());
        assertEquals("[created FROM_MENU_OR_OVERVIEW, created FROM_LONGPRESS_FOREGROUND, closed]", events.toString());

        selector.saveState();
        BrowserCore.getInstance().destroyTabModel();
        TabModelSelector restored = CoreTestSupport.tabModel(CoreTestSupport.activity());
        assertNull(restored.getCurrentTab());
        restored.restoreState();
        assertEquals(1, restored.getRestorableCount());
        Tab back = restored.getCurrentTab();
        assertEquals(first.getId(), back.getId());
        assertEquals("https://example.com/b", back.getUrl());
        back.goBack();
        assertEquals("https://example.com/a", back.getUrl());
        back.goBack();
        assertTrue(back.isNewTabPage());
    }

    @Test
    public void selectionFollowsClosingAndBackgroundTabsStayBehind() {
        TabModel model = selector.getModel(false);
        Tab a = model.createTab("https://a.example/", TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        Tab c = model.createTab("https://c.example/", TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        Tab b = selector.openNewTab("https://b.example/", TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, a, false);
        assertSame(c, selector.getCurrentTab());
        assertEquals(1, model.indexOf(b));
        assertFalse(b.shouldCloseOnBack());

        TabModelHelper.selectTab(model, 1);
        assertSame(b, selector.getCurrentTab());
        selector.closeTab(b);
        assertSame(c, selector.getCurrentTab());
        selector.closeTab(c);
        assertSame(a, selector.getCurrentTab());

        // going back, then opening a page, drops the pages ahead
        a.loadUrl("https://a.example/2");
        a.goBack();
        assertTrue(a.canGoForward());
        a.loadUrl("https://a.example/3");
        assertFalse(a.canGoForward());

        Tab secret = selector.createNewTab(true);
        assertTrue(selector.isIncognitoSelected());
        assertSame(secret, selector.getCurrentTab());
        assertTrue(secret.isIncognito());
        selector.selectModel(false);
        assertSame(a, selector.getCurrentTab());
        selector.closeAllTabs();
        assertNull(selector.getCurrentTab());
        assertEquals(1, selector.getModel(true).getCount());
    }

    private static Bookmark history(String url, int visits, long age, String space) {
        long date = System.currentTimeMillis() - age;
        return new Bookmark(null, url, url, visits, date, date, false, null, 0, 0, 0, space, null, null, null);
    }

    @Test
    public void historyQueriesKeepToWindowSpaceAndOrder() {
        BookmarkDao dao = DatabaseManager.getInstance().getBookmarkDao();
        long day = 24 * 3600 * 1000L;
        dao.insert(history("https://a.example/", 5, day, "0"));
        dao.insert(history("https://old.example/", 9, 40 * day, "0"));
        dao.insert(history("https://other.example/", 8, day, "1"));
        dao.insert(history("https://e.example/", 7, 2 * day, "0"));
        Bookmark saved = history("https://saved.example/", 99, 0, "0");
        saved.setBookmark(true);
        dao.insert(saved);

        DatabaseManager db = DatabaseManager.getInstance();
        List<String> top = new ArrayList<>();
        for (Bookmark b : db.queryTopBookmarks(10, 30 * day, "0")) {
            top.add(b.getUrl());
        }
        assertEquals("[https://e.example/, https://a.example/]", top.toString());
        assertEquals(1, db.queryTopBookmarks(1, 30 * day, "0").size());

        List<Bookmark> found = db.searchBookmarks("https://a.example/", "https://a.example/", 30 * day, "0");
        assertEquals(1, found.size());
        assertTrue(db.searchBookmarks("https://old.example/", "https://old.example/", 30 * day, "0").isEmpty());
        db.deleteBookmark(found.get(0));
        assertEquals(4, dao.count());
    }
}
