/*
 * Holds the fixed identifiers for the news feed widget and for the notification setup, and picks
 * the feed page URL from the device country.
 */
package com.braranor.browser.homeview.news.taboola;

import android.content.Context;

import com.braranor.commontools.utils.PhoneInfo;

public class TaboolaUtils {

    // 热门新闻配置
    public static final String NEWS_PUBLISHER_ID = "ume-browser-gp-feed-network";
    public static final String NEWS_PAGE_TYPE = "home";
    public static final String NEWS_TARGET_TYPE = "mix";  // 表示广告和稿件共存
    public static final String NEWS_MODE = "thumbs-stream"; // 小图
    public static final String NEWS_PLACEMENT = "Below Homepage Thumbnails";

    // 推送配置
    public static final String NOTIFICATION_PUBLISHER = "ume-browser-gp-notification-network";
    public static final String NOTIFICATION_CONFIG_ID = "u101";
    public static final String NOTIFICATION_ACTION = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT";

    /**
     * 当前国家，获取相对应的Page URL
     *
     * @param context Context
     * @return Page URL for this country
     */
    public static String getNewsPageUrl(Context context) {
        // Countries compare case-insensitively, and an unlisted, empty or null country keeps the
        // US default. For example, "br" gives the US URL, while "uk" and "GB" both give the UK
        // URL.
        String country = PhoneInfo.getInstance(context).getCountry(context);
        String pageUrl = "ume.browser.gp.feed.us";
        if ("DE".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.germany";
        } else if ("MX".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.mexico";
        } else if ("ES".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.spain";
        } else if ("RU".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.russia";
        } else if ("FR".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.france";
        } else if ("US".equalsIgnoreCase(country)) {
            // US is listed even though it matches the default, so the result is the same with or
            // without this branch.
            pageUrl = "ume.browser.gp.feed.us";
        } else if ("GB".equalsIgnoreCase(country) || "UK".equalsIgnoreCase(country)) {
            pageUrl = "ume.browser.gp.feed.uk";
        }
        return pageUrl;
    }
}
