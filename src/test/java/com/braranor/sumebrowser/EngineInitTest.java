/*
 * Checks that starting the real application class brings up the browser core with its factories,
 * default settings, an empty bookmark table and the ad-block lists. FreshApplication's onCreate
 * clears the leftover singletons, starts a local HTTP server on a free port and points the
 * config.server.url system property at it. It then constructs a new RestProxy instance after that
 * property is set and runs the app's own onCreate while keeping the JVM's uncaught-exception
 * handler. tearDown stops the engine, stops the server and clears the property.
 */
package com.braranor.sumebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.braranor.browser.mini.UmeApplication;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/** The engine as the application's onCreate starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EngineInitTest.FreshApplication.class)
public class EngineInitTest {

    /** The app itself, started in a process that has not run it before. */
    public static class FreshApplication extends UmeApplication {
        @Override
        public void onCreate() {
            CoreTestSupport.resetStatics();
            // the app's config check goes to this machine
            try {
                // Port 0 lets the system pick a free port, which is read back for the URL; no
                // contexts are registered, so any request gets the server's 404 reply.
                configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            configServer.start();
            System.setProperty("config.server.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/");
            // A new proxy is built here, after the property is set, instead of reusing one
            // constructed earlier in the process.
            ReflectionHelpers.setStaticField(RestProxy.class, "instance", ReflectionHelpers.callConstructor(RestProxy.class));
            // the app's crash handler ends the process; the test JVM keeps its own
            Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
            super.onCreate();
            // Restoring the handler lets an uncaught exception fail the test instead of reaching
            // the handler that super.onCreate installed.
            Thread.setDefaultUncaughtExceptionHandler(jvm);
        }
    }

    /**
     * Static so that the application object, which Robolectric creates, and the test instance can
     * share the server.
     */
    static HttpServer configServer;

    @After
    public void tearDown() {
        CoreTestSupport.stopEngine();
        configServer.stop(0);
        System.clearProperty("config.server.url");
    }

    @Test
    public void applicationStartsTheEngine() throws Exception {
        BrowserCore core = BrowserCore.getInstance();
        // appContext is read by reflection to prove that the core holds the test's own
        // application.
        assertSame(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(core, "appContext"));
        assertNotNull(core.getWebViewFactory());
        assertNotNull(core.getCookieManager());
        assertNotNull(core.getDataProvider());
        assertSame(WebSettingsManager.peekInstance(), core.getWebSettings());
        // A process that has not run the app before has the default homepage and no bookmark rows.
        assertEquals("ume://newtab/", core.getWebSettings().getHomepageUrl());
        assertEquals(0, DatabaseManager.getInstance().getBookmarkDao().count());
        // the white-domain and third-app lists load in the background
        final AdblockManager adblock = AdblockManager.getInstance();
        // The lists load off the main thread, so waitFor keeps polling until the host check can
        // see the loaded data.
        CoreTestSupport.waitFor(() -> adblock.isBlockedHost("https://www.paypal.com/"));
        assertTrue(adblock.isThirdAppUrl("youku://play"));
        // a later init keeps the first core
        BrowserCore.init(RuntimeEnvironment.getApplication(), 1);
        assertSame(core, BrowserCore.getInstance());
    }
}
