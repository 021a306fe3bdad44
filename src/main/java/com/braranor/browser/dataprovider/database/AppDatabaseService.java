/*
 * Stores and reads a browser's search history, search engines, website shortcuts, offline pages,
 * privacy-space passwords, ad-block whitelist entries and video play positions in the "app" SQLite
 * database. The constructor opens the database, which creates or upgrades tables through
 * AppOpenHelper, and caches one DAO per table from a single session, so all methods share that
 * session's identity cache. Most records carry a privacyId, and every lookup and bulk delete on
 * those tables filters by it, keeping each privacy space's rows apart.
 */
package com.braranor.browser.dataprovider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.commontools.utils.AssetsUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class AppDatabaseService {

    private DaoSession mDaoSession;

    private SearchEngineDao mSearchEngineDao;

    private WebsiteDao mWebsiteDao;

    private OfflinePageDao mOfflinePageDao;

    private SearchHistoryDao mSearchHistoryDao;

    private PrivacySpaceUserDao mPrivacySpaceUserDao;

    private AdblockWhitelistDao mWhiteListDao;

    private VideoPlayerDao mVideoPlayerDao;

    /**
     * Used only by getAllSearchEngines to read the seed JSON from assets.
     */
    private Context mContext;

    /**
     * Guards init, but the constructor is its only caller, so each new instance still opens its
     * own helper and session.
     */
    private boolean mIsInitialized;

    public AppDatabaseService(Context context) {
        init(context);
    }

    private void init(Context context) {
        if(!mIsInitialized){
            mContext = context;
            // Opening the writable database creates the tables on first run and calls
            // AppOpenHelper.onUpgrade when the stored schema version is older.
            AppOpenHelper helper = new AppOpenHelper(context, "app", null);
            SQLiteDatabase db = helper.getWritableDatabase(); 
            DaoMaster mDaoMaster = new DaoMaster(db);
            // newSession uses Session identity scope, so rows loaded through these DAOs are cached
            // and the same object is returned for the same key.
            mDaoSession = mDaoMaster.newSession();
            mSearchEngineDao = mDaoSession.getSearchEngineDao();
            mWebsiteDao = mDaoSession.getWebsiteDao();
            mOfflinePageDao = mDaoSession.getOfflinePageDao();
            mSearchHistoryDao = mDaoSession.getSearchHistoryDao();
            mPrivacySpaceUserDao = mDaoSession.getPrivacySpaceUserDao();
            mWhiteListDao = mDaoSession.getAdblockWhitelistDao();
            mVideoPlayerDao = mDaoSession.getVideoPlayerDao();
            mIsInitialized = true;
        }
    }

    public DaoSession getDaoSession () {
        return mDaoSession;
    }

    // history
    public void insertSearchKeyword(String keyword, String privacyId) {
        // Keeps one row per keyword and privacy space: a match only gets its created time set to
        // now, which moves it to the top of getAllSearchHistory's newest-first order; otherwise a
        // new row is inserted. Errors are printed and swallowed, so callers get no failure signal.
        try {
            QueryBuilder<SearchHistory> queryBuilder = mSearchHistoryDao.queryBuilder();
            queryBuilder.where(SearchHistoryDao.Properties.Keyword.eq(keyword), new WhereCondition[]{SearchHistoryDao.Properties.PrivacyId.eq(privacyId)}).limit(1);
            if (queryBuilder.count() > 0) {
                SearchHistory search = queryBuilder.list().get(0);
                search.setCreated(System.currentTimeMillis());
                mSearchHistoryDao.update(search);
            } else {
                SearchHistory search = new SearchHistory(null, keyword, System.currentTimeMillis(), privacyId);
                mSearchHistoryDao.insert(search);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SearchHistory> getAllSearchHistory(String privacyId) {
        return (ArrayList<SearchHistory>) mSearchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.PrivacyId.eq(privacyId))
                .orderDesc(SearchHistoryDao.Properties.Created).list();
    }

    public void deleteAllSearchHistory(String privacyId) {
        // Deletes without detaching, so history objects already cached in the session stay cached.
        mSearchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.PrivacyId.eq(privacyId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // search engine
    public List<SearchEngine> getAllSearchEngines () {
        // An empty table is seeded from the search_engines.json asset, parsed with fastjson and
        // stored in one transaction, so later calls read the table. If seeding throws, the
        // exception is printed and the list held so far is kept.
        List<SearchEngine> list = mSearchEngineDao.queryBuilder().build().list();
        if(list == null || list.isEmpty()) {
            try {
                String json = AssetsUtils.getStringFromAssetsFile(mContext, "search_engines.json");
                SearchEngineModel model = JSON.parseObject(json, SearchEngineModel.class);
                list = model.getEngines();
                mSearchEngineDao.insertInTx(list);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        // Null can come from a parse with no engine list; the method never returns null.
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void insertSearchEngines(List<SearchEngine> list){
        // A null or empty list leaves the stored engines untouched. The delete runs outside the
        // insert's transaction, so a failed insert leaves the table empty and the next
        // getAllSearchEngines call reseeds from the asset.
        if(list != null && !list.isEmpty()){
            mSearchEngineDao.deleteAll();
            mSearchEngineDao.insertOrReplaceInTx(list);
        }
    }
    
    // website
    public List<Website> getAllWebsite(String privacyId) {
        return mWebsiteDao.queryBuilder().where(WebsiteDao.Properties.PrivacyId.eq(privacyId)).build().list();
    }

    public void updateWebsite(List<Website> list, String privacyId) {
        // A null list changes nothing, but an empty list deletes every website of the privacy
        // space. Ids are cleared so each entry is inserted as a new row rather than replacing by
        // its old id.
        if(list != null) {
            mWebsiteDao.queryBuilder().where(WebsiteDao.Properties.PrivacyId.eq(privacyId)).buildDelete().executeDeleteWithoutDetachingEntities();
            for (Website site : list) {
                site.setId(null);
            }
            mWebsiteDao.insertOrReplaceInTx(list);
        }
    }

    public void insertWebSiteItem(Website website) {
        // Skips the insert when the same URL already exists in the website's privacy space; an
        // empty URL never counts as existing, so such a site is inserted.
        if (website != null) {
            boolean isExist = queryWebsiteExist(website.getUrl(), website.getPrivacyId());
            if (!isExist) {
                mWebsiteDao.insert(website);
            }
        }
    }

    public boolean queryWebsiteExist(String url, String privacyId) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(url)) {
            List<Website> sites = mWebsiteDao.queryBuilder()
                    .where(WebsiteDao.Properties.Url.eq(url), new WhereCondition[]{WebsiteDao.Properties.PrivacyId.eq(privacyId)}).limit(1).list();
            if (sites != null && sites.size() > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    public void insertWebsiteInTx(List<Website> sites, String privacyId) {
        if (sites != null) {
            // Rebuilds the space's list: the given sites, then stored sites flagged as added by
            // the user, all stamped with privacyId. For example 3 given sites and 5 stored rows, 2
            // of them user-added, give 5 rows; URLs are not de-duplicated, and the given objects
            // are modified in place.
            List<Website> list = new ArrayList<>();
            list.addAll(sites);
            List<Website> userSites = mWebsiteDao.queryBuilder()
                    .where(WebsiteDao.Properties.PrivacyId.eq(privacyId)).build().list();
            if (userSites != null && !userSites.isEmpty()) {
                for (Website site : userSites) {
                    if (site.getAddByUser()) {
                        list.add(site);
                    }
                }
            }
            for (Website site : list) {
                site.setPrivacyId(privacyId);
            }
            // Entries with this marker URL, ignoring case, are dropped whether they came from the
            // caller or the table.
            Iterator<Website> iterator = list.iterator();
            while (iterator.hasNext()) {
                Website site = iterator.next();
                if ("http://addtopsite_protocol".equalsIgnoreCase(site.getUrl())) {
                    iterator.remove();
                }
            }
            // updateWebsite deletes all of the space's rows first, so stored rows not added by the
            // user are lost.
            updateWebsite(list, privacyId);
        }
    }

    // offline data
    public void insert(String title, String url, String ds, long fileSize, String privacyId) {
        // Needs a non-empty title and ds. A page is matched by title within its privacy space; a
        // match gets url, size and created time refreshed while its stored ds is kept, otherwise a
        // new row is inserted.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(ds)) {
            OfflinePage data = queryOfflineExistByTitle(title, privacyId);
            if (data != null) {
                data.setFileName(title);
                data.setUrl(url);
                data.setCreated(System.currentTimeMillis());
                data.setFileSize(fileSize);
                mOfflinePageDao.update(data);
            } else {
                data = new OfflinePage(null, title, ds, fileSize, System.currentTimeMillis(), url, privacyId);
                mOfflinePageDao.insert(data);
            }
        }
    }

    public OfflinePage queryOfflineExistByTitle(String title, String privacyId) {
        List<OfflinePage> list = mOfflinePageDao.queryBuilder().limit(1)
                .where(OfflinePageDao.Properties.FileName.eq(title), new WhereCondition[]{OfflinePageDao.Properties.PrivacyId.eq(privacyId)}).list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public List<OfflinePage> getAllOfflineData(String privacyId) {
        return mOfflinePageDao.queryBuilder().where(OfflinePageDao.Properties.PrivacyId.eq(privacyId))
                .orderDesc(OfflinePageDao.Properties.Created).list();
    }

    public void deleteOfflineAll(String privacyId) {
        mOfflinePageDao.queryBuilder().where(OfflinePageDao.Properties.PrivacyId.eq(privacyId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteOfflineItem(OfflinePage data) {
        if (data != null) {
            mOfflinePageDao.delete(data);
        }
    }

    // privacy user
    public boolean addPrivacySpace(String password) {
        // Returns false for an empty password or when the insert throws; otherwise true if the
        // returned row id is non-negative.
        boolean ret = false;
        if (!TextUtils.isEmpty(password)) {
            try {
                PrivacySpaceUser user = new PrivacySpaceUser(null, password, System.currentTimeMillis());
                long id = mPrivacySpaceUserDao.insert(user);
                if (id >= 0) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean isPrivacySpaceExist(String password) {
        boolean ret = false;
        try {
            // Any exception during the count yields false, the same as no match.
            long count = mPrivacySpaceUserDao.queryBuilder().where(PrivacySpaceUserDao.Properties.Password.eq(password)).count();
            if (count > 0) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public long getPrivacySpaceCount() {
        long count = mPrivacySpaceUserDao.queryBuilder().count();
        return count;
    }


    // adblock
    public void addWhiteDomain(String urlOrHost, boolean isthird) {
        try {
            String host = "";
            if (urlOrHost.startsWith("http")) {
                try {
                    URL aURL = new URL(urlOrHost);
                    host = aURL.getHost();
                } catch (Exception ex) {
                }
            }
            AdblockWhitelist whitelist = new AdblockWhitelist(null, host, urlOrHost, System.currentTimeMillis(), isthird);
            mWhiteListDao.insert(whitelist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteWhiteDomain(String urlOrHost) {
        try {
            // Matches the url column only, so the argument must equal the string given to
            // addWhiteDomain; all matches are deleted in one transaction.
            List<AdblockWhitelist> list = mWhiteListDao.queryBuilder().where(AdblockWhitelistDao.Properties.Url.eq(urlOrHost)).list();
            if (list != null && !list.isEmpty()) {
                mWhiteListDao.deleteInTx(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<AdblockWhitelist> queryAllWhiteDomains() {
        // Returns null, not an empty list, if the query throws.
        List<AdblockWhitelist> list = null;
        try {
            list = mWhiteListDao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isWhiteDomain (String urlOrHost) {
        boolean ret = false;
        if (urlOrHost != null && urlOrHost.startsWith("http")) {
            try {
                URL aURL = new URL(urlOrHost);
                String host = aURL.getHost();
                // matches either the stored host or an entry stored by its host as url
                List<AdblockWhitelist> list = mWhiteListDao.queryBuilder().whereOr(AdblockWhitelistDao.Properties.Host.eq(host), AdblockWhitelistDao.Properties.Url.eq(host)).list();
                if(list.size() > 0) {
                    ret = true;
                }
            } catch (Exception ex) {
            }
        }

        return ret;
    }

    // video player
    public void insertOrUpdateVideoPlayer(String path, int playPos) {
        // Updates the first row with the path, else inserts one; an empty path writes nothing.
        VideoPlayer video = getVideoPlayer(path);
        if (video != null) {
            video.setPlayPosition(playPos);
            mVideoPlayerDao.update(video);
        } else {
            if (!TextUtils.isEmpty(path)) {
                // Apart from the path, position and a true flag, the new row's fields are null.
                video = new VideoPlayer(null, path, null, playPos, true, null, null);
                mVideoPlayerDao.insert(video);
            }
        }
    }

    public VideoPlayer getVideoPlayer(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Returns the first row with the path, or null for an empty path or no match.
            List<VideoPlayer> list = mVideoPlayerDao.queryBuilder().where(VideoPlayerDao.Properties.Path.eq(path)).list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }

        return null;
    }

    public void deleteVideoPlayer(String path) {
        if (!TextUtils.isEmpty(path)) {
            mVideoPlayerDao.queryBuilder().where(VideoPlayerDao.Properties.Path.eq(path)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public boolean isExistVideoPlayer(String path) {
        if (!TextUtils.isEmpty(path)) {
            List<VideoPlayer> list = mVideoPlayerDao.queryBuilder().where(VideoPlayerDao.Properties.Path.eq(path)).list();
            if (list != null && list.size() > 0) {
                return true;
            }
        }

        return false;
    }
}
