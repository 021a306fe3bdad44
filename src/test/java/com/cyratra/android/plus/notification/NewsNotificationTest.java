package com.cyratra.android.plus.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyratra.android.plus.SdkPlusFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        long t0 = System.currentTimeMillis();
        fx.startLikeBrowser(null);
        System.out.println("STARTED " + (System.currentTimeMillis() - t0));
        SdkPlusFixture.waitFor(() -> shadowOf(system).getNotification(64879717) != null);
        System.out.println("RENDERED " + (System.currentTimeMillis() - t0));
        Notification n = shadowOf(system).getNotification(64879717);
        assertEquals("Taboola Content", n.getChannelId());
        String title = n.extras.getString(Notification.EXTRA_TITLE);
        System.out.println("TITLE " + title + " time " + System.currentTimeMillis() + " " + android.os.SystemClock.uptimeMillis());
        View expanded = n.bigContentView.apply(context, new FrameLayout(context));
        assertEquals(title, ((TextView) expanded.findViewById(com.cyratra.android.plus.R.id.title)).getText().toString());
        assertEquals("News", ((TextView) expanded.findViewById(com.cyratra.android.plus.R.id.application_name)).getText().toString());
    }
}
