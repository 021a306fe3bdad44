/*
 * Serves the search engine list loaded from the app database at construction, and keeps two engine
 * names, default and current, in a preferences file. Name lookups are exact, except
 * getSearchEngineIndex, which ignores case. getCurrentEngine falls back to the default engine, and
 * getDefaultSearchEngine falls back to the first engine in the list; each writes its choice back
 * so later reads find it stored. Setting the default also sets the current engine.
 * updateSearchEngine swaps in the list from a model and writes non-empty lists to the database.
 */
package com.braranor.browser.dataprovider.search.searchengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.browser.dataprovider.database.AppDatabaseService;
import com.braranor.browser.dataprovider.database.SearchEngine;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineProviderImpl implements ISearchEngineProvider {
    public static final String CODE_DEFAULT_SEARCH_ENGINE = "default_search_engine";
    public static final String CODE_CURRENT_SEARCH_ENGINE = "current_search_engine";
    private static final String SEARCH_ENGINE_FILE_NAME = "search_engine";
    private static final String DEFAULT_SEARCH_ENGINE_INDEX = "default_search_engine_index";
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    private Context mContext;
    /**
     * A null or empty list makes isValid false, which sends every lookup to its fallback.
     */
    private List<SearchEngine> mSearchEngines;

    public SearchEngineProviderImpl(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(SEARCH_ENGINE_FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        mSearchEngines = DataProvider.getInstance().getAppDatabase().getAllSearchEngines();
    }


    @Override
    public int getVersion() {
        // Always -1; no version is tracked here.
        return -1;
    }

    @Override
    public SearchEngine getSearchEngineByName(String name) {
        if (!TextUtils.isEmpty(name) && isValid()) {
            for (SearchEngine searchEngine : mSearchEngines) {
                // Case-sensitive comparison, and the first match is returned; null comes back for
                // an empty name, an empty list or no match.
                if (name.equals(searchEngine.getSearch_engine_name())) {
                    return searchEngine;
                }
            }
        }
        return null;
    }

    @Override
    public List<SearchEngine> getAllSearchEngine() {
        // Returns the field itself, which may be null, rather than a copy.
        return mSearchEngines;
    }

    @Override
    public List<String> getAllSearchEngineName() {
        List<String> list = new ArrayList<>();
        if (mSearchEngines != null) {
            for (SearchEngine searchEngine : mSearchEngines) {
                list.add(searchEngine.getSearch_engine_name());
            }
        }
        return list;
    }

    @Override
    public String getSearchUrl(String s, String s2) {
        SearchEngine searchEngine = getSearchEngineByName(s);
        if (searchEngine != null) {
            String searchUri = searchEngine.getSearch_uri();
            if (!TextUtils.isEmpty(searchUri)) {
                // Every "{searchTerms}" in the template is replaced with the percent-encoded term,
                // e.g. term "a b" turns "q={searchTerms}" into "q=a%20b"; null is returned when
                // the engine is unknown or its template is empty.
                return searchUri.replace("{searchTerms}", Uri.encode(s2));
            }
        }
        return null;
    }

    @Override
    public String getSuggestUrl(String s, String s2) {
        // Always null; no suggestion URL is built.
        return null;
    }

    @Override
    public int getSearchEngineIndex(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (isValid()) {
                int size = mSearchEngines.size();
                for (int i = 0; i < size; i++) {
                    // Unlike the other lookups, this one ignores case. A name with no match and an
                    // empty list both return 0, the same as a match on the first engine.
                    if (name.equalsIgnoreCase(mSearchEngines.get(i).getSearch_engine_name())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public SearchEngine getCurrentEngine() {
        SearchEngine engine = null;
        String currentEngineName = mPrefs.getString(CODE_CURRENT_SEARCH_ENGINE, null);
        if (!TextUtils.isEmpty(currentEngineName) && isValid()) {
            for (SearchEngine searchEngine : mSearchEngines) {
                // There is no break, so if several engines share the name, the last one in the
                // list wins.
                if (currentEngineName.equals(searchEngine.getSearch_engine_name())) {
                    engine = searchEngine;
                }
            }
        }
        // Example: the stored current is "B", the list is [A, C] and no default is set. The
        // default lookup picks A and stores it as default and current, and A is written as current
        // again here. With an empty list, the current name is stored as "" and null is returned.
        if (engine == null) {
            engine = getDefaultSearchEngine();
            if (engine != null) {
                String engineName = engine.getSearch_engine_name();
                setCurrentEngine(engineName);
            } else {
                setCurrentEngine("");
            }
        }
        return engine;
    }

    @Override
    public void setCurrentEngine(String name) {
        mEditor.putString(CODE_CURRENT_SEARCH_ENGINE, name).apply();
    }

    @Override
    public SearchEngine getDefaultSearchEngine() {
        SearchEngine engine = null;
        String defaultSearchEngineName = mPrefs.getString(CODE_DEFAULT_SEARCH_ENGINE, null);
        if (!TextUtils.isEmpty(defaultSearchEngineName) && isValid()) {
            for (SearchEngine searchEngine : mSearchEngines) {
                if (defaultSearchEngineName.equals(searchEngine.getSearch_engine_name())) {
                    engine = searchEngine;
                }
            }
        }
        // When no stored default matches, the first engine becomes the default and, through
        // setDefaultSearchEngine, the current engine too.
        if (engine == null && mSearchEngines != null && !mSearchEngines.isEmpty()) {
            engine = mSearchEngines.get(0);
            String engineName = engine.getSearch_engine_name();
            setDefaultSearchEngine(engineName);
        }
        return engine;
    }

    @Override
    public void setDefaultSearchEngine(String name) {
        mEditor.putString(CODE_DEFAULT_SEARCH_ENGINE, name).apply();
        // Keeps the current engine in line with every new default, so a default change also
        // changes what getCurrentEngine returns.
        setCurrentEngine(name);
    }

    private boolean isValid() {
        return mSearchEngines != null && !mSearchEngines.isEmpty();
    }

    @Override
    public void updateSearchEngine(SearchEngineModel searchEngineModel) {
        if (searchEngineModel != null) {
            // Any exception from the database lookup or insert is caught and discarded, so the
            // field may already hold the new list even when storing it failed.
            try {
                AppDatabaseService appDatabaseService = DataProvider.getInstance().getAppDatabase();
                if (appDatabaseService != null) {
                    // The field is replaced before the emptiness check, so a null or empty list
                    // from the model empties the in-memory lookups while the database keeps its
                    // rows until the next construction reloads them.
                    mSearchEngines = searchEngineModel.getEngines();
                    if (mSearchEngines != null && !mSearchEngines.isEmpty()) {
                        appDatabaseService.insertSearchEngines(mSearchEngines);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
