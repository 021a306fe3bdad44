/*
 * Search history section of the search input: a titled list of earlier keywords for the current
 * privacy space, with a clear-all button. loadHistory reads the keywords on a pool thread into the
 * items list and posts updateVisibility to the main thread. updateVisibility copies them into the
 * SearchHistoryAdapter and shows or hides the section. The privacy space id is captured at
 * construction and again in onPrivacySpaceChanged, and both loading and clearing use it. Tapping a
 * row submits its keyword through the SearchInputCallback with "history" as the source.
 */
package com.braranor.browser.mini.ui.searchinput.mix.history;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.SearchHistory;
import com.braranor.browser.mini.ui.searchinput.ChildLinearLayout;
import com.braranor.browser.mini.ui.searchinput.SearchInputCallback;
import com.braranor.browser.mini.ui.searchinput.SearchItem;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class SearchHistoryView extends ChildLinearLayout implements View.OnClickListener, SearchHistoryAdapter.HistoryItemListener {

    private TextView titleView;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private SearchHistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * loadHistory fills this list off the main thread. The adapter holds its own copy, so rows on
     * screen change only when updateItems runs on the main thread.
     */
    private ArrayList<SearchItemInfo> items = new ArrayList<>();

    private String privacySpaceId;

    public SearchHistoryView(Context context, SearchInputCallback helper) {
        super(context);
        this.helper = helper;
        LayoutInflater.from(context).inflate(R.layout.d3, this);
        setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dip2px(context, 12.0F);
        // 12 dp on every side, converted to pixels for the current density.
        setPadding(padding, padding, padding, padding);
        initPrivacySpace();
        initViews();
    }

    private void initPrivacySpace() {
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private void initViews() {
        // The section stays hidden until a load finds at least one keyword.
        setVisibility(GONE);
        titleView = (TextView) findViewById(R.id.ho);
        clearButton = (ImageView) findViewById(R.id.hn);
        titleView.setText(getResources().getString(com.braranor.commontools.R.string.search_history));
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.pz);
        // Turning off vertical scrolling stops the list from taking vertical scroll gestures
        // itself.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchHistoryAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(com.braranor.commontools.R.string.clear_all)
                    .content(com.braranor.commontools.R.string.clear_all_message)
                    .negativeText(com.braranor.commontools.R.string.cancel)
                    .positiveText(com.braranor.commontools.R.string.clear)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // onAny fires for every button, so only the positive button clears
                            // anything and cancel does nothing.
                            if (which == DialogAction.POSITIVE) {
                                items.clear();
                                // Deletes the stored keywords of the current privacy space. The
                                // empty list is then pushed to the adapter so no stale rows
                                // remain.
                                DataProvider.getInstance().getAppDatabase().deleteAllSearchHistory(privacySpaceId);
                                if (adapter != null) {
                                    adapter.updateItems(items);
                                }
                                setVisibility(GONE);
                            }
                        }
                    })
                    .show();
        }
    }

    public void loadHistory() {
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt from scratch on each call, so repeated loads do not pile up
                // entries.
                items.clear();
                ArrayList<SearchHistory> histories = DataProvider.getInstance().getAppDatabase().getAllSearchHistory(privacySpaceId);
                if (histories != null && !histories.isEmpty()) {
                    for (SearchHistory history : histories) {
                        SearchItem item = new SearchItem();
                        item.setTitle(history.getKeyword());
                        item.setIconUri("history");
                        items.add(item);
                    }
                }
                // Views may only be touched on the main thread, so the show or hide step and the
                // copy into the adapter are posted there.
                HandlerUtils.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility();
                    }
                });
            }
        });
    }

    private void updateVisibility() {
        // When nothing was found the section hides, and the adapter keeps its old rows, which are
        // not visible anyway.
        if (items.isEmpty() || adapter == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            adapter.updateItems(items);
        }
    }

    @Override
    public void onHistoryItemClick(String keyword) {
        if (helper != null) {
            // The tapped keyword is submitted as a search, with "history" as its source.
            helper.onSearchSubmitted(keyword, "history");
        }
    }

    public void onPrivacySpaceChanged() {
        // Only the id changes here; loadHistory has to run afterwards to show that space's
        // keywords.
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }
}
