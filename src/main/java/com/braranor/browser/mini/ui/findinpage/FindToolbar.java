/*
 * Runs find-in-page on one tab. activate() binds the current tab to findListener and raises the
 * keyboard. Each edit of the query then searches that tab, results come back through findListener
 * and appear as "current/total", and deactivate() clears the highlights, unbinds the tab and hides
 * the bar. findTab is the tab bound at activation, or null, and every search step checks it first.
 * onFinishInflate() must have run before activate(), because it looks up the child views that the
 * other methods use.
 */
package com.braranor.browser.mini.ui.findinpage;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

/**
 * The find-in-page bar: a query box, the "current/total" match count, previous/next and close.
 * Typing searches the current tab; the bar reports its showing and hiding to one observer.
 */
public class FindToolbar extends LinearLayout implements View.OnClickListener {
    private FindQuery findQuery;
    private TextView statusView;
    private View prevButton;
    private View nextButton;
    private View closeButton;

    private TabModelSelector tabModelSelector;
    private FindToolbarObserver observer;
    private Tab findTab;

    /**
     * The engine's ordinal is 0-based while the display is 1-based; for example, ordinal 2 of 5
     * matches shows "3/5", and no matches shows "0/0".
     */
    private final FindListener findListener = new FindListener() {
        @Override
        public void onFindResult(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
            showResult(numberOfMatches > 0 ? activeMatchOrdinal + 1 : 0, numberOfMatches);
        }

        @Override
        public void onMatchCount(int numberOfMatches) {
            // Only a count is known here, so the first match is shown as current; for example, 4
            // matches shows "1/4".
            showResult(numberOfMatches > 0 ? 1 : 0, numberOfMatches);
        }
    };

    public FindToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, so these fields stay null until
        // this point.
        findQuery = (FindQuery) findViewById(R.id.mini_find_query);
        statusView = (TextView) findViewById(R.id.mini_find_status);
        prevButton = findViewById(R.id.mini_find_prev);
        nextButton = findViewById(R.id.mini_find_next);
        closeButton = findViewById(R.id.mini_find_close);
        findQuery.setFindToolbar(this);
        findQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a search, including the setText("") in activate(), which
                // therefore clears any old highlights on the newly bound tab.
                find(s.toString());
            }
        });
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setTabModelSelector(TabModelSelector tabModelSelector) {
        this.tabModelSelector = tabModelSelector;
    }

    public void setActionModeCallbackForTextEdit(ActionMode.Callback callback) {
        findQuery.setCustomSelectionActionModeCallback(callback);
    }

    public void setObserver(FindToolbarObserver observer) {
        this.observer = observer;
    }

    /**
     * Shows the bar over the current tab with an empty query and the keyboard up.
     */
    public void activate() {
        // The tab is fixed at activation; a later tab switch is not followed until activate() runs
        // again.
        findTab = tabModelSelector != null ? tabModelSelector.getCurrentTab() : null;
        if (findTab != null) {
            findTab.setFindListener(findListener);
        }
        setVisibility(VISIBLE);
        // The listener is attached before this line, so the empty-text search this triggers runs
        // against the tab just bound.
        findQuery.setText("");
        findQuery.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(findQuery, 0);
        }
        if (observer != null) {
            observer.onShow();
        }
    }

    /**
     * Clears the highlighted matches, hides the keyboard and the bar.
     */
    public void deactivate() {
        // An already hidden bar returns early, so repeated calls clear nothing twice and the
        // observer gets one onHide per hide.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (findTab != null) {
            // Matches are cleared before the listener is removed, and findTab is nulled so later
            // edits stop searching.
            findTab.clearFindMatches();
            findTab.setFindListener(null);
            findTab = null;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(findQuery.getWindowToken(), 0);
        }
        findQuery.clearFocus();
        setVisibility(GONE);
        if (observer != null) {
            observer.onHide();
        }
    }

    public void findNext(boolean forward) {
        // Stepping to the next or previous match needs a bound tab and a non-empty query;
        // otherwise there is nothing to step through.
        if (findTab != null && !TextUtils.isEmpty(findQuery.getText())) {
            findTab.findNext(forward);
        }
    }

    private void find(String text) {
        if (findTab == null) {
            return;
        }
        // An empty query clears the highlights and the status text instead of searching for an
        // empty string.
        if (TextUtils.isEmpty(text)) {
            findTab.clearFindMatches();
            statusView.setText("");
        } else {
            findTab.findString(text);
        }
    }

    private void showResult(int current, int total) {
        // The status string takes current and total as its two format arguments.
        statusView.setText(getContext().getString(R.string.mini_find_status, current, total));
    }

    @Override
    public void onClick(View v) {
        if (v == prevButton) {
            findNext(false);
        } else if (v == nextButton) {
            findNext(true);
        } else if (v == closeButton) {
            deactivate();
        }
    }
}
