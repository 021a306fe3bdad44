/*
 * Does its work synchronously in run through the shared BookmarkDao: one query limited to a single
 * row, then one insert or one update.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.content.Context;

import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.BookmarkDao;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.util.List;

/**
 * Records a visited page in the history: the history row of the url in this privacy space gets
 * one more visit and the new title and date, or is created.
 */
public class BrowsingRecordTask implements Runnable {

    private final Context context;
    private final String title;
    private final String url;
    private final String privacyId;

    public BrowsingRecordTask(Context context, String title, String url, String privacyId) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.privacyId = privacyId;
    }

    @Override
    public void run() {
        BookmarkDao dao = DatabaseManager.getInstance().getBookmarkDao();
        long now = System.currentTimeMillis();
        // Bookmark false keeps saved bookmarks of the same url out of the match, so only history
        // rows are counted.
        List<Bookmark> rows = dao.queryBuilder()
                .where(BookmarkDao.Properties.Url.eq(url),
                        BookmarkDao.Properties.Bookmark.eq(false),
                        BookmarkDao.Properties.PrivacyId.eq(privacyId))
                .limit(1).list();
        // A null or empty title falls back to the url, so a page without a title is recorded with
        // its url as the title.
        String pageTitle = title == null || title.isEmpty() ? url : title;
        if (rows.isEmpty()) {
            dao.insert(new Bookmark(null, pageTitle, url, 1, now, now, false, null, 0, 0, 0,
                    privacyId, null, null, null));
        } else {
            Bookmark row = rows.get(0);
            // A third visit to the same url in the same privacy space turns a count of 2 into 3
            // and moves the date to now.
            row.setVisits(row.getVisits() + 1);
            row.setTitle(pageTitle);
            row.setDate(now);
            dao.update(row);
        }
    }
}
