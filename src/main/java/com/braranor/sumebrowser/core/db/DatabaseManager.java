package com.braranor.sumebrowser.core.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the engine's "browser" database once per process and answers the queries the engine and
 * the screens built on it need. Until init has run, getDaoSession and getBookmarkDao return null.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private BrowserDaoSession daoSession;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() {
    }

    public synchronized void init(Context context) {
        if (daoSession == null) {
            BrowserDaoMaster.DropOnUpgradeOpenHelper helper =
                    new BrowserDaoMaster.DropOnUpgradeOpenHelper(context.getApplicationContext(), "browser", null);
            daoSession = new BrowserDaoMaster(helper.getWritableDb()).newSession();
        }
    }

    public BrowserDaoSession getDaoSession() {
        return daoSession;
    }

    public BookmarkDao getBookmarkDao() {
        return daoSession == null ? null : daoSession.getBookmarkDao();
    }

    // --- Bookmarks and history ---

    /**
     * Deletes the browsing history (rows whose bookmark flag is false); bookmarks and folders stay.
     */
    public void clearBookmarks() {
        getBookmarkDao().queryBuilder()
                .where(BookmarkDao.Properties.Bookmark.eq(false))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clearIdentityScopes();
    }

    /**
     * The most visited history rows of one privacy space seen within the last windowMillis.
     */
    public List<Bookmark> queryTopBookmarks(int limit, long windowMillis, String privacyId) {
        return historyQuery(windowMillis, privacyId)
                .orderDesc(BookmarkDao.Properties.Visits, BookmarkDao.Properties.Date)
                .limit(limit)
                .list();
    }

    /**
     * History rows of one privacy space with this URL and title, seen within the last windowMillis,
     * newest first.
     */
    public ArrayList<Bookmark> searchBookmarks(String url, String title, long windowMillis, String privacyId) {
        return new ArrayList<>(historyQuery(windowMillis, privacyId)
                .where(BookmarkDao.Properties.Url.eq(url), BookmarkDao.Properties.Title.eq(title))
                .orderDesc(BookmarkDao.Properties.Date)
                .list());
    }

    public void deleteBookmark(Bookmark bookmark) {
        getBookmarkDao().delete(bookmark);
    }

    private QueryBuilder<Bookmark> historyQuery(long windowMillis, String privacyId) {
        return getBookmarkDao().queryBuilder()
                .where(BookmarkDao.Properties.Bookmark.eq(false),
                        BookmarkDao.Properties.PrivacyId.eq(privacyId),
                        BookmarkDao.Properties.Date.ge(System.currentTimeMillis() - windowMillis));
    }

    // --- SSL exceptions ---

    /**
     * @return 0 when no decision is stored for the host and error type, 1 when the user allowed it,
     * 2 when the user refused it.
     */
    public int getSslExceptionStatus(String host, int errorType) {
        SslException exception = findSslException(host, errorType);
        if (exception == null) {
            return 0;
        }
        return exception.getAllow() ? 1 : 2;
    }

    public void saveSslException(String host, int errorType, boolean allow) {
        SslException exception = findSslException(host, errorType);
        if (exception == null) {
            exception = new SslException(null, host, errorType, allow, System.currentTimeMillis());
        } else {
            exception.setAllow(allow);
            exception.setDate(System.currentTimeMillis());
        }
        daoSession.getSslExceptionDao().insertOrReplace(exception);
    }

    private SslException findSslException(String host, int errorType) {
        List<SslException> list = daoSession.getSslExceptionDao().queryBuilder()
                .where(SslExceptionDao.Properties.Host.eq(host),
                        SslExceptionDao.Properties.ErrorType.eq(errorType)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    // --- Marked ads ---

    /**
     * Adds the rules marked on a host to its row (creating it), joined with "," so that the stored
     * value stays one CSS selector list, and counts one more marked ad.
     */
    public AdblockMarkAd addAdblockRule(String host, String rules) {
        AdblockMarkAdDao dao = daoSession.getAdblockMarkAdDao();
        List<AdblockMarkAd> list = dao.queryBuilder()
                .where(AdblockMarkAdDao.Properties.Host.eq(host)).limit(1).list();
        AdblockMarkAd markAd;
        if (list.isEmpty()) {
            markAd = new AdblockMarkAd(null, host, rules, 1, 0, System.currentTimeMillis());
        } else {
            markAd = list.get(0);
            markAd.setRules(markAd.getRules() + "," + rules);
            markAd.setTotal(markAd.getTotal() + 1);
            markAd.setDate(System.currentTimeMillis());
        }
        dao.insertOrReplace(markAd);
        return markAd;
    }

    public List<AdblockMarkAd> getAdblockMarkAds() {
        return daoSession.getAdblockMarkAdDao().queryBuilder()
                .orderDesc(AdblockMarkAdDao.Properties.Date).list();
    }

    public void removeAdblockRules(String host) {
        daoSession.getAdblockMarkAdDao().queryBuilder()
                .where(AdblockMarkAdDao.Properties.Host.eq(host))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clearIdentityScopes();
    }

    // --- Geolocation ---

    public void clearGeolocations() {
        daoSession.getGeolocationDao().deleteAll();
    }
}
