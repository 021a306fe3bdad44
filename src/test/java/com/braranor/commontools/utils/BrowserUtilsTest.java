package com.braranor.commontools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserUtilsTest {

    @Test
    public void openUrlSendsTheOpenUrlIntentThatIntentDispatcherReads() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserUtils.openUrl(app, "ume://file:///sdcard/UBrowser/offline/a.mht", true, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.braranor.browser.mini.intent.OPENURL", intent.getAction());
        assertEquals("ume://file:///sdcard/UBrowser/offline/a.mht", intent.getDataString());
        assertTrue(intent.getBooleanExtra("InNewTab", false));
        assertFalse(intent.getBooleanExtra("BlockAds", true));
        assertEquals(app.getPackageName(), intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the manifest routes it to the browser screen
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals("com.braranor.browser.mini.BrowserActivity", target.activityInfo.name);

        // the three-argument form keeps ad blocking on; an activity needs no new task
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserUtils.openUrl(activity, "http://example.com/", false);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com/", intent.getDataString());
        assertFalse(intent.getBooleanExtra("InNewTab", true));
        assertTrue(intent.getBooleanExtra("BlockAds", false));
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
