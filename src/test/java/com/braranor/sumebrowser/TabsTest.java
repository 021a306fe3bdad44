/*
 * Checks the tab model end to end: opening, navigating, closing, selecting, incognito tabs, and
 * saving and restoring tabs. Each test starts the engine and takes the selector for a built
 * activity. The first test records the normal model's created and closed events through an
 * observer, saves state, destroys the tab model and restores it into a selector for a new
 * activity. It then builds a navigation snapshot by hand, a Bundle of index, size and item entries
 * written to a Parcel, to check how Tab.restore treats entries that no longer load.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabState;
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

import java.nio.ByteBuffer;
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
        // Only the normal, non-incognito model is observed, so its events are the only ones in the
        // list.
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
        // openNewTab opens the new-tab page and selects it, and its launch type shows up as
        // FROM_MENU_OR_OVERVIEW in the events.
        Tab first = selector.getModel(false).openNewTab();
        assertTrue(first.isNewTabPage());
        assertSame(first, selector.getCurrentTab());

        first.loadUrl("https://example.com/a");
        first.loadUrl("https://example.com/b");
        assertEquals("https://example.com/b", first.getUrl());
        // The AWebView itself must have been asked to load the latest URL.
        assertEquals("https://example.com/b",
                shadowOf(CoreTestSupport.webViewOf(first)).getLastLoadedUrl());
        first.goBack();
        assertEquals("https://example.com/a", first.getUrl());
        // Two steps back from b reach the new-tab page, where this tab's history starts.
        first.goBack();
        assertTrue(first.isNewTabPage());
        assertFalse(first.canGoBack());
        first.goForward();
        first.goForward();
        assertEquals("https://example.com/b", first.getUrl());
        assertFalse(first.canGoForward());

        // A foreground long-press tab opened from first is selected at once and closes on back.
        Tab second = selector.createTab("https://example.org/", TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, first, false);
        assertSame(second, selector.getCurrentTab());
        assertEquals(2, selector.getCurrentModel().getCount());
        assertTrue(second.shouldCloseOnBack());
        // closeTab reports success and leaves the tab flagged as closing, and selection returns to
        // first.
        assertTrue(selector.closeTab(second));
        assertTrue(second.isClosing());
        assertSame(first, selector.getCurrentTab());
        assertEquals("[created FROM_MENU_OR_OVERVIEW, created FROM_LONGPRESS_FOREGROUND, closed]", events.toString());

        // State is saved before the tab model is destroyed, so the new selector has something to
        // restore.
        selector.saveState();
        BrowserCore.getInstance().destroyTabModel();
        TabModelSelector restored = CoreTestSupport.tabModel(CoreTestSupport.activity());
        // A new selector has no current tab until restoreState runs.
        assertNull(restored.getCurrentTab());
        restored.restoreState();
        assertEquals(1, restored.getRestorableCount());
        Tab back = restored.getCurrentTab();
        // The restored tab keeps its id and its full back history.
        assertEquals(first.getId(), back.getId());
        assertEquals("https://example.com/b", back.getUrl());
        back.goBack();
        assertEquals("https://example.com/a", back.getUrl());
        back.goBack();
        assertTrue(back.isNewTabPage());

        // a saved tab whose later entries no longer restore shows the last one that does
        Bundle item0 = new Bundle();
        item0.putString("url", "https://example.com/a");
        Bundle item1 = new Bundle();
        // item1 has an empty URL and index 2 points at an entry with no bundle at all, so item0 is
        // the last entry that restores.
        item1.putString("url", "");
        Bundle nav = new Bundle();
        nav.putInt("index", 2);
        nav.putInt("size", 3);
        nav.putBundle("item0", item0);
        nav.putBundle("item1", item1);
        Parcel parcel = Parcel.obtain();
        // The bundle is flattened into bytes, the form the snapshot wraps.
        nav.writeToParcel(parcel, 0);
        TabState saved = new TabState();
        saved.navigationState = new TabState.Snapshot(ByteBuffer.wrap(parcel.marshall()));
        parcel.recycle();
        assertEquals("https://example.com/a", Tab.restore(back.getId() + 1, activity, false, 1, saved).getUrl());
    }

    @Test
    public void selectionFollowsClosingAndBackgroundTabsStayBehind() {
        TabModel model = selector.getModel(false);
        Tab a = model.createTab("https://a.example/", TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        Tab c = model.createTab("https://c.example/", TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
        // b is a background long-press tab from a: it goes in right after a at index 1, ahead of
        // c, and c stays selected.
        Tab b = selector.createTab("https://b.example/", TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, a, false);
        assertSame(c, selector.getCurrentTab());
        assertEquals(1, model.indexOf(b));
        // Background tabs do not close on back.
        assertFalse(b.shouldCloseOnBack());

        TabModelHelper.selectTab(model, 1);
        assertSame(b, selector.getCurrentTab());
        // Closing b is expected to select c, and closing c then selects a.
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

        // Creating an incognito tab switches the selector to the incognito model.
        Tab secret = selector.createNewTab(true);
        assertTrue(selector.isIncognitoSelected());
        assertSame(secret, selector.getCurrentTab());
        assertTrue(secret.isIncognito());
        selector.selectModel(false);
        assertSame(a, selector.getCurrentTab());
        // closeAllTabs leaves the selected normal model with no current tab, while the incognito
        // model keeps its one tab.
        selector.closeAllTabs();
        assertNull(selector.getCurrentTab());
        assertEquals(1, selector.getModel(true).getCount());
    }
}
