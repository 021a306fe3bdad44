/*
 * Shared setup and UI helpers for the bookmark tests. start() clears cached singletons and
 * initialises the data provider and browser core, and stop() drains the main looper, drops any tab
 * model and closes both databases; each test calls them in that order. The remaining helpers read
 * rows from a RecyclerView, advance Robolectric's main looper and click a popup menu entry by item
 * id.
 */
package com.braranor.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tab.TabIdManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts data provider and engine as UmeApplication does, on fresh singletons. */
final class BookmarkTestSupport {
    private BookmarkTestSupport() {
    }

    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{DataProvider.class, BrowserCore.class, WebSettingsManager.class,
                AdblockManager.class, DatabaseManager.class, BookmarkManager.class}) {
            // Clears the cached static instance of each class by reflection, so no object bound to
            // a previous test's application or database survives into the next.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // This class keeps its singleton in a field with a different name, so it is reset on its
        // own.
        ReflectionHelpers.setStaticField(TabIdManager.class, "sInstance", null);
        // The data provider is initialised before the browser core, in this order.
        DataProvider.init(app);
        BrowserCore.init(app, 0);
        return app;
    }

    static void stop() {
        // Runs tasks already due on the main looper before the databases close beneath them.
        idle(0);
        if (BrowserCore.getInstance().getTabModel() != null) {
            BrowserCore.getInstance().destroyTabModel();
        }
        DatabaseManager.getInstance().getDaoSession().getDatabase().close();
        DataProvider.getInstance().getAppDatabase().getDaoSession().getDatabase().close();
    }

    static String pid() {
        // The current privacy space id, which every data call in these tests is scoped by.
        return DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    static void idle(long millis) {
        // Advances the paused main looper by the given time and runs the tasks that fall due;
        // idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Titles shown by a RecyclerView or list, in order (the first TextView of each row). */
    static List<String> titles(RecyclerView list, int titleId) {
        List<String> out = new ArrayList<>();
        // Every row must be laid out, since findViewHolderForAdapterPosition gives null for a row
        // that is not.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.add(((TextView) holder.itemView.findViewById(titleId)).getText().toString());
        }
        return out;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item with this id in the popup menu shown last. */
    static void pickMenuItem(int itemId) {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The popup's adapter items are menu items, so each is matched by its item id.
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                popup.performItemClick(i);
                idle(0);
                return;
            }
        }
        // Fails the test with the missing id when no shown entry matches.
        throw new AssertionError("menu item not shown: " + itemId);
    }
}
