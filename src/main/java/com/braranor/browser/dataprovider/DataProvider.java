/*
 * Holds one process-wide set of data providers and hands them out through getters, so other code
 * such as ConfigCenter reaches settings, the database, websites, news, search engines and the rest
 * through a single object. init builds the instance once from a Context, and getInstance returns
 * null until then. Most providers are created in the constructor, while the search engine and
 * privacy space providers are built on their first request and then reused.
 */
package com.braranor.browser.dataprovider;

import android.content.Context;

import com.braranor.browser.dataprovider.adblockwhite.AdblockProviderImpl;
import com.braranor.browser.dataprovider.adblockwhite.IAdblockWhiteProvider;
import com.braranor.browser.dataprovider.database.AppDatabaseService;
import com.braranor.browser.dataprovider.hotsite.HotSiteImpl;
import com.braranor.browser.dataprovider.hotsite.IHotSiteProvider;
import com.braranor.browser.dataprovider.news.INewsProvider;
import com.braranor.browser.dataprovider.news.NewsProvider;
import com.braranor.browser.dataprovider.offline.IOfflineProvider;
import com.braranor.browser.dataprovider.offline.OfflineProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.browser.dataprovider.privacyspace.PrivacySpaceProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.dataprovider.search.searchengine.SearchEngineProviderImpl;
import com.braranor.browser.dataprovider.settings.AppSettingsImpl;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.dataprovider.version.IVersionProvider;
import com.braranor.browser.dataprovider.version.VersionProvider;
import com.braranor.browser.dataprovider.video.IVideoProvider;
import com.braranor.browser.dataprovider.video.VideoProviderImpl;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.browser.dataprovider.websites.WebsiteProviderImpl;

public class DataProvider {

    /**
     * Stays null until init runs, so getInstance called before init returns null.
     */
    private static DataProvider instance = null;

    private Context mContext;

    private IAppSettings mAppSettings;
    private AppDatabaseService mAppDatabase;
    /**
     * Left null by the constructor; only getSearchEngineProvider fills it.
     */
    private ISearchEngineProvider mSearchEngineProvider;
    private IWebsiteProvider mWebsiteProvider;
    private IHotSiteProvider mHotSiteProvider;
    private INewsProvider mNewsProvider;
    private IOfflineProvider mOfflineProvider;
    private IPrivacySpaceProvider mPrivacySpaceProvider;
    private IVersionProvider mVersionProvider;
    private IVideoProvider mIVideoProvider;
    private IAdblockWhiteProvider mIAdblockWhiteProvider;

    public static DataProvider getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored even if they pass a
     * different Context, so the first Context is the one every provider keeps.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataProvider(context);
        }
    }

    /**
     * Each provider built here receives the same Context, except the video provider, which takes
     * none.
     */
    private DataProvider(Context context) {
        mContext = context;
        mAppSettings = new AppSettingsImpl(context);
        mAppDatabase = new AppDatabaseService(context);
        mWebsiteProvider = new WebsiteProviderImpl(mContext);
        mHotSiteProvider = new HotSiteImpl(mContext);
        mNewsProvider = new NewsProvider(mContext);
        mOfflineProvider = new OfflineProvider(mContext);
        mVersionProvider = new VersionProvider(mContext);
        mIVideoProvider = new VideoProviderImpl();
        mIAdblockWhiteProvider = new AdblockProviderImpl(mContext);
    }

    public IAppSettings getAppSettings() {
        return mAppSettings;
    }

    public AppDatabaseService getAppDatabase() {
        return mAppDatabase;
    }

    /**
     * Created on the first call and cached, so every later caller shares one instance;
     * ConfigCenter uses it both to update the engine list and to set the default engine.
     */
    public ISearchEngineProvider getSearchEngineProvider() {
        if (mSearchEngineProvider == null) {
            mSearchEngineProvider = new SearchEngineProviderImpl(mContext);
        }
        return mSearchEngineProvider;
    }

    public IWebsiteProvider getWebsiteProvider() {
        return mWebsiteProvider;
    }

    public IHotSiteProvider getHotSiteProvider() {
        return mHotSiteProvider;
    }

    public INewsProvider getNewsProvider() {
        return mNewsProvider;
    }

    public IOfflineProvider getOfflineProvider() {
        return mOfflineProvider;
    }

    /**
     * Built lazily in the same way as the search engine provider; the constructor never creates
     * it.
     */
    public IPrivacySpaceProvider getPrivacySpaceProvider() {
        if (mPrivacySpaceProvider == null) {
            mPrivacySpaceProvider = new PrivacySpaceProvider(mContext);
        }
        return mPrivacySpaceProvider;
    }

    public IVersionProvider getVersionProvider() {
        return mVersionProvider;
    }

    public IVideoProvider getIVideoProvider() {
        return mIVideoProvider;
    }

    public IAdblockWhiteProvider getIAdblockWhiteProvider() {
        return mIAdblockWhiteProvider;
    }
}
