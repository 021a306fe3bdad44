/*
 * Checks the remote config sync end to end: each test writes JSON files into a temporary folder
 * that a ConfigServer serves over HTTP, runs ConfigCenter.checkUpdate, then reads the results back
 * from DataProvider, ServerSettings and the cached whitelist file. setUp publishes the server's
 * base URL in the config.server.url system property, rebuilds RestProxy and clears the
 * DataProvider and ConfigCenter singletons. It then initialises DataProvider before ConfigCenter
 * and writes one default file per section. Each test calls serveGlobal to publish version numbers
 * and then sync, which blocks until the sync and the whitelist download have finished. Codes of
 * bus events posted during the test collect in busCodes.
 */
package com.braranor.browser.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.braranor.browser.configserver.ConfigServer;
import com.braranor.browser.dataprovider.config.ConfigCenter;
import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.braranor.browser.dataprovider.config.model.RequestParams;
import com.braranor.browser.dataprovider.config.settings.ServerSettings;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.dataprovider.utils.ConversionUtils;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.utils.SdCardUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Remote config sync (ConfigCenter, RestProxy) against the loopback stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSyncTest {

    /**
     * Served path of the whitelist; it is appended to the server base URL as the adblock
     * download_url, and sync counts requests for exactly this path.
     */
    private static final String WHITELIST = "files/adwhitedomainrules.dat";
    /**
     * Body of the served whitelist. Its MD5 is what serveGlobal advertises when the download
     * should be accepted, and the cached file must match it byte for byte.
     */
    private static final byte[] WHITELIST_BODY = "shop.example\nads.example\n".getBytes(StandardCharsets.UTF_8);

    /**
     * The temporary folder is the server's document root, and JUnit deletes it after each test, so
     * files written by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ConfigServer server;
    private DataProvider dp;
    /**
     * A separate ServerSettings over the same application, used to preset and read the per-section
     * versions that the sync compares against.
     */
    private ServerSettings versions;
    /**
     * Codes of every BusEvent delivered while this test is registered, in arrival order.
     */
    private final List<Integer> busCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server serves files from the temporary folder and must be started before its base
        // URL is read below.
        server = new ConfigServer(tmp.getRoot(), 0);
        server.start();
        System.setProperty("config.server.url", server.getBaseUrl());
        // RestProxy gets a fresh instance after the property is set, so it is built once this
        // test's server URL is known instead of reusing an earlier one.
        ReflectionHelpers.setStaticField(RestProxy.class, "instance", ReflectionHelpers.callConstructor(RestProxy.class));
        // Both singletons are cleared so that init builds them again for this test's application
        // instead of returning instances tied to an earlier test.
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigCenter.class, "instance", null);
        // the order of UmeApplication.onCreate
        DataProvider.init(app);
        ConfigCenter.init(app);
        dp = DataProvider.getInstance();
        versions = new ServerSettings(app);
        // Registering routes bus events to onBusEvent; tearDown unregisters so later tests do not
        // feed this list.
        AppBus.getInstance().register(this);

        // Default files for every section; a test can delete or overwrite one before calling
        // serveGlobal.
        write(WHITELIST, new String(WHITELIST_BODY, StandardCharsets.UTF_8));
        write("v1/top_site_config.json", "{\"fixedCount\":2,\"topsites\":[{\"title\":\"News\",\"url\":\"https://news.example/\",\"icon\":\"news\",\"sort\":1}]}");
        write("v1/setting_engine_config.json", "{\"engines\":[{\"search_engine_name\":\"Alpha\",\"search_uri\":\"https://alpha.example/?q={searchTerms}\",\"favicon_uri\":\"icon_homepage_search_engine_alpha\"},"
                + "{\"search_engine_name\":\"Beta\",\"search_uri\":\"https://beta.example/?q={searchTerms}\",\"favicon_uri\":\"icon_homepage_search_engine_beta\"}]}");
        // Names Beta as the default engine, so after the sync the current engine is expected to be
        // Beta rather than the first engine listed.
        write("v1/default_search_config.json", "{\"name\":\"Beta\"}");
        write("v2/news_config.json", "{\"adposition\":4,\"tabsCon\":[{\"title\":\"World\",\"tabId\":2,\"url\":\"https://world.example/\"}]}");
        write("v1/settings_config.json", "{\"video_sniffing\":true,\"taboola_notification\":false}");
        write("v1/version_update_config.json", "{\"version_code\":99,\"version_name\":\"9.9\",\"download_url\":\"https://get.example/app.apk\"}");
    }

    @After
    public void tearDown() {
        AppBus.getInstance().unregister(this);
        // Closes the database that DataProvider opened so the next test's init can open the file
        // again.
        dp.getAppDatabase().getDaoSession().getDatabase().close();
        server.stop();
        // The property is cleared and RestProxy is rebuilt so that nothing left by this test's
        // server survives it.
        System.clearProperty("config.server.url");
        ReflectionHelpers.setStaticField(RestProxy.class, "instance", ReflectionHelpers.callConstructor(RestProxy.class));
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        busCodes.add(event.getCode());
    }

    /**
     * Creates missing parent folders so nested paths such as v1/api/newage.json can be written,
     * and overwrites any earlier file.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the version index that gives every section the same version, plus the adblock config
     * that points at the whitelist with the given md5. For example, version 1 is newer than a
     * stored 0, so every section is fetched, while a stored 5 keeps one section from being
     * fetched.
     */
    private void serveGlobal(long version, String adblockMd5) throws Exception {
        write("v1/api/newage.json", "{\"topsites\":" + version + ",\"setting_searchengines\":" + version
                + ",\"news2_config\":" + version + ",\"settings_config\":" + version + ",\"version_update\":" + version
                + ",\"default_search_engine\":" + version + ",\"adblock_config\":" + version + "}");
        write("v1/adblock_config.json", "{\"md5\":\"" + adblockMd5 + "\",\"download_url\":\"" + server.getBaseUrl() + WHITELIST + "\"}");
    }

    /**
     * Polls every 20 ms for up to 10 seconds (10_000_000_000 ns) and throws AssertionError on
     * timeout; an exception thrown by the condition ends the wait at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs checkUpdate as the app does and waits for it and the whitelist download to end. */
    private void sync(final long adblockVersion) throws Exception {
        // Counts the whitelist requests made before this check, so the wait below can tell a new
        // download from an earlier one.
        final int downloads = Collections.frequency(server.getRequestedPaths(), WHITELIST);
        ConfigCenter.getInstance().checkUpdate();
        // Waits first for the stored adblock version to reach the expected value, then for one
        // more whitelist request and for OkHttp to have no running calls.
        waitFor(() -> versions.getAdblockWhiteVersion() == adblockVersion);
        waitFor(() -> Collections.frequency(server.getRequestedPaths(), WHITELIST) > downloads
                && HttpRequest.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs whatever the sync posted to the main looper before the test reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File whitelistFile() {
        return new File(SdCardUtils.getAdblockCachePath(app), "adwhitedomainrules.dat");
    }

    private static String md5(byte[] data) throws Exception {
        // Formats the digest as 32 lowercase hex digits; signum 1 makes BigInteger read the bytes
        // as a positive number, and %032x restores leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void newerSectionsAreFetchedAndStored() throws Exception {
        // The correct MD5 makes the client accept the whitelist download.
        serveGlobal(1, md5(WHITELIST_BODY));
        sync(1);

        List<Website> sites = dp.getWebsiteProvider().getAllWebsite(ConfigCenter.DEFAULT_PRIVACY_SPACE_ID);
        assertEquals("https://news.example/", sites.get(0).getUrl());
        assertEquals(2, dp.getWebsiteProvider().getFixedCount());
        assertTrue(busCodes.contains(1030));
        // The server's engine list replaces the engines seeded from the asset.
        assertEquals("[Alpha, Beta]", dp.getSearchEngineProvider().getAllSearchEngineName().toString());
        assertEquals("Beta", dp.getSearchEngineProvider().getCurrentEngine().getSearch_engine_name());
        assertEquals("World", dp.getNewsProvider().getTabsList().get(0).getTitle());
        assertEquals(4, dp.getNewsProvider().getAdPosition());
        assertTrue(dp.getAppSettings().isVideoSniffing());
        assertFalse(dp.getAppSettings().isTaboolaNotificationEnable());
        assertEquals(99, dp.getVersionProvider().getVersionCode());
        assertEquals("https://get.example/app.apk", dp.getVersionProvider().getVersionUrl());
        // The accepted whitelist is cached with exactly the served bytes.
        assertArrayEquals(WHITELIST_BODY, Files.readAllBytes(whitelistFile().toPath()));
        assertEquals(1, versions.getSearchEngineVersion());
        assertEquals(1, versions.getNewsVersion());
        assertEquals(1, versions.getUpdateVersion());

        // a truncated news config is not cached over the good one
        try {
            // saveJsonFile throws on truncated JSON instead of saving it.
            dp.getNewsProvider().saveJsonFile("{\"tabsCon\":[{\"title\":\"Wor");
            fail();
        } catch (RuntimeException expected) {
        }
        // Clearing the in-memory tabs makes getTabsList load them again, and it still finds the
        // earlier "World" copy.
        dp.getNewsProvider().setTabsList(null);
        assertEquals("World", dp.getNewsProvider().getTabsList().get(0).getTitle());
    }

    @Test
    public void olderSectionIsNotRefetchedAndFailedOneIsRetried() throws Exception {
        serveGlobal(1, md5(WHITELIST_BODY));
        // A stored search-engine version of 5 is above the published 1, and a settings version of
        // 1 equals it, so neither section is requested.
        versions.setSearchEngineVersion(5);
        versions.setSettingVersion(1);
        // Without this file the news request fails.
        new File(tmp.getRoot(), "v2/news_config.json").delete();
        sync(1);

        List<String> asked = server.getRequestedPaths();
        assertFalse(asked.contains("v1/setting_engine_config"));
        assertFalse(asked.contains("v1/settings_config"));
        // Search engines stay as seeded from the asset, with Google first.
        assertEquals("Google", dp.getSearchEngineProvider().getAllSearchEngineName().get(0));
        assertFalse(dp.getAppSettings().isVideoSniffing());
        // the news fetch failed: its version stays, so the next check asks again
        assertTrue(asked.contains("v2/news_config"));
        assertEquals(0, versions.getNewsVersion());

        write("v2/news_config.json", "{\"tabsCon\":[{\"title\":\"Later\",\"tabId\":3,\"url\":\"https://later.example/\"}]}");
        // Version 2 is newer than the news version still stored as 0, so news is fetched again,
        // and the adblock version the sync waits for becomes 2.
        serveGlobal(2, md5(WHITELIST_BODY));
        sync(2);
        assertEquals(2, versions.getNewsVersion());
        assertEquals("Later", dp.getNewsProvider().getTabsList().get(0).getTitle());
    }

    @Test
    public void whitelistWithWrongMd5IsRefused() throws Exception {
        // The advertised MD5 belongs to other content, so the downloaded bytes do not match it.
        serveGlobal(1, md5("something else".getBytes(StandardCharsets.UTF_8)));
        sync(1);
        assertTrue(server.getRequestedPaths().contains(WHITELIST));
        assertFalse(whitelistFile().exists());
        // the stored version goes back, so the next check fetches the whitelist again
        assertEquals(0, versions.getAdblockWhiteVersion());
    }

    @Test
    public void feedbackPostIsAccepted() throws Exception {
        // Builds the request parameters from RequestParams as a map, then adds the feedback
        // content and star rating.
        Map<String, String> params = ConversionUtils.bean2Map(new RequestParams(app));
        params.put("content", "works well");
        params.put("stars", "4");
        assertTrue(RestProxy.getInstance().getRequestApi().postFeedbackServer(params).execute().isSuccessful());
        // The server records each posted feedback form; the first one is this post.
        Map<String, String> received = server.getFeedback().get(0);
        assertEquals("works well", received.get("content"));
        assertEquals(app.getPackageName(), received.get("packageId"));
    }
}
