/*
 * Builds suggestion entries from the most visited bookmarks of the current privacy space.
 * buildSuggestions asks loadRecentBookmarks for a filtered list and wraps each bookmark as a
 * SearchItem. The filtering drops empty and ".js" URLs, and through isDuplicate and isExcludedUrl
 * it also drops excluded hosts and repeated top domains. deleteMatchingBookmark removes one
 * matching bookmark within the same time window.
 */
package com.braranor.browser.mini.ui.searchinput.mix;

import android.text.TextUtils;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.mini.ui.searchinput.SearchItem;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSuggestions {
    private static final int HISTORY_MAX_ITEM = 3;
    private static final int TOTAL_MAX_ENRTY = 10;
    /**
     * 30 days is 2,592,000,000 ms, which is more than an int can hold. The last factor is
     * therefore a long, so the final multiplication is done in long.
     */
    private static long historyWindowMillis = 30 * 24 * 60 * 60 * 1000L;//30 days
    // Search and ad hosts that are never suggested
    private static final String[] excludedDomains = {"mplore.com", "google.com", "bing.com", "eportalmobile.com", "yahoo.com", "searchthis.com", "yandex.ru/search", "cyratra.com", "appsflyer.com", "airfind.com", "baidu.com", "sogou.com", "yandex.com", "browser-vendor.example"};

    public static List<SearchItemInfo> buildSuggestions() {

        List<SearchItemInfo> items = new ArrayList<>();

        ArrayList<Bookmark> historyItems = loadRecentBookmarks();

        int size = historyItems.size();
        for (int i = 0; i < size; ++i) {
            Bookmark bi = historyItems.get(i);
            SearchItem model = new SearchItem();
            model.setUrl(bi.getUrl());
            model.setTitle(bi.getTitle());
            // Every bookmark suggestion carries the "most_visited" icon key.
            model.setIconUri("most_visited");
            items.add(model);
        }
        return items;
    }


    private static ArrayList<Bookmark> loadRecentBookmarks() {
        ArrayList<Bookmark> list = new ArrayList<>();
        try {
            // Passes HISTORY_MAX_ITEM, the 30-day window and the current privacy space id to the
            // query. If the query or the loop throws, the exception is printed and whatever was
            // collected so far is returned.
            List<Bookmark> bookmarks = DatabaseManager.getInstance().queryTopBookmarks(HISTORY_MAX_ITEM, historyWindowMillis, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
            for (Bookmark bookmark : bookmarks) {
                String bookmarkUrl = bookmark.getUrl();
                if (TextUtils.isEmpty(bookmarkUrl)) {
                    continue;
                }
                if (bookmarkUrl.endsWith(".js")) {
                    continue;
                }
                // The duplicate check also applies the excluded-host test, so an excluded URL is
                // skipped even while the list is still empty.
                if (isDuplicate(bookmark, list)) {
                    continue;
                }
                // The list is capped at TOTAL_MAX_ENRTY entries, and any further bookmarks are
                // skipped.
                if (list.size() < TOTAL_MAX_ENRTY) {
                    list.add(bookmark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static boolean isDuplicate(Bookmark bookmark, ArrayList<Bookmark> list) {
        String bookmarkUrl = null;
        if (bookmark != null) {
            bookmarkUrl = bookmark.getUrl();
            if (isExcludedUrl(bookmarkUrl)) {
                return true;
            }
        }
        if (list == null || list.size() <= 0) {
            return false;
        }
        for (Bookmark item : list) {
            if (item == null) {
                continue;
            }
            String url = item.getUrl();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(bookmarkUrl)) {
                continue;
            }
            // Two URLs collide when both give the same non-empty domain string. For example, an
            // earlier domain "x" and a new domain "x" return true. An earlier domain that is empty
            // or different, say "y", moves the loop on to the next item.
            String preDomain = URLUtils.getTopSiteDomainName(url);
            String currDomain = URLUtils.getTopSiteDomainName(bookmarkUrl);
            // A url without a top domain counts as a duplicate as well
            if (!TextUtils.isEmpty(currDomain) && (TextUtils.isEmpty(preDomain) || !preDomain.equals(currDomain))) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static boolean isExcludedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < excludedDomains.length; ++i) {
                // This is a plain substring test over the whole URL. An entry such as
                // "yandex.ru/search" matches only that path. "google.com" matches wherever it
                // appears in the URL, query string included.
                if (url.contains(excludedDomains[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void deleteMatchingBookmark(String url, String title, String privacySpaceId) {
        DatabaseManager dbm = DatabaseManager.getInstance();
        // Only the first match is deleted; a null or empty result leaves the database unchanged.
        ArrayList<Bookmark> ret = dbm.searchBookmarks(url, title, historyWindowMillis, privacySpaceId);
        if (ret != null) {
            if (ret.isEmpty()) {
                return;
            }
            Bookmark bm = ret.get(0);
            dbm.deleteBookmark(bm);
        }
    }
}
