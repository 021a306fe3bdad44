/*
 * Vertical container that stacks the most visited section above the search history section and
 * hands the shared SearchInputCallback to both. loadData refreshes both sections. reset only
 * updates the history section's privacy space id and does not reload it.
 */
package com.braranor.browser.mini.ui.searchinput.mix;

import android.content.Context;
import android.widget.LinearLayout;

import com.braranor.browser.mini.ui.searchinput.ChildLinearLayout;
import com.braranor.browser.mini.ui.searchinput.SearchInputCallback;
import com.braranor.browser.mini.ui.searchinput.mix.history.SearchHistoryView;
import com.braranor.browser.mini.ui.searchinput.mix.most.MostVisitedView;

public class MixedView extends ChildLinearLayout {

    private Context context;

    private MostVisitedView mostVisitedView;
    private SearchHistoryView historyView;


    public MixedView(Context context, SearchInputCallback helper) {
        super(context);
        this.context = context;
        // helper is inherited from ChildLinearLayout and must be set before initViews hands it to
        // the child sections.
        this.helper = helper;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        // Most visited has to be added first: addView at index 1 on an empty layout would throw,
        // because the index may not exceed the child count.
        initMostVisited();
        initHistory();
    }

    private void initHistory() {
        historyView = new SearchHistoryView(context, helper);
        addView(historyView, 1);
    }

    private void initMostVisited() {
        mostVisitedView = new MostVisitedView(context, helper);
        addView(mostVisitedView, 0);
    }

    public void loadData() {
        if (mostVisitedView != null) {
            mostVisitedView.loadMostVisited();
        }
        if (historyView != null) {
            historyView.loadHistory();
        }
    }

    @Override
    public void reset() {
        if (historyView != null) {
            historyView.onPrivacySpaceChanged();
        }
    }
}
