/*
 * Checks each DataProvider job against a Robolectric application: settings kept in shared
 * preferences, search engines seeded from an asset, top sites, privacy spaces, offline pages,
 * search history, news config, video play positions, an upgrade of the "app" database and the
 * hot-site URL. setUp clears the singleton and runs DataProvider.init, and closeDatabase closes
 * its greenDAO database after each test so the next init can reopen the file. Rows are scoped by a
 * privacy id string: "0" is the space open at start and "123456" stands for another. laterClock
 * separates timestamps wherever a test checks newest-first order.
 */
package com.braranor.browser.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.braranor.browser.dataprovider.database.OfflinePage;
import com.braranor.browser.dataprovider.database.SearchHistory;
import com.braranor.browser.dataprovider.database.SearchHistoryDao;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.dataprovider.database.WebsiteDao;
import com.braranor.browser.dataprovider.hotsite.IHotSiteProvider;
import com.braranor.browser.dataprovider.news.INewsProvider;
import com.braranor.browser.dataprovider.news.NewsProvider;
import com.braranor.browser.dataprovider.offline.IOfflineProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.browser.dataprovider.privacyspace.PrivacySpaceProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.dataprovider.settings.AppSettingsImpl;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.dataprovider.video.IVideoProvider;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each provider job, with DataProvider set up as UmeApplication.onCreate does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataProviderTest {

    private Application app;
    private DataProvider dp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the instance of an earlier test holds that test's application
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        DataProvider.init(app);
        dp = DataProvider.getInstance();
    }

    @After
    public void closeDatabase() {
        DataProvider.getInstance().getAppDatabase().getDaoSession().getDatabase().close();
    }

    /** Moves the looper's clock on, and the real one that the database stamps rows with. */
    private static void laterClock() {
        // Advances the looper clock by one second, and the sleep moves System time forward so a
        // row inserted after this call gets a later timestamp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of going on with timestamps that may
            // be equal.
            throw new AssertionError(e);
        }
    }

    @Test
    public void appSettingsKeepChoicesAndLaunchMode() {
        IAppSettings settings = dp.getAppSettings();
        // The first markAppOpen counts as a first install; the second one no longer does.
        settings.markAppOpen();
        assertTrue(settings.isFirstInstall());
        settings.markAppOpen();
        assertFalse(settings.isFirstInstall());
        assertFalse(settings.isUpdateInstall());
        // Writing 0 as the stored last_version_code makes it differ from the running app, so the
        // next markAppOpen reports an update install.
        app.getSharedPreferences("uisettings", 0).edit().putInt("last_version_code", 0).commit();
        settings.markAppOpen();
        assertTrue(settings.isUpdateInstall());

        settings.setNightMode(true);
        // A fresh AppSettingsImpl reads night mode back, which shows that the setter writes it to
        // preferences.
        assertTrue(new AppSettingsImpl(app).isNightMode());
        // restoreSettings turns night mode off and auto-hide toolbar on.
        settings.restoreSettings();
        assertFalse(settings.isNightMode());
        assertTrue(settings.isAutoHideToolbar());
    }

    @Test
    public void searchEnginesSeededFromAsset() {
        ISearchEngineProvider engines = dp.getSearchEngineProvider();
        // The four seeded engines come back in asset order, and the table holds exactly those four
        // rows.
        assertEquals(Arrays.asList("Google", "Bing", "Yahoo", "Yandex"), engines.getAllSearchEngineName());
        assertEquals(4, dp.getAppDatabase().getDaoSession().getSearchEngineDao().count());
        assertEquals("Google", engines.getCurrentEngine().getSearch_engine_name());
        // The query is put into the Bing search template.
        assertEquals("https://www.bing.com/search?q=cats", engines.getSearchUrl("Bing", "cats"));
        // The lookup matches "yandex" to "Yandex" and returns index 3 in the seeded order.
        assertEquals(3, engines.getSearchEngineIndex("yandex"));

        // Setting the default engine also makes it current; the current engine can then be changed
        // on its own.
        engines.setDefaultSearchEngine("Yahoo");
        assertEquals("Yahoo", engines.getCurrentEngine().getSearch_engine_name());
        assertEquals("Yahoo", engines.getDefaultSearchEngine().getSearch_engine_name());
        engines.setCurrentEngine("Bing");
        assertEquals("Bing", engines.getCurrentEngine().getSearch_engine_name());
        // An unknown engine name gives a null URL.
        assertNull(engines.getSearchUrl("None", "cats"));
    }

    @Test
    public void topSitesPerPrivacySpace() {
        IWebsiteProvider sites = dp.getWebsiteProvider();
        sites.addWebsite("A", "https://a.example/", "a", true, "0");
        // A second add with the same URL in the same space adds no row and keeps the first title
        // "A".
        sites.addWebsite("A again", "https://a.example/", "a", true, "0");
        assertTrue(sites.isWebsiteExist("https://a.example/", "0"));
        // Websites are scoped by privacy id, so space "123456" sees none of them.
        assertFalse(sites.isWebsiteExist("https://a.example/", "123456"));
        List<Website> all = sites.getAllWebsite("0");
        assertEquals(1, all.size());
        assertEquals("A", all.get(0).getTitle());
        assertTrue(sites.getAllWebsite("123456").isEmpty());

        all.get(0).setTitle("A renamed");
        // updateWebsite writes the edited entities back.
        sites.updateWebsite(all, "0");
        assertEquals("A renamed", sites.getAllWebsite("0").get(0).getTitle());

        // A negative fixed count is stored as 0.
        sites.setFixedCount(-3);
        assertEquals(0, sites.getFixedCount());
    }

    @Test
    public void serverTopSitesReplaceAllButTheUsersOwn() {
        IWebsiteProvider sites = dp.getWebsiteProvider();
        sites.addWebsite("Mine", "https://mine.example/", "m", true, "0");
        sites.addWebsite("Old server site", "https://old.example/", "o", false, "0");
        List<Website> server = new ArrayList<>();
        server.add(new Website(null, "New", "https://new.example/", "n", 1, true, true, 0, 0, false, null, true, null));
        server.add(new Website(null, "Add", "http://addtopsite_protocol", "", 2, false, false, 0, 0, false, null, false, null));
        dp.getAppDatabase().insertWebsiteInTx(server, "0");

        List<String> urls = new ArrayList<>();
        for (Website site : sites.getAllWebsite("0")) {
            urls.add(site.getUrl());
        }
        assertEquals(2, urls.size());
        assertTrue(urls.contains("https://new.example/"));
        assertTrue(urls.contains("https://mine.example/"));
    }

    @Test
    public void privacySpaceCreateOpenClose() {
        IPrivacySpaceProvider spaces = dp.getPrivacySpaceProvider();
        // Before any space is created, the current id is "0" and opening an unknown id fails.
        assertEquals("0", spaces.getCurrentPrivacySpaceId());
        assertFalse(spaces.isHasPrivacySpace());
        assertFalse(spaces.openPrivacySpace("123456"));

        // Creating a space enables it and switches to its id.
        assertTrue(spaces.createPrivacySpace("123456"));
        assertTrue(spaces.isPrivacySpaceEnable());
        assertEquals("123456", spaces.getCurrentPrivacySpaceId());
        assertTrue(spaces.isPrivacySpaceExist("123456"));
        // a restart reopens the space that was open
        assertEquals("123456", new PrivacySpaceProvider(app).getCurrentPrivacySpaceId());

        // Closing the space switches back to "0" and keeps that after a restart. Opening the
        // created id works again, while a wrong id is refused and the current id stays.
        spaces.closePrivacySpace();
        assertFalse(spaces.isPrivacySpaceEnable());
        assertEquals("0", new PrivacySpaceProvider(app).getCurrentPrivacySpaceId());
        assertTrue(spaces.openPrivacySpace("123456"));
        assertFalse(spaces.openPrivacySpace("654321"));
        assertEquals("123456", spaces.getCurrentPrivacySpaceId());
    }

    @Test
    public void offlinePagesNewestFirstOnePerTitle() {
        IOfflineProvider offline = dp.getOfflineProvider();
        offline.insert("Page A", "https://a.example/", "/offline/Page A", 100, "0");
        // The clock is moved on so that Page B is stored later than Page A.
        laterClock();
        offline.insert("Page B", "https://b.example/", "/offline/Page B", 200, "0");
        assertTrue(offline.isOfflineExist("Page A", "0"));
        assertFalse(offline.isOfflineExist("Page A", "123456"));

        List<OfflinePage> pages = offline.getAllData("0");
        assertEquals(Arrays.asList("Page B", "Page A"), Arrays.asList(pages.get(0).getFileName(), pages.get(1).getFileName()));
        assertEquals(200, pages.get(0).getFileSize());

        laterClock();
        // Inserting the title "Page A" again replaces the old row, so the count stays 2, and the
        // new row is newest and comes first.
        offline.insert("Page A", "https://a2.example/", "/offline/Page A", 300, "0");
        pages = offline.getAllData("0");
        assertEquals(2, pages.size());
        assertEquals("https://a2.example/", pages.get(0).getUrl());

        // deleteItem removes one row; deleteAll clears only space "0".
        offline.deleteItem(pages.get(0));
        assertEquals(1, offline.getAllData("0").size());
        offline.deleteAll("0");
        assertTrue(offline.getAllData("0").isEmpty());
    }

    @Test
    public void searchHistoryNewestFirstOnePerKeyword() {
        dp.getAppDatabase().insertSearchKeyword("cats", "0");
        laterClock();
        dp.getAppDatabase().insertSearchKeyword("dogs", "0");
        laterClock();
        // Searching "cats" again moves it ahead of "dogs" without adding a row, and "secret" in
        // space 123456 is untouched by deleting space "0".
        dp.getAppDatabase().insertSearchKeyword("cats", "0");
        dp.getAppDatabase().insertSearchKeyword("secret", "123456");

        List<SearchHistory> history = dp.getAppDatabase().getAllSearchHistory("0");
        assertEquals(2, history.size());
        assertEquals("cats", history.get(0).getKeyword());
        assertEquals("dogs", history.get(1).getKeyword());
        dp.getAppDatabase().deleteAllSearchHistory("0");
        assertTrue(dp.getAppDatabase().getAllSearchHistory("0").isEmpty());
        assertEquals(1, dp.getAppDatabase().getAllSearchHistory("123456").size());
    }

    @Test
    public void newsConfigFromAssetThenFromServerCopy() {
        INewsProvider news = dp.getNewsProvider();
        assertEquals("ume://news/taboola", news.getTabsList().get(0).getUrl());

        news.saveJsonFile("{\"adposition\":3,\"softAdPosition\":-1,\"chromeVersion\":70,"
                + "\"tabsCon\":[{\"title\":\"Top\",\"tabId\":7,\"url\":\"https://news.example/\"}]}");
        assertEquals(3, news.getAdPosition());
        // A softAdPosition of -1 is read back as 0.
        assertEquals(0, news.getSoftAdPosition());
        assertEquals(70, news.getChromeVersion());
        assertEquals("Top", news.getTabsList().get(0).getTitle());
        // after a restart the saved copy wins over the asset
        NewsProvider restarted = new NewsProvider(app);
        assertEquals(7, restarted.getTabsList().get(0).getTabId());
    }

    @Test
    public void videoPositionsByPath() {
        IVideoProvider videos = dp.getIVideoProvider();
        // An unknown path reports no player and position 0.
        assertFalse(videos.isExistVideoPlayer("/video/a.mp4"));
        assertEquals(0, videos.getPlayPosition("/video/a.mp4"));
        videos.addVideoPlayer("/video/a.mp4", 1500);
        // A second add for the same path overwrites its position, so there is one row per path and
        // two rows in total.
        videos.addVideoPlayer("/video/a.mp4", 3000);
        videos.addVideoPlayer("/video/b.mp4", 10);
        assertTrue(videos.isExistVideoPlayer("/video/a.mp4"));
        assertEquals(3000, videos.getPlayPosition("/video/a.mp4"));
        assertEquals(2, dp.getAppDatabase().getDaoSession().getVideoPlayerDao().count());
        // Deleting one path leaves the other path's position in place.
        videos.deleteVideoPlayer("/video/a.mp4");
        assertFalse(videos.isExistVideoPlayer("/video/a.mp4"));
        assertEquals(10, videos.getPlayPosition("/video/b.mp4"));
    }

    @Test
    public void upgradeFromSchema3KeepsRowsAndAddsVideoTable() {
        // The current database is closed so its file can be deleted and rebuilt with the old
        // schema.
        closeDatabase();
        app.deleteDatabase("app");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app"), null);
        StandardDatabase oldDb = new StandardDatabase(old);
        // The old file gets only the website and search history tables; false creates them with
        // plain CREATE TABLE.
        WebsiteDao.createTable(oldDb, false);
        SearchHistoryDao.createTable(oldDb, false);
        old.execSQL("INSERT INTO WEBSITE (TITLE, URL, ICON, ADD_BY_USER, PRIVACY_ID, IS_NEW) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"Kept", "https://kept.example/", "k", 1, "0", 0});
        // Marking the file as version 3 makes the next open through DataProvider run its upgrade
        // path.
        old.setVersion(3);
        old.close();

        // The singleton is cleared so init opens the prepared file.
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        DataProvider.init(app);
        dp = DataProvider.getInstance();
        assertTrue(dp.getWebsiteProvider().isWebsiteExist("https://kept.example/", "0"));
        // Storing a position works only if the upgrade created the video table.
        dp.getIVideoProvider().addVideoPlayer("/video/a.mp4", 42);
        assertEquals(42, dp.getIVideoProvider().getPlayPosition("/video/a.mp4"));
    }

    @Test
    public void hotSiteUrlDefaultsWhenUnset() {
        IHotSiteProvider hotSite = dp.getHotSiteProvider();
        // With no URL set, a built-in https URL is returned.
        String fallback = hotSite.getHotSiteUrl();
        assertTrue(fallback.startsWith("https://"));
        hotSite.setHotSiteUrl("https://hot.example/");
        assertEquals("https://hot.example/", hotSite.getHotSiteUrl());
        // An empty string falls back to the same built-in URL.
        hotSite.setHotSiteUrl("");
        assertEquals(fallback, hotSite.getHotSiteUrl());
    }
}
