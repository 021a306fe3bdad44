/*
 * Runs synchronously and returns early on a null url or when no row has that url, so the icon is
 * compressed only when some row will take it.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.db.BookmarkDao;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Stores a page's icon (as PNG bytes) on every bookmark and history row of its url.
 */
public class FaviconSaveTask implements Runnable {

    private final Context context;
    private final String url;
    private final Bitmap favicon;

    public FaviconSaveTask(Context context, String url, Bitmap favicon) {
        this.context = context;
        this.url = url;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        BookmarkDao dao = DatabaseManager.getInstance().getBookmarkDao();
        if (url == null) {
            return;
        }
        // Matches on url alone, so bookmarks and history rows in every privacy space get the icon.
        List<Bookmark> rows = dao.queryBuilder().where(BookmarkDao.Properties.Url.eq(url)).list();
        if (rows.isEmpty()) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        for (Bookmark row : rows) {
            row.setFavicon(bytes);
        }
        // All rows share one byte array and are written in a single transaction.
        dao.updateInTx(rows);
    }
}
