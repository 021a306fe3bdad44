/*
 * Pulls the search term back out of a results-page URL from a few recognised engines, so an opened
 * search can be shown again as its query.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL 解析器。
 * <p>
 * 从各种搜索引擎的 URL 中提取搜索关键词，支持的引擎包括：
 * Google、Bing、MobileSearchers、NewSearchers、Start.fyi、Yahoo、Yandex。
 */
public class SearchUrlParser {

    /**
     * 从 URL 中提取搜索关键词
     *
     * @param url 搜索引擎 URL
     * @return 提取出的搜索关键词，或原始 URL（无法识别时）
     */
    public static String extractQuery(String url) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(url)) {
            String prefix = null;
            if (url.contains("google.com/search") || url.contains("bing.com/search")
                    || url.contains("mobilesearchers.com") || url.contains("newsearchers.com")
                    || url.contains("search.start.fyi")) {
                prefix = "q=";
            } else if (url.contains("search.yahoo.com/search")) {
                prefix = "p=";
            } else if (url.contains("yandex.ru/search")) {
                prefix = "text=";
            }
            if (!TextUtils.isEmpty(prefix)) {
                // The value runs from after the first match of the key to the next '&' and is then
                // decoded, so "/search?q=a%20b&hl=en" yields "a b" and "a+b" also yields "a b".
                int pos = url.indexOf(prefix);
                if (pos > -1) {
                    String result = url.substring(pos + prefix.length());
                    int end = result.indexOf('&');
                    if (end > 0) {
                        result = result.substring(0, end);
                    }
                    url = URLDecoder.decode(result, "UTF-8");
                }
            }
        }
        // Unrecognised, empty or null input comes back unchanged.
        return url;
    }
}
