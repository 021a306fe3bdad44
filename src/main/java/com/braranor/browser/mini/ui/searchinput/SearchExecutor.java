/*
 * Turns a search-box entry into a URL to open and records it as search history. search() shows a
 * toast for empty input, lets a third-party handler claim non-URL input, and otherwise opens what
 * buildSearchUrl returns. buildSearchUrl reads the current engine's URI template and hands it to
 * applyTemplate. applyTemplate fills the placeholders or adds a URL header, then stores the raw
 * input under the privacy space id read at construction or at the last refreshPrivacySpace call.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.AppDatabaseService;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.commontools.R;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.PhoneInfo;
import com.braranor.commontools.utils.ThirdUrlHandler;
import com.braranor.commontools.utils.URLUtils;

/**
 * 搜索执行器。
 * <p>
 * 根据当前搜索引擎的 URL 模板构建最终搜索 URL 并打开，同时记录搜索历史。
 * 支持普通搜索和不记录历史的搜索。
 */
public class SearchExecutor {

    private Context context;
    private DataProvider dataProvider;
    private ISearchEngineProvider engineProvider;
    private AppDatabaseService appDatabase;
    /**
     * Read once in init; keyword inserts keep using this value until refreshPrivacySpace reads the
     * current space again.
     */
    private String privacySpaceId;

    public SearchExecutor(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        dataProvider = DataProvider.getInstance();
        appDatabase = dataProvider.getAppDatabase();
        engineProvider = dataProvider.getSearchEngineProvider();
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider()
                .getCurrentPrivacySpaceId();
    }

    /**
     * 执行搜索
     *
     * @param input    搜索关键词或 URL
     * @param notDemand true 表示不记录历史，false 表示普通搜索
     */
    public void search(String input, boolean notDemand) {
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(context, context.getString(R.string.please_input_something),
                    Toast.LENGTH_SHORT).show();
        } else if (!URLUtils.isValidUrl(input) && ThirdUrlHandler.handleThirdApplication(context, input)) {
            // 第三方应用处理，直接返回
            return;
        } else {
            String searchUrl = buildSearchUrl(input, notDemand);
            BrowserUtils.openUrl(context, searchUrl, false);
        }
    }

    /**
     * 构建完整的搜索 URL
     *
     * @param searchInput 搜索关键词或 URL
     * @param notDemand   true 表示不记录历史
     * @return 完整的搜索 URL
     */
    public String buildSearchUrl(String searchInput, boolean notDemand) {
        String template = getSearchTemplate();
        return applyTemplate(context, template, searchInput, notDemand);
    }

    /**
     * 获取搜索引擎模板
     */
    private String getSearchTemplate() {
        SearchEngine engine = engineProvider.getCurrentEngine();
        // Null when there is no current engine, and applyTemplate then returns null for non-URL
        // input.
        return engine != null ? engine.getSearch_uri() : null;
    }

    /**
     * 将用户输入应用到搜索模板中
     *
     * @param context     应用上下文
     * @param template   搜索引擎 URL 模板
     * @param searchInput 用户输入的搜索关键词或 URL
     * @param notDemand  true 表示不记录历史
     * @return 替换占位符后的完整 URL
     */
    public String applyTemplate(Context context, String template, String searchInput, boolean notDemand) {
        String url;
        // Valid URLs skip the template entirely; for example input "a b" with a template ending
        // "?q={searchTerms}" becomes "?q=a%20b".
        if (!URLUtils.isValidUrl(searchInput)) {
            String submitUri = template;
            if (!TextUtils.isEmpty(submitUri)) {
                // Only these placeholders are filled in. The search term goes in URL-encoded, and
                // {user_id} is always emptied.
                url = submitUri.replace("{searchTerms}", Uri.encode(searchInput))
                        .replace("{inputEncoding}", "UTF-8")
                        .replace("{mkt}", PhoneInfo.getInstance(context).getLanguage())
                        .replace("{device}", Build.MODEL + " " + Build.VERSION.RELEASE)
                        .replace("{country}", PhoneInfo.getInstance(context).getCountry(context))
                        .replace("{user_id}", "");
            } else {
                // An empty or null template is returned unchanged, so the caller can receive an
                // empty or null URL.
                url = submitUri;
            }
        } else {
            url = URLUtils.addUrlHeader(searchInput);
        }
        // History is written after the URL is built, in both branches, unless notDemand is set or
        // the input contains the excluded host string; the raw input is stored, not the URL.
        if (!notDemand && !searchInput.contains("eportalmobile.com")) {
            appDatabase.insertSearchKeyword(searchInput, privacySpaceId);
        }
        return url;
    }

    /**
     * 刷新隐私空间 ID
     */
    public void refreshPrivacySpace() {
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }
}
