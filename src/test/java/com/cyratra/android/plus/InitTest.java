/*
 * Starts the SDK through TaboolaPlus.init against the fixture's loopback server and checks what a
 * first start leaves behind: the config request, the cached config, and an initialized TaboolaApi
 * whose publisher comes from the localization answer. The failure test changes the fixture's
 * served status and _configVersion between init calls in one process, and reads the outcome from
 * which listener fired.
 */
package com.cyratra.android.plus;

import android.content.Context;

import com.cyratra.android.api.TaboolaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Init as the browser's TaboolaNotification does it: config fetched from the CDN and cached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InitTest {
    private SdkPlusFixture fx;
    private Context context;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void initFetchesAndCachesConfig() {
        // Null before the first start, so the later non-null read shows that the start cached the
        // config.
        assertNull(ConfigManager.getCurrentSdkConfig(context));
        fx.startLikeBrowser(null);

        assertTrue(fx.count("/mobile-config/" + SdkPlusFixture.PUBLISHER + "/v1_2/u101/config.json?") >= 1);
        // count matches the decoded path, query and body of each recorded request, so at least two
        // requests carried the app id.
        assertTrue(fx.count("appId=" + context.getPackageName()) >= 2);
        ConfigManager.CachedSdkConfigContainer cached = ConfigManager.getCurrentSdkConfig(context);
        assertNotNull(cached);
        assertEquals("test-key", cached.getSdkConfig().getContentConfig().getApiConfig().getApiKey());
        assertTrue(TaboolaApi.getInstance().isInitialized());
        // This value matches the fixture's localization.json answer, whose
        // languages.publisher.default is PUBLISHER + "-default".
        assertEquals(SdkPlusFixture.PUBLISHER + "-default", TaboolaApi.getInstance().getPublisher());
    }

    @Test
    public void unavailableOrTooOldConfigFailsInit() throws Exception {
        fx.configStatus = 404;
        assertTrue(initFails());
        fx.configStatus = 200;
        fx.config.put("_configVersion", "1.2.2");
        assertTrue(initFails());
        assertFalse(TaboolaApi.getInstance().isInitialized());
        // a malformed version fails cleanly; a newer one with a two-digit part is accepted
        fx.config.put("_configVersion", "1.3");
        assertTrue(initFails());
        // Compared as text, 1.2.10 sorts before the rejected 1.2.2, so accepting it requires
        // comparing the version parts as numbers.
        fx.config.put("_configVersion", "1.2.10");
        assertFalse(initFails());
    }

    /**
     * Both listeners store into one reference: a TaboolaPlus on success or a Throwable on failure.
     * If neither fires within 10 s, waitFor fails the test.
     */
    private boolean initFails() {
        final AtomicReference<Object> result = new AtomicReference<>();
        TaboolaPlus.init(SdkPlusFixture.PUBLISHER, "u101", result::set, result::set);
        SdkPlusFixture.waitFor(() -> result.get() != null);
        return result.get() instanceof Throwable;
    }
}
