/*
 * Shows search suggestions for the typed text as a vertical list. requestSuggestions fills the
 * current engine's suggestion URL template and starts SuggestionFetcher. Results arrive on a
 * network thread through SuggestionListener and are posted to the main thread before the shared
 * list and adapter change. Tapping a suggestion submits it as a search through the callback, and
 * clear cancels the pending request and empties the list.
 */
package com.braranor.browser.mini.ui.searchinput.recommend;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.mini.ui.searchinput.ChildLinearLayout;
import com.braranor.browser.mini.ui.searchinput.SearchInputCallback;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.PhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchRecommendView extends ChildLinearLayout implements SuggestionListener, SuggestionAdapter.SuggestionClickListener{

    private RecyclerView suggestionList;
    private SuggestionFetcher fetcher;
    /**
     * Reused list, cleared and refilled on the main thread by showSuggestions; the adapter keeps
     * its own copy.
     */
    private ArrayList<SearchItemInfo> suggestions;
    private SuggestionAdapter adapter;
    private ISearchEngineProvider searchEngines;
    private Context context2;

    public SearchRecommendView(Context context, SearchInputCallback callback) {
        super(context);

        // init must run before initList, which builds the adapter from suggestions and context2
        // set here.
        init(context, callback);

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.d7, this);

        int paddingSide = DensityUtils.dip2px(context, 14F);
        // No top padding; 14dp on the other three sides.
        setPadding(paddingSide, 0, paddingSide, paddingSide);

        initList();
    }

    private void init(Context context, SearchInputCallback callback) {
        suggestions = new ArrayList<>();

        context2 = context;
        helper = callback;

        fetcher = new SuggestionFetcher();
        searchEngines = DataProvider.getInstance().getSearchEngineProvider();
    }

    private void initList() {
        suggestionList = findViewById(R.id.q0);

        suggestionList.setLayoutManager(new LinearLayoutManager(context2));
        adapter = new SuggestionAdapter(context2, suggestions);
        adapter.setListener(this);
        suggestionList.setAdapter(adapter);
    }

    public void requestSuggestions(String url) {
        // Empty input, or no engine loaded yet, sends no request and leaves the current
        // suggestions as they are.
        if (fetcher == null || TextUtils.isEmpty(url) || searchEngines.getCurrentEngine() == null)
            return;

        // Only the search term is encoded: input "a b" fills {searchTerms} as "a%20b", while
        // country and language such as "en_US" are inserted as they are.
        String country = PhoneInfo.getInstance(context2).getCountry(context2);
        String language = Locale.getDefault().toString();

        // Fill the placeholders of the current engine's suggestion URL template
        String requestUrl = searchEngines.getCurrentEngine().getSuggest_uri()
                .replace("{searchTerms}", Uri.encode(url))
                .replace("{country}",country)
                .replace("{language}", language);

        fetcher.fetch(requestUrl, this);
    }

    @Override
    public void onSuggestionClick(final String url) {
        // The suggestion text is submitted as a search with the source tag "correlative".
        if (helper != null)
            helper.onSearchSubmitted(url, "correlative");
    }

    @Override
    public void onSuggestions(final List<SearchItemInfo> infos) {
        // The fetcher calls back on a background thread, so the list and adapter are only touched
        // on the main thread.
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                showSuggestions(infos);
            }
        });
    }

    @Override
    public void onError(Throwable t) {

    }

    /**
     * Null or empty input clears the rows, since the adapter accepts an empty list and still
     * refreshes.
     */
    private void showSuggestions(List<SearchItemInfo> infos) {
        if (adapter != null) {
            suggestions.clear();

            if (infos != null && !infos.isEmpty())
                suggestions.addAll(infos);

            adapter.setItems(suggestions);
        }
    }

    /**
     * Cancels any pending request first, then empties the list shown.
     */
    public void clear() {
        if (fetcher != null) {
            fetcher.cancel();
            showSuggestions(null);
        }
    }
}
