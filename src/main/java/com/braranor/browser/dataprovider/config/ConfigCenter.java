/*
 * Keeps the app's server-driven configuration current. checkUpdate posts request parameters on a
 * pool thread and gets back a GlobalConfig holding one version number per section.
 * updateServerData compares each number with the version stored in ServerSettings and, for each
 * newer one, fetches that section and hands it to the matching provider from DataProvider. The
 * parameter map built in checkUpdate is kept in a field and reused by every section fetch.
 * DataProvider.init must run before init here, because the constructor captures
 * DataProvider.getInstance().
 */
package com.braranor.browser.dataprovider.config;

import android.content.Context;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.adblockwhite.IAdblockWhiteProvider;
import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.braranor.browser.dataprovider.config.model.AdblockModel;
import com.braranor.browser.dataprovider.config.model.BaseModel;
import com.braranor.browser.dataprovider.config.model.DefaultEngineModel;
import com.braranor.browser.dataprovider.config.model.GlobalConfig;
import com.braranor.browser.dataprovider.config.model.RequestParams;
import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.browser.dataprovider.config.model.SettingModel;
import com.braranor.browser.dataprovider.config.model.VersionModel;
import com.braranor.browser.dataprovider.config.model.WebSiteModel;
import com.braranor.browser.dataprovider.config.settings.ServerSettings;
import com.braranor.browser.dataprovider.database.AppDatabaseService;
import com.braranor.browser.dataprovider.news.INewsProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.dataprovider.utils.ConversionUtils;
import com.braranor.browser.dataprovider.version.IVersionProvider;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigCenter {

    private static ConfigCenter instance = null;

    /**
     * Starts empty; checkUpdate replaces it with the request parameters, and every fetch method
     * sends this same map, so calling updateServerData directly sends whatever the last
     * checkUpdate left here.
     */
    private Map<String, String> map;

    private RestProxy mRestProxy;
    private ServerSettings mServerSettings;

    private Context mContext;

    private DataProvider mDataProvider;

    public static ConfigCenter getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ConfigCenter(context);
        }
    }

    private ConfigCenter(Context context) {
        mContext = context;
        map = new HashMap<>(16);
        mRestProxy = RestProxy.getInstance();
        mServerSettings = new ServerSettings(context);
        // Captured once; if DataProvider was not initialised yet this stays null, and any fetch
        // that gets a model then fails on the null reference.
        mDataProvider = DataProvider.getInstance();
    }

    public void checkUpdate() {
        // Runs off the calling thread because every request below uses the blocking execute(). Any
        // exception, including one thrown from updateServerData, is printed and ends this check,
        // so the sections after it wait for the next call.
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams(mContext);
                    // Stored in the shared field so the section fetches below send the same
                    // parameters.
                    map = ConversionUtils.bean2Map(params);
                    GlobalConfig config = mRestProxy.getRequestApi()
                            .postGlobalConfig(map).execute().body();
                    // A null body, as Retrofit gives for an unsuccessful response, skips every
                    // section.
                    if (config != null) {
                        updateServerData(config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateServerData(GlobalConfig config) {
        // website
        long topSites = config.getTopsites();
        // The sections run in a fixed order and independently of each other. For example, a server
        // value of 5 against a stored 3 triggers a fetch; once 5 is stored, the next check
        // compares 5 > 5 and skips it. An equal or lower server value never triggers a fetch.
        long localTopSites = mServerSettings.getWebsiteVersion();
        if (topSites > localTopSites) {
            // Like the other sections, the website version is stored only after a successful
            // fetch, so a failed fetch is retried on the next check.
            if (fetchWebSiteConfig(DEFAULT_PRIVACY_SPACE_ID)) {
                mServerSettings.setWebsiteVersion(topSites);
            }
        }

        // search engine
        long searchEngine = config.getSetting_searchengines();
        long localSearchEngine = mServerSettings.getSearchEngineVersion();
        if (searchEngine > localSearchEngine) {
            if (fetchSearchEngineConfig()) {
                mServerSettings.setSearchEngineVersion(searchEngine);
            }
        }

        // news
        long news = config.getNews2_config();
        long localNews = mServerSettings.getNewsVersion();
        if (news > localNews) {
            if (fetchNewsConfig()) {
                mServerSettings.setNewsVersion(news);
            }
        }

        // settings
        long settings = config.getSettings_config();
        long localSettings = mServerSettings.getSettingVersion();
        if (settings > localSettings) {
            if (fetchSettingConfig()) {
                mServerSettings.setSettingVersion(settings);
            }
        }

        // update
        long update = config.getVersion_update();
        long localUpdate = mServerSettings.getUpdateVersion();
        if (update > localUpdate) {
            if (fetchVersionConfig()) {
                mServerSettings.setUpdateVersion(update);
            }
        }

        // default search engine
        long defaultEngine = config.getDefault_search_engine();
        long localDefaultEngine = mServerSettings.getDefaultEngineVersion();
        if (defaultEngine > localDefaultEngine) {
            if (fetchDefaultEngineConfig()) {
                mServerSettings.setDefaultEngineVersion(defaultEngine);
            }
        }

        // adblock white list
        long adblockWhite = config.getAdblock_config();
        long localAdblockWhite = mServerSettings.getAdblockWhiteVersion();
        if (adblockWhite > localAdblockWhite) {
            // A successful result here only means the download was started. A download that fails
            // or fails the hash check sets the stored version back to 0, so it is fetched again.
            if (fetchAdblockWhiteConfig()) {
                mServerSettings.setAdblockWhiteVersion(adblockWhite);
            }
        }
    }

    /**
     * Returns true as soon as the download is handed to the provider; the file write and hash
     * check happen later in that provider's callback.
     */
    private boolean fetchAdblockWhiteConfig() {
        Call<AdblockModel> call = mRestProxy.getRequestApi().postAdblockWhiteServer(map);
        AdblockModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        IAdblockWhiteProvider provider = mDataProvider.getIAdblockWhiteProvider();
        provider.saveAdblockWhiteFile(model.getMd5(), model.getDownload_url());
        return true;
    }

    private boolean fetchDefaultEngineConfig() {
        Call<DefaultEngineModel> call = mRestProxy.getRequestApi().postDefaultEngineConfig(map);
        DefaultEngineModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        ISearchEngineProvider provider = mDataProvider.getSearchEngineProvider();
        provider.setDefaultSearchEngine(model.getName());
        return true;
    }

    private boolean fetchVersionConfig() {
        Call<VersionModel> call = mRestProxy.getRequestApi().postVersionConfig(map);
        VersionModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        IVersionProvider provider = mDataProvider.getVersionProvider();
        // The three fields are written one after another exactly as received from the server.
        provider.setVersionCode(model.getVersion_code());
        provider.setVersionUrl(model.getDownload_url());
        provider.setVersionName(model.getVersion_name());
        return true;
    }

    private boolean fetchSettingConfig() {
        Call<SettingModel> call = mRestProxy.getRequestApi().postSettingsConfig(map);
        SettingModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        IAppSettings provider = mDataProvider.getAppSettings();
        provider.setVideoSniffing(model.isVideo_sniffing());
        provider.setTaboolaNotificationEnable(model.isTaboola_notification());
        return true;
    }

    private boolean fetchNewsConfig() {
        try {
            // Read as a raw body rather than a model, because the JSON text is passed unchanged to
            // saveJsonFile.
            Response<ResponseBody> res = mRestProxy.getRequestApi().postNewsConfig(map).execute();
            if (res != null && res.isSuccessful()) {
                ResponseBody body = res.body();
                if (body == null) {
                    return false;
                }
                // string() reads the whole body; an IOException while reading also makes this
                // method return false.
                String json = body.string();
                INewsProvider provider = mDataProvider.getNewsProvider();
                provider.saveJsonFile(json);
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    private boolean fetchWebSiteConfig(String spaceId) {
        Call<WebSiteModel> call = mRestProxy.getRequestApi().postWebsiteConfig(map);
        WebSiteModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        IWebsiteProvider provider = mDataProvider.getWebsiteProvider();
        provider.setFixedCount(model.getFixedCount());
        AppDatabaseService service = mDataProvider.getAppDatabase();
        // Rows go under the given space id, which updateServerData always passes as the default
        // space "0".
        service.insertWebsiteInTx(model.getTopsites(), spaceId);
        // Posted only after the fixed count and the rows are saved, so a listener that reloads on
        // this event sees the new data.
        AppBus.getInstance().post(new BusEvent(1030));
        return true;
    }

    private boolean fetchSearchEngineConfig() {
        Call<SearchEngineModel> call = mRestProxy.getRequestApi().postSearchEngineConfig(map);
        SearchEngineModel model = getClassModel(call);
        if (model == null) {
            return false;
        }
        ISearchEngineProvider provider = mDataProvider.getSearchEngineProvider();
        provider.updateSearchEngine(model);
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseModel> T getClassModel(Call<T> call) {
        try {
            Response<T> res = call.execute();
            if (res != null && res.isSuccessful()) {
                return res.body();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Space id under which server-supplied top sites are stored.
     */
    public static final String DEFAULT_PRIVACY_SPACE_ID = "0";
}
