package com.braranor.commonview.searchbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.commontools.R;

/**
 * desc   : Search field with a cancel button. Focusing the field enters search mode; every text
 *          change is reported; cancel or back leaves search mode and clears the text.
 */
public class SearchbarView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener,
        View.OnClickListener {

    public interface SearchBarListener {
        /** The current text, on every change (also "" when the search is reset). */
        void onSearchContent(String content);

        void onFocusChange(boolean hasFocus);
    }

    private EditText editText;
    private TextView cancelView;
    private boolean searchMode;
    private SearchBarListener listener;

    public SearchbarView(Context context) {
        this(context, null);
    }

    public SearchbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setHint(R.string.commonview_search_hint);
        editText.setSingleLine(true);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        // Zero width with weight 1 lets the field take all room the cancel button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancelView = new TextView(context);
        cancelView.setText(R.string.commonview_search_cancel);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setVisibility(GONE);
        cancelView.setOnClickListener(this);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * Same as isSearchMode.
     */
    public boolean isSearching() {
        return searchMode;
    }

    /**
     * Leaves search mode: the text is cleared (reported as "" while no longer in search mode),
     * the keyboard is hidden and focus is given up.
     */
    public void resetSearch() {
        // Cleared before setText, so the "" reported by afterTextChanged arrives while
        // isSearchMode() is already false.
        searchMode = false;
        cancelView.setVisibility(GONE);
        // Triggers afterTextChanged, which reports "" to the listener.
        editText.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // clearFocus reports the loss through onFocusChange; otherwise it is reported directly, so
        // the listener hears onFocusChange(false) either way.
        if (editText.hasFocus()) {
            editText.clearFocus();
        } else if (listener != null) {
            listener.onFocusChange(false);
        }
    }

    /** Back leaves search mode; returns false when there was none to leave. */
    public boolean handleBack() {
        if (!searchMode) return false;
        resetSearch();
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (listener != null) listener.onFocusChange(hasFocus);
        // Only the first focus gain enters search mode and reports the keyword; later focus gains
        // while searching only report the focus.
        if (hasFocus && !searchMode) {
            searchMode = true;
            cancelView.setVisibility(VISIBLE);
            // entering search mode reports the current keyword (empty at first), so lists switch to search
            if (listener != null) listener.onSearchContent(editText.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        resetSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for every change, including setText from code and changes made outside search
        // mode.
        if (listener != null) listener.onSearchContent(s.toString());
    }
}
