/*
 * Shows up to ten most-visited entries in a five-column grid in the search input panel, and hides
 * itself when there is nothing to show. loadMostVisited builds the list on a pool thread through
 * BookmarkSuggestions and swaps it in on the main thread, where refreshView hands it to the
 * adapter. A tap opens the entry and closes the panel through the callback, then logs an analytics
 * event. A long press offers a menu whose delete item removes the entry from storage and from the
 * grid.
 */
package com.braranor.browser.mini.ui.searchinput.mix.most;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.mini.ui.searchinput.ChildLinearLayout;
import com.braranor.browser.mini.ui.searchinput.SearchInputCallback;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.browser.mini.ui.searchinput.mix.BookmarkSuggestions;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.ThirdUrlHandler;
import com.braranor.commontools.utils.URLUtils;

import java.util.ArrayList;
import java.util.List;

public class MostVisitedView extends ChildLinearLayout implements View.OnClickListener, MostVisitedAdapter.ItemActionListener {
    private TextView titleView;

    private ImageView moreView;

    private RecyclerView recyclerView;
    private MostVisitedAdapter adapter;

    /**
     * Written only on the main thread by loadMostVisited and stays null until the first load
     * completes.
     */
    private ArrayList<SearchItemInfo> visitedItems;

    /**
     * The section starts hidden with 12dp padding on every side; no entries appear until
     * loadMostVisited is called.
     */
    public MostVisitedView(Context context, SearchInputCallback callback) {
        super(context);

        helper = callback;

        LayoutInflater.from(context).inflate(R.layout.cg, this);

        setOrientation(VERTICAL);

        int padding = DensityUtils.dip2px(context, 12F);
        setPadding(padding, padding, padding, padding);

        initViews();
    }

    public void loadMostVisited() {
        // A fresh list is made on every load and handed over on the main thread, so a background
        // task never touches the list the view is showing.
        ThreadPoolManager
                .getInstance()
                .executor(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<SearchItemInfo> items = new ArrayList<>();
                        List<SearchItemInfo> visitedItemInfoList = BookmarkSuggestions.buildSuggestions();
                        if (!visitedItemInfoList.isEmpty()) {
                            // Keeps at most ten: a result of 25 entries keeps indices 0 to 9,
                            // copied into the fresh list by addAll.
                            items.addAll(visitedItemInfoList.size() > 10 ? visitedItemInfoList.subList(0, 10) : visitedItemInfoList);
                        }

                        HandlerUtils.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                visitedItems = items;
                                refreshView();
                            }
                        });
                    }
                });
    }

    /**
     * An empty list hides the whole section, title included. Because the adapter ignores empty
     * lists, hiding is what takes the last deleted entry off screen.
     */
    private void refreshView() {
        if (visitedItems.isEmpty() || adapter == null)
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            adapter.setItems(visitedItems);
        }
    }

    private void initViews() {
        setVisibility(GONE);

        titleView = findViewById(R.id.ho);
        moreView = findViewById(R.id.hn);

        titleView.setText(getResources().getString(com.braranor.commontools.R.string.search_most_visited));
        moreView.setOnClickListener(this);
        moreView.setVisibility(GONE);
        recyclerView = findViewById(R.id.n8);

        // visitedItems is still null here, so the adapter starts with no entries.
        adapter = new MostVisitedAdapter(context, visitedItems);
        adapter.setListener(this);

        // Five columns, so the ten-entry cap fills at most two rows.
        GridLayoutManager manager = new GridLayoutManager(context, 5);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {

        }
    }

    @Override
    public void onItemLongClick(final int position, View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.inflate(R.menu.c);

        Menu menu = popupMenu.getMenu();

        // The view must be created with an Activity context, otherwise this cast throws
        // ClassCastException.
        PopupMenuHelper popupMenuHelper = new PopupMenuHelper((Activity) context);
        popupMenuHelper.setOnPopItemClickListener(new PopupMenuHelper.OnPopItemClickListener() {
            @Override
            public void onPopItemClick(int itemId) {
                // Only the delete item is acted on; any other menu item does nothing.
                if (itemId == R.id.n9) {
                    SearchItemInfo info = visitedItems.get(position);

                    if (info != null) {
                        // The bookmark is deleted under the current privacy space id before the
                        // entry leaves the in-memory list; refreshView then rebinds or hides the
                        // section.
                        BookmarkSuggestions.deleteMatchingBookmark(info.getUrl(), info.getTitle(),
                                DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
                        visitedItems.remove(position);
                        refreshView();
                    }

                }
            }
        });

        popupMenuHelper.show(menu, v);
    }

    @Override
    public void onItemClick(String title, String url) {
        // Valid URLs open in the browser; any other string is handed to ThirdUrlHandler.
        boolean isUrl = URLUtils.isValidUrl(url);
        if (isUrl)
            BrowserUtils.openUrl(context, url, false);
        else
            ThirdUrlHandler.handleThirdApplication(context, url);

        // Closes the search input after the page is opened.
        if (helper != null)
            helper.onClose();

        logEvent("search_most_visited_click", title, url);
    }

    /**
     * Sends the title and url as string parameters of the named UmeAnalytics event.
     */
    private void logEvent(String event, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        UmeAnalytics.logEvent(context, event, bundle);
    }
}
