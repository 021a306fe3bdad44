/*
 * Drives the search input overlay through the app bus and checks its lists and the URLs it loads.
 * suggestsSearchesAndRemembers points the current engine's suggestion URI at the server
 * MiniTestSupport.server() returns and records one visit. It then types a query, taps a
 * suggestion, and reopens the overlay to find that query in the history list and the visit in the
 * second list. It ends with the empty-query paths of the keyboard action and the rc button.
 * switchesTheSearchEngine picks a different engine from the popup and checks that a query with a
 * space and an ampersand reaches the tab percent-encoded.
 */
package com.braranor.browser.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.sumebrowser.core.impl.upload.BrowsingRecordTask;
import com.mini.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The search input overlay, opened as the home page's search box opens it (bus event 1027). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiniTestSupport.App.class)
public class SearchInputTest {
    private final MiniTestSupport s = new MiniTestSupport();

    @After
    public void tearDown() {
        s.end();
    }

    /**
     * Posts bus event 1027 and idles so subscribers run, then asserts r_ is shown and returns r4
     * as an EditText. Each later reopen calls this again and takes the returned box rather than
     * keeping the earlier reference.
     */
    private EditText open() {
        AppBus.getInstance().post(new BusEvent(1027));
        HomeTestSupport.idle();
        assertTrue(s.view(R.id.r_).isShown());
        return s.view(R.id.r4);
    }

    /**
     * A RecyclerView without an adapter counts as 0, so waitFor can poll a list before its adapter
     * is set without a NullPointerException. The cast is unchecked, so any other view type throws
     * ClassCastException.
     */
    private static int count(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void suggestsSearchesAndRemembers() throws Exception {
        s.start();
        ISearchEngineProvider engines = DataProvider.getInstance().getSearchEngineProvider();
        SearchEngine engine = engines.getCurrentEngine();
        // The template keeps the {searchTerms} and {country} placeholders for the app to fill. The
        // base URL is the test server's, so the suggestion request lands there and is recorded
        // under the path checked below.
        engine.setSuggest_uri(MiniTestSupport.server().getBaseUrl() + "suggest?q={searchTerms}&c={country}");
        // Two results, so the list below is awaited until it holds exactly 2 items.
        MiniTestSupport.serve("suggest", "{\"results\":[\"kitten food\",\"kitten toys\"]}");
        // a visited page for "most visited"
        new BrowsingRecordTask(s.browser, "Cats", "https://cats.example/", DataProvider.getInstance()
                .getPrivacySpaceProvider().getCurrentPrivacySpaceId()).run();

        EditText box = open();
        box.setText("kitten");
        final RecyclerView suggestions = s.view(R.id.q0);
        // Suggestions arrive asynchronously, so this polls instead of asserting right after
        // setText.
        HomeTestSupport.waitFor(() -> count(suggestions) == 2);
        assertTrue(MiniTestSupport.server().getRequestedPaths().contains("suggest"));
        // Position 0 must be laid out for findViewHolderForAdapterPosition to return non-null; it
        // holds the first result.
        RecyclerView.ViewHolder first = suggestions.findViewHolderForAdapterPosition(0);
        assertEquals("kitten food", ((TextView) first.itemView.findViewById(R.id.jn)).getText().toString());

        // a tapped suggestion is searched in the current tab and kept in the history
        s.click(first.itemView);
        s.deliver();
        // Compared with the provider's own getSearchUrl for the same engine and term, so the test
        // does not hard-code the engine's URL format.
        assertEquals(engines.getSearchUrl(engine.getSearch_engine_name(), "kitten food"), s.tab().getUrl());
        // Gives 500 ms of main-looper time before checking that the overlay is hidden.
        HomeTestSupport.idleFor(500);
        assertFalse(s.view(R.id.r_).isShown());

        // opened again empty: history and most visited show
        box = open();
        // The tapped suggestion must not remain in the box after reopening.
        assertEquals("", box.getText().toString());
        final RecyclerView history = s.view(R.id.pz);
        // Both lists load asynchronously. History should hold only the query searched above, and
        // n8 only the visit recorded at the start.
        HomeTestSupport.waitFor(() -> count(history) == 1 && count(s.view(R.id.n8)) == 1);
        assertEquals("kitten food", ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jn)).getText().toString());
        RecyclerView visited = s.view(R.id.n8);
        assertEquals("Cats", ((TextView) visited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jn)).getText().toString());

        // an empty query: the button closes, the keyboard's search asks for text
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeTestSupport.idle();
        // With an empty box, the keyboard's search action only shows the please_input_something
        // toast. The overlay is then opened again, so the rc click acts on a freshly opened
        // overlay.
        assertEquals(s.browser.getString(com.braranor.commontools.R.string.please_input_something), ShadowToast.getTextOfLatestToast());
        box = open();
        // With an empty box, rc closes the overlay instead of searching.
        s.click(s.view(R.id.rc));
        HomeTestSupport.idleFor(500);
        assertFalse(s.view(R.id.r_).isShown());
    }

    @Test
    public void switchesTheSearchEngine() {
        s.start();
        ISearchEngineProvider engines = DataProvider.getInstance().getSearchEngineProvider();
        String before = engines.getCurrentEngine().getSearch_engine_name();
        open();
        // r6 opens the engine list in a popup in its own window, outside the activity's view tree,
        // so the list is found through the WindowManager shadow below.
        s.click(s.view(R.id.r6));
        RecyclerView list = null;
        WindowManager wm = (WindowManager) s.browser.getSystemService(Context.WINDOW_SERVICE);
        // Scans every window Robolectric has added; if several contain py, the last one wins.
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (window.findViewById(R.id.py) != null) list = window.findViewById(R.id.py);
        }
        assertNotNull("engine popup shown", list);
        // One row per engine the provider knows.
        assertEquals(engines.getAllSearchEngine().size(), count(list));
        // Takes index 1 when the first engine is current, else 0, so chosen differs from before.
        // This needs at least two engines with distinct names.
        int other = engines.getAllSearchEngine().get(0).getSearch_engine_name().equals(before) ? 1 : 0;
        String chosen = engines.getAllSearchEngine().get(other).getSearch_engine_name();
        s.click(list.findViewHolderForAdapterPosition(other).itemView);
        // The selection takes effect immediately, without idling.
        assertEquals(chosen, engines.getCurrentEngine().getSearch_engine_name());

        ((EditText) s.view(R.id.r4)).setText("fish & chips");
        s.click(s.view(R.id.rc));
        s.deliver();
        assertEquals(engines.getSearchUrl(chosen, "fish & chips"), s.tab().getUrl());
        // Spells out the expected encoding: space as %20 rather than +, and & as %26 so it cannot
        // split the query parameter. The URL doubles as the failure message.
        assertTrue(s.tab().getUrl(), s.tab().getUrl().contains("=fish%20%26%20chips"));
    }
}
