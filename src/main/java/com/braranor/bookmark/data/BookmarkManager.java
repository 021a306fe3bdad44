/*
 * Stores bookmarks and browsing history in one Bookmark table through BookmarkDao, and every query
 * is scoped by a privacy id string that callers pass in. A boolean bookmark column separates saved
 * bookmarks (true) from history (false). Type 1 rows, created with an empty URL, act as folders
 * that other rows point to through folderId. The constructor takes the session and DAO from
 * DatabaseManager and opens its own "browser" database only when either is missing. Every later
 * query and write goes through bookmarkDao. History listings and history searches drop URLs that
 * contain a blocked domain.
 */
package com.braranor.bookmark.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.BookmarkDao;
import com.braranor.sumebrowser.core.db.BrowserDaoMaster;
import com.braranor.sumebrowser.core.db.BrowserDaoSession;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {
    /**
     * isBlockedUrl matches these as plain substrings anywhere in a URL, so subdomains, paths and
     * query strings that contain them match too.
     */
    private static final String[] blockedDomains = {"homesite.example", "partnerhub.example"};

    private Context context;
    private BrowserDaoSession daoSession;
    private BrowserDaoMaster daoMaster;
    private BookmarkDao bookmarkDao;
    /**
     * Set lazily by getInstance under double-checked locking; the public constructor can still
     * build separate instances.
     */
    private static BookmarkManager instance;
    private SQLiteDatabase database;

    /**
     * The context from the first call is the one kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static BookmarkManager getInstance(Context context) {
        if (null == instance) {
            synchronized (BookmarkManager.class) {
                if (null == instance) {
                    instance = new BookmarkManager(context);
                }
            }
        }
        return instance;
    }

    public BookmarkManager(Context context) {
        this.context = context;
        // The session and the DAO each fall back to openSession on their own when DatabaseManager
        // returns null for them.
        daoSession = DatabaseManager.getInstance().getDaoSession();
        if (daoSession == null) {
            daoSession = openSession();
        }
        bookmarkDao = DatabaseManager.getInstance().getBookmarkDao();
        if (bookmarkDao == null) {
            bookmarkDao = openSession().getBookmarkDao();
        }
    }

    /**
     * Uses a helper named to drop tables on schema upgrade. As a side effect it also sets the
     * database, daoMaster and daoSession fields.
     */
    private BrowserDaoSession openSession() {
        BrowserDaoMaster.DropOnUpgradeOpenHelper helper = new BrowserDaoMaster.DropOnUpgradeOpenHelper(
                context,
                "browser",
                null);
        database = helper.getWritableDatabase();
        daoMaster = new BrowserDaoMaster(database);
        daoSession = daoMaster.newSession();

        return daoSession;
    }

    /**
     * Deletes a folder's subtree depth first. Each bookmark-flagged child that getFolderBookmarks
     * lists for this privacy id is passed back in as a folder id, so nested rows are removed
     * before the parent's own row is deleted by key. The children are first copied into a separate
     * list, and the loop walks that copy.
     */
    public void deleteFolder(long folderId, String idCode) {
        List<Bookmark> bookmarks = new ArrayList<>();

        List<Bookmark> bookmarksList = getFolderBookmarks(folderId, idCode);

        for (Bookmark bookmark : bookmarksList) {
            bookmarks.add(bookmark);
        }

        int bookmarkSize = bookmarks.size();
        if (bookmarkSize > 0) {
            for (int i = 0; i < bookmarkSize; i++) {
                Bookmark bookmark = bookmarks.get(i);
                deleteFolder(bookmark.getId(), idCode);
            }
        } else {
            bookmarkDao.deleteByKey(folderId);
        }

        bookmarkDao.deleteByKey(folderId);
    }

    /**
     * Returns bookmark rows that sit directly inside folderId, newest date first, with folder rows
     * moved ahead of plain entries.
     */
    public List<Bookmark> getFolderBookmarks(long folderId, String idCode) {
        // Clears the session's identity-scope caches, so the query below reads current rows
        // instead of cached entities.
        daoSession.clearIdentityScopes();
        List<Bookmark> folderBookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.FolderId.eq(folderId),
                        BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .orderDesc(BookmarkDao.Properties.Date)
                .list();

        // An empty or null result is returned as it came, without sorting.
        if (null != folderBookmarks && !folderBookmarks.isEmpty()) {
            return sortFoldersFirst(folderBookmarks);
        } else {
            return folderBookmarks;
        }
    }

    /**
     * Matches on id and privacy id only, without the bookmark flag, so a history row can match
     * too. Returns "" when there is no match.
     */
    public String getTitleById(long id, String idCode) {
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.PrivacyId.eq((Object) idCode),
                        BookmarkDao.Properties.Id.eq(id))
                .limit(1)
                .list();

        if (null != bookmarks && !bookmarks.isEmpty()) {
            return bookmarks.get(0).getTitle();
        }

        return "";
    }

    /**
     * Splits the list by type in a stable way: type 1 rows come first, then all others, and each
     * group keeps its incoming order. Example: [A entry d=9, F folder d=7, B entry d=5] becomes
     * [F, A, B]. The passed list is cleared and refilled, and that same object is returned.
     */
    private List<Bookmark> sortFoldersFirst(List<Bookmark> values) {
        List<Bookmark> folders = new ArrayList<>();
        List<Bookmark> bookmarks = new ArrayList<>();
        Bookmark entry;
        for (int i = 0; i < values.size(); i++) {
            entry = values.get(i);
            if (entry.getType() == 1) {
                folders.add(entry);
            } else {
                bookmarks.add(entry);
            }
        }
        values.clear();
        if (!folders.isEmpty()) {
            values.addAll(folders);
            folders.clear();
        }
        if (!bookmarks.isEmpty()) {
            values.addAll(bookmarks);
            bookmarks.clear();
        }
        return values;
    }

    /**
     * A null or empty URL is never blocked. Otherwise the method returns true at the first blocked
     * domain found as a substring.
     */
    private boolean isBlockedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < blockedDomains.length; i++) {
                if (url.contains(blockedDomains[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts a type 1 row with an empty URL under folderId. Returns true when nothing is inserted
     * (empty title, negative folderId, or a bookmark row with the same title already in that
     * folder) and false after inserting.
     */
    public boolean addBookmark(String title, long folderId, String idCode) {
        if (TextUtils.isEmpty(title) || folderId < 0 || isBookmarkInFolder(title, folderId, idCode)) {
            return true;
        }

        // Argument order, as copyBookmark's getters show: id, title, url, visits, date, created,
        // bookmark flag, favicon, folderId, type, an unnamed int, privacy id, then three unnamed
        // values. The two clock reads can differ by a millisecond.
        Bookmark bookmark = new Bookmark(
                null,
                title,
                "",
                0,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                true,
                null,
                folderId,
                1,
                0,
                idCode,
                null,
                null,
                null);

        bookmarkDao.insert(bookmark);
        return false;
    }

    /**
     * Compares exact title, folder and privacy id among bookmark rows only; type and URL are
     * ignored.
     */
    public boolean isBookmarkInFolder(String title, long folderId, String idCode) {
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.FolderId.eq(folderId),
                        BookmarkDao.Properties.Title.eq((Object) title),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .list();
        return null != bookmarks && !bookmarks.isEmpty();
    }

    /**
     * Bookmark rows of one type, returned in no set order.
     */
    public List<Bookmark> getBookmarksByType(int type, String idCode) {
        return bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.Type.eq(type),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .list();
    }

    /**
     * Skips a null argument. Deduplicates by title alone within the privacy id, so a new URL under
     * an existing title is not inserted. The given entity object itself is inserted.
     */
    public void insertIfAbsent(Bookmark bookmark) {
        if (null != bookmark && !existsByTitle(bookmark.getTitle(), bookmark.getPrivacyId())) {
            bookmarkDao.insert(bookmark);
        }
    }

    private boolean existsByTitle(String title, String idCode) {
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Title.eq((Object) title), BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode))
                .orderDesc(BookmarkDao.Properties.Date)
                .list();
        return null != bookmarks && !bookmarks.isEmpty();
    }

    /**
     * Refreshes the date of the newest row with this URL and privacy id. findByUrl ignores the
     * bookmark flag, so this can be a history row; a newer date moves the row up in date-ordered
     * lists.
     */
    public void touchBookmark(Bookmark bookmark) {
        if (null != bookmark) {
            Bookmark find = findByUrl(bookmark.getUrl(), bookmark.getPrivacyId());
            if (null != find) {
                find.setDate(System.currentTimeMillis());
                bookmarkDao.update(find);
            }
        }
    }

    /**
     * Returns the most recently dated row for this URL and privacy id, bookmark or history, or
     * null when none exists.
     */
    public Bookmark findByUrl(String url, String idCode) {
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Url.eq((Object) url), BookmarkDao.Properties.PrivacyId.eq((Object) idCode))
                .orderDesc(BookmarkDao.Properties.Date)
                .list();
        if (!bookmarks.isEmpty()) {
            return bookmarks.get(0);
        }
        return null;
    }

    public void deleteBookmark(Bookmark bookmark) {
        if (null != bookmark) {
            bookmarkDao.delete(bookmark);
        }
    }

    /**
     * Builds a new list of history rows, newest first, leaving out null entries and blocked URLs.
     * When nothing matches the list is empty, not null.
     */
    public ArrayList<Bookmark> getHistory(String idCode) {
        ArrayList<Bookmark> history = new ArrayList<>();
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Bookmark.eq(false), BookmarkDao.Properties.PrivacyId.eq((Object) idCode))
                .orderDesc(BookmarkDao.Properties.Date)
                .list();
        if (bookmarks != null && !bookmarks.isEmpty()) {
            for (Bookmark bookmark : bookmarks) {
                if (null != bookmark && !isBlockedUrl(bookmark.getUrl())) {
                    history.add(bookmark);
                }
            }
        }
        return history;
    }

    /**
     * Uses the same title-only check as insertIfAbsent. It inserts a fresh entity with a null id,
     * so the source object is left as it was. The copy forces the bookmark flag to true and resets
     * the unnamed int to 0, which lets a history row become a bookmark with the same URL, dates,
     * favicon and folder.
     */
    public void copyBookmark(Bookmark bookmark) {
        if (null != bookmark && !existsByTitle(bookmark.getTitle(), bookmark.getPrivacyId())) {
            Bookmark newBookmark = new Bookmark(
                    null,
                    bookmark.getTitle(),
                    bookmark.getUrl(),
                    bookmark.getVisits(),
                    bookmark.getDate(),
                    bookmark.getCreated(),
                    true,
                    bookmark.getFavicon(),
                    bookmark.getFolderId(),
                    bookmark.getType(),
                    0,
                    bookmark.getPrivacyId(),
                    null,
                    null,
                    null);
            bookmarkDao.insert(newBookmark);
        }
    }

    /**
     * Counts only bookmark rows, so a URL that appears only in history gives false.
     */
    public boolean hasUrl(String url, String idCode) {
        List<Bookmark> bookmarkRecords = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Url.eq((Object) url), BookmarkDao.Properties.PrivacyId.eq((Object) idCode),
                        BookmarkDao.Properties.Bookmark.eq(true))
                .orderDesc(BookmarkDao.Properties.Date)
                .list();
        return null != bookmarkRecords && !bookmarkRecords.isEmpty();
    }

    /**
     * Does nothing when the title or URL is empty. Otherwise it inserts a type 0 row with no
     * duplicate check and the same timestamp for date and created.
     */
    public void addBookmarkWithIcon(String title, String url, byte[] iconData, long destFolderId, String idCode) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            long curr = System.currentTimeMillis();
            bookmarkDao.insert(new Bookmark(
                    null,
                    title,
                    url,
                    0,
                    curr,
                    curr,
                    true,
                    iconData,
                    destFolderId,
                    0,
                    0,
                    idCode,
                    null,
                    null,
                    null)
            );
        }
    }

    /**
     * Updates only the first bookmark row in folderId whose title equals the old title. The
     * refreshed date moves that row to the top of its group in getFolderBookmarks. Does nothing
     * when no row matches.
     */
    public void renameBookmark(String newName, String title, long folderId, String idCode) {
        List<Bookmark> bookmarkRecords = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Title.eq((Object) title),
                        BookmarkDao.Properties.FolderId.eq(folderId),
                        BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .limit(1)
                .list();
        if (null != bookmarkRecords && !bookmarkRecords.isEmpty()) {
            Bookmark bookmarkRecord = bookmarkRecords.get(0);
            bookmarkRecord.setTitle(newName);
            bookmarkRecord.setDate(System.currentTimeMillis());
            bookmarkDao.update(bookmarkRecord);
        }
    }

    /**
     * Works as an upsert keyed on the old title and URL, not on the folder. A match gets the new
     * values and is moved to folderId. With no match, for example when the old title "A" and URL
     * "u" exist nowhere, a new type 0 row is inserted from newTitle and newUrl alone.
     */
    public void saveBookmark(String title, String url, String newTitle, String newUrl, long folderId, String idCode) {
        List<Bookmark> bookmarkRecords = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Title.eq((Object) title),
                        BookmarkDao.Properties.Url.eq((Object) url),
                        BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .limit(1)
                .list();

        if (null != bookmarkRecords && !bookmarkRecords.isEmpty()) {
            Bookmark bookmarkRecord = bookmarkRecords.get(0);
            bookmarkRecord.setTitle(newTitle);
            bookmarkRecord.setUrl(newUrl);
            bookmarkRecord.setFolderId(folderId);
            bookmarkRecord.setDate(System.currentTimeMillis());
            bookmarkDao.update(bookmarkRecord);
        } else {
            bookmarkDao.insert(new Bookmark(
                    null,
                    newTitle,
                    newUrl,
                    0,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    true,
                    null,
                    folderId,
                    0,
                    0,
                    idCode,
                    null,
                    null,
                    null)
            );
        }
    }

    /**
     * True only when one bookmark row matches title, URL, folder and privacy id together.
     */
    public boolean existsInFolder(String title, String url, long folderId, String idCode) {
        List<Bookmark> bookmarkRecords = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Title.eq((Object) title),
                        BookmarkDao.Properties.Url.eq((Object) url),
                        BookmarkDao.Properties.Bookmark.eq(true),
                        BookmarkDao.Properties.FolderId.eq(folderId),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode)
                )
                .limit(1)
                .list();

        return null != bookmarkRecords && !bookmarkRecords.isEmpty();
    }

    /**
     * Finds titles that contain the keyword anywhere, limited to type 0 so folder rows never
     * appear; % or _ in the keyword act as wildcards. isFavorite picks bookmarks (true) or history
     * (false), and the results come in no set order.
     */
    public List<Bookmark> searchBookmarks(String keyword, String idCode, boolean isFavorite) {
        // The String overload matches the title by pattern rather than equality
        List<Bookmark> bookmarks = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.Title.like("%" + keyword + "%"),
                        BookmarkDao.Properties.Type.eq(0),
                        BookmarkDao.Properties.PrivacyId.eq((Object) idCode),
                        BookmarkDao.Properties.Bookmark.eq(isFavorite)
                )
                .list();

        // Only history results are filtered against blocked domains. Favorite results, and any
        // empty or null list, are returned unchanged.
        if (!isFavorite && null != bookmarks && !bookmarks.isEmpty()) {
            List<Bookmark> history = new ArrayList<>();
            for (Bookmark bookmark : bookmarks) {
                if (null != bookmark && !isBlockedUrl(bookmark.getUrl())) {
                    history.add(bookmark);
                }
            }
            return history;
        }

        return bookmarks;
    }
}
