/*
 * Checks a rendered news notification against the fixture's content. It looks at the posted
 * notification's channel, and checks that the expanded view inflated from bigContentView shows the
 * same title as the extras and the applicationName from the config. A second test gives every item
 * a thumbnail the server answers with 404 and expects those items to be dropped until nothing is
 * shown or stored.
 */
package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cyratra.android.plus.SdkPlusFixture.shownTitle;
import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A news notification rendered from fetched items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsNotificationTest {
    private SdkPlusFixture fx;
    private Context context;
    private NotificationManager system;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
        context = RuntimeEnvironment.getApplication();
        system = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void rendersFetchedItem() {
        fx.startLikeBrowser(null);
        waitFor(() -> shadowOf(system).getNotification(64879717) != null);
        Notification n = shadowOf(system).getNotification(64879717);
        assertEquals("Taboola Content", n.getChannelId());
        String title = n.extras.getString(Notification.EXTRA_TITLE);
        // Applying the RemoteViews inflates the expanded layout into a real view tree, so its
        // TextViews can be read.
        View expanded = n.bigContentView.apply(context, new FrameLayout(context));
        assertEquals(title, ((TextView) expanded.findViewById(com.cyratra.android.plus.R.id.title)).getText().toString());
        // "News" comes from notificationsConfig.applicationName in the fixture config.
        assertEquals("News", ((TextView) expanded.findViewById(com.cyratra.android.plus.R.id.application_name)).getText().toString());
    }

    @Test
    public void itemWhoseImageFailsIsDropped() throws Exception {
        // The thumbnail is a JSON array serialized to a string, pointing at a path the server
        // answers with 404.
        String missing = new JSONArray().put(new JSONObject().put("url", fx.base + "missing.jpg")).toString();
        fx.content.put("General", new JSONArray().put(SdkPlusFixture.item("g1", "Local team wins").put("thumbnail", missing)));
        fx.content.put("Breaking", new JSONArray().put(SdkPlusFixture.item("b1", "Bridge reopens").put("thumbnail", missing)));
        fx.startLikeBrowser(null);
        waitFor(() -> fx.count("/missing.jpg") > 0);
        // each failed item is removed in turn; with none left the notification goes away
        waitFor(() -> fx.count("/missing.jpg") >= 2 && shownTitle() == null);
        // The stored content must be empty as well, not only the shown notification gone.
        assertTrue(new NotificationPreferences(context).getContent().isEmpty());
    }
}
