/*
 * Maps a NewsType code to a concrete INewsViewProvider. The cell-tick and Taboola views need only
 * the context, while the H5 type builds a TabPage bound to the given TabItem. Quick-game, unknown
 * and any other codes return null, so callers must check the result.
 */
package com.braranor.browser.homeview.news;

import android.content.Context;

import com.braranor.browser.homeview.news.celltick.CellTickNewsView;
import com.braranor.browser.homeview.news.taboola.TaboolaView;
import com.braranor.browser.homeview.tab.TabItem;
import com.braranor.browser.homeview.tab.TabPage;

public class NewsViewFactory {

    public static INewsViewProvider createNewsView(Context context, @NewsType int type, TabItem item) {
        INewsViewProvider iView = null;
        switch (type) {
            case NewsType.NEWS_TYPE_CELL_TICK:
                iView = new CellTickNewsView(context);
                break;
            case NewsType.NEWS_TYPE_TABOOLA:
                iView = new TaboolaView(context);
                break;
            case NewsType.NEWS_TYPE_QUICK_GAME:
                break;
            case NewsType.NEWS_TYPE_H5:
                // The item is used only in this case, so other types accept a null item.
                TabPage tabPage = new TabPage(context);
                tabPage.setTabItem(item);
                iView = tabPage;
                break;
        }
        return iView;
    }
}
