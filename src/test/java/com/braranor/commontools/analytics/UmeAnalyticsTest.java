/*
 * Checks, under Robolectric, that analytics events and logger output reach the Android log, where
 * ShadowLog captures them so each test can read back what was printed. Each test starts from an
 * empty log. events() turns the lines logged under the Firebase analytics tag into plain strings,
 * and common() rebuilds the cid, country and device prefix that each event is expected to start
 * with.
 */
package com.braranor.commontools.analytics;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.braranor.commontools.identity.Identity;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.PhoneInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UmeAnalyticsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the captured log before each test keeps one test's events out of the next
        // test's counts.
        ShadowLog.clear();
    }

    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            out.add(item.msg);
        }
        return out;
    }

    private String common() {
        Identity id = Identity.getInstance(app);
        // This is built from the same singletons the code under test reads, so the expected text
        // follows whatever cid and country the test device reports rather than fixed values.
        return "cid=" + id.getCid() + ", country=" + PhoneInfo.getInstance(app).getCountry(app)
                + ", device=" + Build.MODEL;
    }

    @Test
    public void eventReachesFirebaseWithCallerAndCommonParams() {
        Bundle params = new Bundle();
        params.putString("engine", "bing");
        UmeAnalytics.logEvent(app, UmeAnalytics.SEARCH_CLICK, params, true);

        String mid = Identity.getInstance(app).getMid();
        // The mid is checked only for its length here, because its value comes from device data.
        assertEquals(16, mid.length());
        assertEquals(1, events().size());
        // The expected line is the event name followed by the bundle contents: the common keys,
        // then the caller's engine, then language and mid. The whole-string match therefore also
        // pins this key order.
        assertEquals("search_click {" + common() + ", engine=bing, language=" + Locale.getDefault()
                + ", mid=" + mid + "}", events().get(0));
    }

    @Test
    public void privacyEventsAndCommonKeysFollowTheRules() {
        Bundle params = new Bundle();
        params.putString("country", "callers");
        UmeAnalytics.logEvent(app, UmeAnalytics.MENU_SHARE, params, false);
        // These two calls cover the shorter overloads, one with a null bundle and one with no
        // bundle at all; each must still log exactly one event.
        UmeAnalytics.logEvent(app, UmeAnalytics.MENU_EXIT, null);
        UmeAnalytics.logEvent(app, UmeAnalytics.MENU_BACK);

        List<String> events = events();
        assertEquals(3, events.size());
        // forceEnable=false renames the event; the common "country" overwrites the caller's
        assertTrue(events.get(0), events.get(0).startsWith("menu_share_privacy {" + common() + ","));
        assertTrue(events.get(1), events.get(1).startsWith("menu_exit {" + common() + ","));
        assertTrue(events.get(2), events.get(2).startsWith("menu_back {"));
        // The caller's own bundle is changed in place: after the call its country holds the common
        // value, not "callers".
        assertEquals(PhoneInfo.getInstance(app).getCountry(app), params.getString("country"));
    }

    @Test
    public void umeLoggerPrintsUnderItsTagOnceInitialised() {
        // init() runs before the first message, and the test relies on it for output to appear
        // under the "umeweb" tag.
        UmeLogger.init();
        UmeLogger.i("opened %s", "tab");
        UmeLogger.e(new IllegalStateException("boom"), "failed %d", 3);

        StringBuilder all = new StringBuilder();
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("umeweb")) {
            all.append(item.msg).append('\n');
            // Counting error-level entries shows that e() logs at Log.ERROR, not just that the
            // text appears somewhere.
            if (item.type == Log.ERROR) errors++;
        }
        assertTrue(all.toString(), all.toString().contains("opened tab"));
        assertTrue(all.toString(), all.toString().contains("failed 3"));
        // The exception's message must appear as well, so the throwable is printed along with the
        // formatted text.
        assertTrue(all.toString(), all.toString().contains("boom"));
        assertTrue(errors > 0);
    }
}
