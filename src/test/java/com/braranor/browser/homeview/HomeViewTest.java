/*
 * Tests HomeView inside a plain AppCompatActivity, with HomeTestSupport resetting singletons and
 * recording bus events. Clicks and drags are judged by the event codes they post, which accumulate
 * in order over a test.
 */
package com.braranor.browser.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.braranor.browser.homeview.home.AdBlockItemView;
import com.braranor.sumebrowser.core.BrowserCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The home page: search box, ad-block card and the pull gestures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeViewTest {

    private HomeTestSupport support;
    private HomeView home;

    @Before
    public void setUp() {
        support = HomeTestSupport.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The view is attached before idling so its layout and posted set-up run.
        home = new HomeView(activity);
        activity.setContentView(home);
        HomeTestSupport.idle();
    }

    @After
    public void tearDown() {
        // The view is released before support.stop closes the databases.
        home.release();
        support.stop();
    }

    @Test
    public void searchBoxOpensSearchInputAndAdBlockCardShowsCountAndOpensSettings() {
        home.findViewById(R.id.home_search_box_container).performClick();
        // The search-box click posts 1027 and nothing else.
        assertEquals(Collections.singletonList(1027), support.codes());

        BrowserCore.getInstance().getWebSettings().setAdBlockCount(42);
        // The card shows the new count once refreshAdBlock reads it.
        home.refreshAdBlock();
        AdBlockItemView count = home.findViewById(R.id.adblock_item_count);
        assertEquals("42", ((TextView) count.findViewById(R.id.home_adblock_data)).getText().toString());
        count.performClick();
        // Clicking the count card adds 1539 after the earlier 1027.
        assertEquals(Arrays.asList(1027, 1539), support.codes());
    }

    @Test
    public void pullsFarEnoughOpenSearchOrBookmarks() {
        View refresh = home.findViewById(R.id.homeRefreshLayout);
        HomeTestSupport.drag(refresh, 160, 100, 160, 150, 0);   // under 40% of the header
        HomeTestSupport.drag(refresh, 160, 300, 160, 240, 0);   // under 50% of the footer
        // The short pulls, 50 px down and 60 px up, post nothing.
        assertTrue(support.codes().isEmpty());

        // A 200 px pull down posts 1027, the same code as the search-box click. A 200 px pull up
        // then adds 1031, and the feed news stays hidden.
        HomeTestSupport.drag(refresh, 160, 100, 160, 300, 0);
        assertEquals(Collections.singletonList(1027), support.codes());
        HomeTestSupport.drag(refresh, 160, 400, 160, 200, 0);
        assertEquals(Arrays.asList(1027, 1031), support.codes());
        assertFalse(home.isFeedNewsShowing());
    }
}
