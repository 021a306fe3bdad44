/*
 * Routes an incoming intent to the browser's tabs by its action: the custom open-URL action, web
 * search, view, the notification-click action, or a fallback that reads a "url" extra. Each branch
 * uses the TabModelSelector either to load into the current tab or to create a new tab. It does
 * nothing when the needed URL, query, search engine or tab is missing. URLs that begin with
 * "javascript:", after trimming and case folding, are dropped in the open-URL and view branches.
 * The class keeps no state, so each call depends only on its arguments and the shared providers.
 */
package com.braranor.browser.mini;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.homeview.news.taboola.TaboolaNotification;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

public class IntentDispatcher {
    public static void dispatchIntent(Context context, TabModelSelector tabSelector, Intent intent) {
        String action = intent.getAction();
        UmeLogger.i("action=%s", action);
        if ("com.braranor.browser.mini.intent.OPENURL".equals(action)) {
            String url = intent.getDataString();
            UmeLogger.i("url=%s", url);
            if (!TextUtils.isEmpty(url)) {
                // InNewTab defaults to false and BlockAds to true, so an intent carrying neither
                // extra loads into the current tab and calls setRestorable(true).
                boolean inNewTab = intent.getBooleanExtra("InNewTab", false);
                boolean blockAds = intent.getBooleanExtra("BlockAds", true);
                if (url.startsWith("ume://")) {
                    url = url.substring("ume://".length());
                }
                if (isJavascriptUrl(url)) {
                    return;
                }
                if (inNewTab) {
                    // The current tab is passed in as an argument, and the BlockAds value is
                    // applied only if creation actually returns a tab.
                    Tab tab = tabSelector.createTab(url, TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW,
                            tabSelector.getCurrentTab(), false);
                    if (tab != null) {
                        tab.setRestorable(blockAds);
                    }
                } else {
                    Tab tab = tabSelector.getCurrentTab();
                    if (tab != null) {
                        tab.setRestorable(blockAds);
                        tab.loadUrl(url);
                    }
                } // end if inNewTab
            } // end if !TextUtils.isEmpty
        } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                ISearchEngineProvider searchEngineProvider = DataProvider.getInstance().getSearchEngineProvider();
                SearchEngine se = searchEngineProvider.getCurrentEngine();
                if (se != null) {
                    // The search URL is built from the current engine's name and the raw query.
                    // With no current engine, the search is skipped without any fallback.
                    String url = searchEngineProvider.getSearchUrl(se.getSearch_engine_name(), query);
                    Tab tab = tabSelector.getCurrentTab();
                    if (tab != null) {
                        tab.loadUrl(url);
                    }
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String url = intent.getDataString();
            // The first test is case-sensitive and untrimmed and also matches prefixes with no
            // colon, such as "javascriptfoo". isJavascriptUrl adds the trimmed, case-insensitive
            // "javascript:" test.
            if (!TextUtils.isEmpty(url) && !url.startsWith("javascript") && !isJavascriptUrl(url)) {
                boolean blockAds = intent.getBooleanExtra("BlockAds", true);
                // The tab goes into the model returned by getTabModel(false) and is frozen, which
                // the open-URL branch never does.
                TabModel tabModel = tabSelector.getTabModel(false);
                Tab tab = tabModel.createTab(url, TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW);
                if (tab != null) {
                    tab.setRestorable(blockAds);
                    tab.setFrozen(true);
                }
            }
        } else if ("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT".equals(action)) {
            TaboolaNotification.handleClick(intent, context);
        } else {
            // Every other action falls through to here, including a null one, because each equals
            // test above is false for null. The extra is loaded only if URLUtils.isValidUrl
            // accepts it, and only after addUrlHeader.
            String url = intent.getStringExtra("url");
            if (URLUtils.isValidUrl(url)) {
                Tab tab = tabSelector.getCurrentTab();
                if (tab != null) {
                    tab.loadUrl(URLUtils.addUrlHeader(url));
                }
            }
        }
    }

    private static boolean isJavascriptUrl(String url) {
        // Locale.ROOT keeps the lowercasing independent of the device locale, so "
        // JavaScript:alert(1)" matches after trim().
        return url.trim().toLowerCase(Locale.ROOT).startsWith("javascript:");
    }
}
