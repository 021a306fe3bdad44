/*
 * Drives the notification's PendingIntents by request code through the fixture's action helper.
 * Each test then checks the effect on the posted title, the started activity or the stored
 * engagement counts. Clicks take two steps, as in the app: the broadcast starts an activity with
 * the click intent, and the test hands that intent to handleClick along with a listener that
 * records the URLs it is asked to open.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.plus.SdkPlusFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.cyratra.android.plus.SdkPlusFixture.action;
import static com.cyratra.android.plus.SdkPlusFixture.shownTitle;
import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification's actions: next/previous, item click, swipe-away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationActionsTest {
    private SdkPlusFixture fx;
    private Application context;
    private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    private final TaboolaOnClickListener browser = new TaboolaOnClickListener() {
        @Override
        public boolean onItemClick(String publisher, String placementName, String url, boolean isAd) {
            opened.add(url);
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    private String startAndRender() {
        fx.startLikeBrowser(browser);
        waitFor(() -> shownTitle() != null);
        return shownTitle();
    }

    @Test
    public void nextAndPreviousPageThroughTheItems() throws Exception {
        String first = startAndRender();
        // The action under 3200 must change the title; the new title must be one of the two
        // checked below, and never the first.
        action(3200).send();
        waitFor(() -> !first.equals(shownTitle()));
        String second = shownTitle();
        assertTrue(second.equals("Local team wins") || second.equals("Bridge reopens"));
        // The action under 2200 brings back the first title.
        action(2200).send();
        waitFor(() -> first.equals(shownTitle()));
    }

    @Test
    public void clickOpensTheItemUrlThroughTheBrowser() throws Exception {
        String first = startAndRender();
        // The broadcast does not open the URL itself; it starts an activity carrying the click
        // action, addressed to the app's own package, as checked next.
        action(5000).send();
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent click = shadowOf(context).getNextStartedActivity();
        assertEquals(TBNotificationManager.NOTIFICATION_CLICK_INTENT_ACTION, click.getAction());
        assertEquals(context.getPackageName(), click.getPackage());

        // BrowserActivity hands the intent on as TaboolaNotification.handleClick does
        TBNotificationManager.handleClick(click, context, new HashMap<String, String>(), browser);
        // The listener gets the clicked item's URL exactly once: b1 when the first title starts
        // with Bridge, g1 otherwise.
        assertEquals(Collections.singletonList("https://news.test/" + (first.startsWith("Bridge") ? "b1" : "g1")), opened);
        // the clicked item leaves the notification
        waitFor(() -> !first.equals(shownTitle()));
    }

    @Test
    public void clickAfterPagingInTheMultipleThumbnailsLayoutRendersTheRest() throws Exception {
        // Batch size 2 with the multiple-thumbnails layout, over the three fixture items.
        fx.notifications().put("itemsBatchSize", 2)
                .put("layoutConfig", new JSONObject().put("preferredExpandedLayout", "layout_expanded_multiple_thumbnails"));
        TBNotificationManager manager = fx.startLikeBrowser(browser).getNotificationManager();
        waitFor(() -> shownTitle() != null);
        String first = shownTitle();
        // the multiple thumbnails layout shows no next button, so page to the second item directly
        manager.renderNextPage(true);
        waitFor(() -> !first.equals(shownTitle()));
        String second = shownTitle();
        // the clicked second of three items leaves; the re-render from its index shows the third
        action(5000).send();
        waitFor(() -> !second.equals(shownTitle()));
        assertNotNull(shownTitle());
    }

    @Test
    public void clickOnNonClickableUrlIsIgnored() throws Exception {
        // Every fixture item URL contains news.test/, so every item matches the marker and the
        // listener must never be called.
        fx.notifications().put("nonClickableUrlMarker", "news.test/");
        startAndRender();
        action(5000).send();
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        // A null extra map is passed here, where the click test passes an empty one.
        TBNotificationManager.handleClick(shadowOf(context).getNextStartedActivity(), context, null, browser);
        assertTrue(opened.isEmpty());
    }

    @Test
    public void swipeAwayIsCountedAndDemotesTheGroup() throws Exception {
        // The Normal group demotes to Quiet after 2 dismissals.
        fx.notifications().put("smartNotificationFrequency", new JSONObject().put("engagementGroups", new JSONArray()
                .put(new JSONObject("{'groupName':'Normal','dismissedNotificationLimit':2,'downgradeTo':'Quiet'}"))));
        TBNotificationManager manager = fx.startLikeBrowser(browser).getNotificationManager();
        waitFor(() -> shownTitle() != null);
        NotificationPreferences prefs = manager.getLocalStore();
        // Set to 3, so the reset to 0 after a dismissal is visible.
        prefs.setEngagedNotificationsCount(3);

        action(4000).send();
        waitFor(() -> prefs.getDismissedNotificationsCount() == 1);
        assertEquals(0, prefs.getEngagedNotificationsCount());
        action(4000).send();
        waitFor(() -> prefs.getDismissedNotificationsCount() == 2);

        // Two dismissals reach the limit, yet the group changes only once the manager is
        // re-enabled, as the next lines show.
        assertEquals("Normal", prefs.getCurrentEngagedGroupType());
        manager.disable();
        manager.enable();
        assertEquals("Quiet", prefs.getCurrentEngagedGroupType());
    }
}
