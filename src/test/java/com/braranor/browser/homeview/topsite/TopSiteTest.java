/*
 * Exercises the home top-site grid, a ScrollLayout inside TopSiteView, and its three companion
 * screens against the website provider. setUp stores nine sites and waits until the grid shows ten
 * children, the nine sites plus an add tile, with a non-zero height, since page counts and drag
 * positions depend on layout. savedUrls reads the stored order back from the provider, and centerX
 * and centerY turn a child's bounds into drag points for HomeTestSupport.drag. The editor, the
 * hot-site page and the custom-site form each change the stored list, and the tests then wait for
 * the home grid to reload to the new count.
 */
package com.braranor.browser.homeview.topsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.ui.ScrollLayout;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.sumebrowser.core.impl.view.KWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The top-site grid on the home page, its editor and the two add screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopSiteTest {

    private HomeTestSupport support;
    private TopSiteView topSites;
    private ScrollLayout grid;

    @Before
    public void setUp() throws Exception {
        support = HomeTestSupport.start();
        for (int i = 0; i < 9; i++) {
            // Stores Site 0 to Site 8 in this order, each with its own URL.
            DataProvider.getInstance().getWebsiteProvider().addWebsite(HomeTestSupport.site("Site " + i, "https://site" + i + ".example/"));
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        topSites = new TopSiteView(activity);
        activity.setContentView(topSites);
        grid = topSites.findViewById(R.id.top_site_view);
        // Both conditions are needed: children exist before layout has run, but the page count and
        // the drags read sizes that are zero until then.
        HomeTestSupport.waitFor(() -> grid.getChildCount() == 10 && grid.getHeight() > 0);
    }

    @After
    public void tearDown() {
        topSites.destroy();
        support.stop();
    }

    /**
     * Returns the stored URLs in the provider's order for argument "0"; the editor test compares
     * this exact order.
     */
    private List<String> savedUrls() {
        List<String> urls = new ArrayList<>();
        for (Website site : DataProvider.getInstance().getWebsiteProvider().getAllWebsite("0")) {
            urls.add(site.getUrl());
        }
        return urls;
    }

    /**
     * getLeft and getTop are relative to the grid, so the result is in grid coordinates, which the
     * drags below take.
     */
    private static float centerX(View v) {
        return v.getLeft() + v.getWidth() / 2f;
    }

    private static float centerY(View v) {
        return v.getTop() + v.getHeight() / 2f;
    }

    @Test
    public void tapOpensSiteAndAddTileOpensHotSites() {
        // Child 2 is the third stored site.
        grid.getChildAt(2).performClick();
        Intent open = HomeTestSupport.nextStarted();
        assertEquals("com.braranor.browser.mini.intent.OPENURL", open.getAction());
        assertEquals("https://site2.example/", open.getDataString());

        // Child 9, after the nine sites, is the add tile; it starts the package name plus .add.web
        // action.
        grid.getChildAt(9).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".add.web", HomeTestSupport.nextStarted().getAction());
    }

    @Test
    public void swipingTurnsPagesAndLongPressOpensEditor() {
        LinearLayout dots = topSites.findViewById(R.id.ll_guide_points);
        // Ten tiles take two pages, with one dot per page and the first selected.
        assertEquals(2, grid.getPages());
        assertTrue(dots.getChildAt(0).isSelected());

        float y = centerY(grid.getChildAt(0));
        // A right-to-left drag across the grid at tile height turns to the next page.
        HomeTestSupport.drag(grid, 280, y, 40, y, 0);
        assertTrue(dots.getChildAt(1).isSelected());
        HomeTestSupport.drag(grid, 280, y, 40, y, 0);   // no page after the last
        assertTrue(dots.getChildAt(1).isSelected());
        HomeTestSupport.drag(grid, 40, y, 280, y, 0);
        assertTrue(dots.getChildAt(0).isSelected());

        View site = grid.getChildAt(1);
        // A drag that starts and ends on the same tile, with 1000 as its last argument instead of
        // the swipes' 0, acts as a long press here.
        HomeTestSupport.drag(grid, centerX(site), centerY(site), centerX(site), centerY(site), 1000);
        Intent edit = HomeTestSupport.nextStarted();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".add.edit", edit.getAction());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(edit, 0));
    }

    @Test
    public void editorReordersAndDeletesButKeepsFixedSites() throws Exception {
        // With one fixed site, site 0 has no delete button and cannot be displaced.
        DataProvider.getInstance().getWebsiteProvider().setFixedCount(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".add.edit");
        intent.setClassName(RuntimeEnvironment.getApplication(), TopSiteEditActivity.class.getName());
        // closed before the sites have loaded: they are kept
        Robolectric.buildActivity(TopSiteEditActivity.class, intent).create().get().finish();
        // All nine sites are still stored, so closing before the load does not save an empty list.
        assertEquals(9, savedUrls().size());
        TopSiteEditActivity editor = Robolectric.buildActivity(TopSiteEditActivity.class, intent).setup().get();
        ScrollLayout editGrid = editor.findViewById(R.id.top_site_view);
        // The editor grid has no add tile, so it shows exactly nine children.
        HomeTestSupport.waitFor(() -> editGrid.getChildCount() == 9 && editGrid.getHeight() > 0);
        HomeTestSupport.idleFor(1000);
        // Views are captured before any change, so later indexes name the original sites, not
        // current positions.
        List<View> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            items.add(editGrid.getChildAt(i));
        }
        assertEquals(View.GONE, items.get(0).findViewById(R.id.item_delete).getVisibility());

        // site 3 onto the place of site 1; onto the fixed site 0 it does not go
        View from = items.get(3);
        HomeTestSupport.drag(editGrid, centerX(from), centerY(from), centerX(items.get(1)), centerY(items.get(1)), 1000);
        // from is still site 3's view; the first drag gave 0,3,1,2,4,5,6,7,8, this one onto fixed
        // site 0 leaves that order, and deleting site 5 then gives the eight URLs checked below.
        HomeTestSupport.drag(editGrid, centerX(from), centerY(from), centerX(items.get(0)), centerY(items.get(0)), 1000);
        items.get(5).findViewById(R.id.item_delete).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.ll_guide_points).getVisibility());   // one page left
        // Done saves the edited order and finishes the editor.
        editor.findViewById(R.id.top_site_done).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("https://site0.example/", "https://site3.example/", "https://site1.example/",
                "https://site2.example/", "https://site4.example/", "https://site6.example/", "https://site7.example/",
                "https://site8.example/"), savedUrls());
        // After the save, the last bus event carries code 1028; the custom-site form posts 1029
        // instead.
        assertEquals(1028, support.events.get(support.events.size() - 1).getCode());
        // The home grid reloads to eight sites plus the add tile.
        HomeTestSupport.waitFor(() -> grid.getChildCount() == 9);   // the home grid reloads
    }

    @Test
    public void hotSitePageAddsThroughItsScriptBridge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".add.web");
        intent.setClassName(RuntimeEnvironment.getApplication(), TopSiteAddWebActivity.class.getName());
        TopSiteAddWebActivity page = Robolectric.buildActivity(TopSiteAddWebActivity.class, intent).setup().get();
        KWebView kWebView = page.findViewById(R.id.webview);
        WebView webView = (WebView) kWebView.getChildAt(0);
        HomeTestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The page URL is the provider's hot-site URL followed by &lang=, so that URL must already
        // carry a query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(DataProvider.getInstance().getHotSiteProvider().getHotSiteUrl() + "&lang="));

        // The page registers its bridge under the name topSiteWebAdd; the test calls it directly,
        // as page script would.
        TopSiteJsInterface bridge = (TopSiteJsInterface) shadowOf(webView).getJavascriptInterface("topSiteWebAdd");
        bridge.AddWebApplication("https://news.example/", "News", "");
        // One added site makes ten sites plus the add tile on the home grid.
        HomeTestSupport.waitFor(() -> savedUrls().contains("https://news.example/") && grid.getChildCount() == 11);

        bridge.addCustomSite();
        HomeTestSupport.idle();
        assertEquals(TopSiteAddCustomActivity.class.getName(), HomeTestSupport.nextStarted().getComponent().getClassName());
        // open sends the URL to the browser and finishes the hot-site page.
        bridge.open("https://open.example/");
        HomeTestSupport.idle();
        assertEquals("https://open.example/", HomeTestSupport.nextStarted().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void customSiteNeedsTitleAndNewUrl() throws Exception {
        TopSiteAddCustomActivity form = Robolectric.buildActivity(TopSiteAddCustomActivity.class).setup().get();
        EditText title = form.findViewById(R.id.et_title);
        EditText url = form.findViewById(R.id.et_url);
        TextView warning = form.findViewById(R.id.warning);
        View add = form.findViewById(R.id.ll_bottom);

        // Checks run in order: title first, then URL, then duplicate; the form stays open until
        // all pass.
        add.performClick();
        assertEquals(form.getString(R.string.title_is_request), warning.getText().toString());
        title.setText("Mine");
        add.performClick();
        assertEquals(form.getString(R.string.url_is_request), warning.getText().toString());
        url.setText("https://site4.example/");
        add.performClick();
        // site4's URL is already stored from setUp, so it is rejected as a duplicate.
        assertEquals(form.getString(R.string.url_duplicate), warning.getText().toString());
        assertFalse(form.isFinishing());

        url.setText("https://mine.example/");
        add.performClick();
        assertTrue(form.isFinishing());
        BusEvent added = support.events.get(support.events.size() - 1);
        assertEquals(1029, added.getCode());
        // The new site appears in storage and on the home grid as an eleventh child.
        HomeTestSupport.waitFor(() -> savedUrls().contains("https://mine.example/") && grid.getChildCount() == 11);
    }
}
