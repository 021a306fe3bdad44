/*
 * Talks to a remote content service for category lists and paged content, and mirrors the raw
 * responses in files under the news cache path. Each fetch builds its GET parameters from the
 * constants below plus the device id from NewsSettings. Parsed data is post-processed before
 * delivery: categories are tagged and reordered by CellTickCategoryManager, and content items get
 * a formatted time and a themed URL. The raw JSON is what gets cached, so each cache loader
 * repeats that post-processing on a pool thread. Parsed content results and cache results are
 * posted to the main thread through HandlerUtils, while HTTP failures and category fetch results
 * are passed on from the HTTP callback directly.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.braranor.browser.homeview.news.ICategory;
import com.braranor.browser.homeview.news.INewsDataCallBack;
import com.braranor.browser.homeview.news.NewsSettings;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.net.StringCallback;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.OkFileUtils;
import com.braranor.commontools.utils.SdCardUtils;

import java.util.HashMap;
import java.util.List;

public class CellTickDataProvider {
    /**
     * Category and content requests append their path segment to this base.
     * The system property "celltick.server.url" stands in for it when set (e.g. a server here).
     */
    private static final String BASE_URL = "https://contentapi.celltick.com/mediaApi/v1.0/";
    private static final String CATEGORY = "category";
    private static final String CONTENT = "content";
    private static String KEY = "YOUR_API_KEY";
    private static String PUBLISHID = "YOUR_PUBLISHER_ID";
    /**
     * Thumbnail width, height and quality are sent with every content request.
     */
    private static final int THUMB_IMG_WIDTH = 165;
    private static final int THUMB_IMG_HEIGHT = 120;
    private static final int THUMB_IMG_QUALITY = 70;
    /**
     * Page size sent as the content request limit; CellTickContentView advances its offset by the
     * number of items actually returned.
     */
    private static final int LIMIT_CONTENT = 10;

    /**
     * Queries the category endpoint for a language and country. A non-empty list is tagged with
     * the request's language and country and then reordered, while null or empty parsed data is
     * still passed to onSuccess. An empty body or a null callback ends with no callback at all.
     */
    public static void fetchCategoryList(final Context context, final String language, final String country, final INewsDataCallBack<CellTickCategoryData> callBack) {
        String uuid = NewsSettings.getInstance(context).getUUID();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", KEY);
        params.put("publisherId", PUBLISHID);
        params.put("userId", uuid);
        params.put("language", language);
        params.put("countryCode", country);
        HttpRequest.getInstance().getForString(System.getProperty("celltick.server.url", BASE_URL) + CATEGORY, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (callBack != null && !TextUtils.isEmpty(result)) {
                    try {
                        // Parsing errors are caught and reported to the callback as a failure.
                        CellTickCategoryData categorydata = JSONObject.parseObject(result, CellTickCategoryData.class);
                        if (categorydata != null && !categorydata.isEmpty()) {
                            // The tags come from the request parameters, because they are not read
                            // from the response.
                            for (final CellTickCategory category : categorydata.getCategories()) {
                                category.setLanguage(language);
                                category.setCountry(country);
                            }
                            List<CellTickCategory> filterCellTickCategories = CellTickCategoryManager.filterCategories(categorydata.getCategories());
                            categorydata.setCategories(filterCellTickCategories);

                            // The raw response text is cached, not the tagged and reordered list,
                            // so loadCacheCategoryList tags and reorders it again.
                            cacheCategoryData(result, language, country, context);
                        }
                        callBack.onSuccess(categorydata);

                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(-1, "no more data!");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callBack != null) {
                    callBack.onFailure(code, msg);
                }
            }
        });
    }

    private static void cacheCategoryData(final String result, final String language, String country, final Context context) {
        // The file name is the cache path plus "_category_" plus language and country; for
        // example, "en" and "US" give a path ending in "_category_en_US", so each pair has its own
        // file.
        OkFileUtils.writeFile(SdCardUtils.getNewsCachePath(context) + "_" + CATEGORY + "_" + language + "_" + country, result);
    }

    private static String loadCacheCategoryData(final Context context, final String language, String country) {
        return OkFileUtils.readFile(SdCardUtils.getNewsCachePath(context) + "_" + CATEGORY + "_" + language + "_" + country);
    }

    /**
     * Reads the cached category file on a pool thread and posts the outcome to the main thread.
     * Read or parse exceptions become failure -1; an empty read result or a null callback produces
     * no callback.
     */
    public static void loadCacheCategoryList(final Context context, final String language, final String country, final INewsDataCallBack<CellTickCategoryData> callBack) {
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = loadCacheCategoryData(context, language, country);
                    if (callBack != null && !TextUtils.isEmpty(result)) {
                        final CellTickCategoryData categorydata = JSONObject.parseObject(result, CellTickCategoryData.class);
                        if (categorydata != null && !result.isEmpty()) {
                            for (final CellTickCategory category : categorydata.getCategories()) {
                                category.setLanguage(language);
                                category.setCountry(country);
                            }
                            List<CellTickCategory> filterCellTickCategories = CellTickCategoryManager.filterCategories(categorydata.getCategories());
                            categorydata.setCategories(filterCellTickCategories);
                            HandlerUtils.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(categorydata);
                                }
                            });
                        } else {
                            HandlerUtils.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailure(-1, "no more data!");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        HandlerUtils.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(-1, "no more data!");
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Requests one page of content for the category, starting at offset and holding at most
     * LIMIT_CONTENT items.
     */
    public static void fetchContentList(final Context context, final ICategory category, final int offset, final INewsDataCallBack<CellTickContentData> callBack) {
        String uuid = NewsSettings.getInstance(context).getUUID();
        HashMap<String, String> param = new HashMap<>();
        param.put("key", KEY);
        param.put("publisherId", PUBLISHID);
        param.put("userId", uuid);
        param.put("language", category.getLanguage());
        param.put("countryCode", category.getCountry());
        param.put("thumbImgWidth", String.valueOf(THUMB_IMG_WIDTH));
        param.put("thumbImgHeight", String.valueOf(THUMB_IMG_HEIGHT));
        param.put("thumbImgQuality", String.valueOf(THUMB_IMG_QUALITY));
        param.put("offset", String.valueOf(offset));
        param.put("limit", String.valueOf(LIMIT_CONTENT));
        // getIds supplies the category filter, while the cache key below is built from getId.
        param.put("category", category.getIds());

        HttpRequest.getInstance().getForString(System.getProperty("celltick.server.url", BASE_URL) + CONTENT, param, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                CellTickContentData contentData = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        contentData = JSONObject.parseObject(result, CellTickContentData.class);
                        if (contentData != null && !contentData.isEmpty()) {
                            for (CellTickContent content : contentData.getContent()) {
                                // Each item gets a display time from its publishedAt value and a
                                // content URL with a theme parameter; the parameter is joined with
                                // '&', so the item URL is expected to carry a query already.
                                content.setPublishTime(TimeFormat.formatCellTickTime(context, content.getPublishedAt()));
                                content.setContentURL(content.getUrl()+"&theme=template3");
                            }
                            // Only the first page is cached, under the same id_language_country
                            // key the view uses for its timestamp, so a restored cache starts at
                            // offset 0.
                            if (offset == 0) {
                                cacheContentData(category.getId() + "_" + category.getLanguage() + "_" + category.getCountry(), result, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block decides the outcome: success only for non-empty data,
                        // otherwise failure -1, which also covers parse exceptions. An empty body
                        // skips this whole block, so no callback fires.
                        if (contentData != null && !contentData.isEmpty()) {
                            sendSuccessMessage(callBack, contentData);
                        } else {
                            sendErrorMessage(callBack);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callBack != null) {
                    callBack.onFailure(code, msg);
                }
            }
        });
    }

    private static void cacheContentData(final String categorykey, final String result, final Context context) {
        // Example: a category with id 5 in "en" and "US" is stored at the cache path plus
        // "_5_en_US".
        OkFileUtils.writeFile(SdCardUtils.getNewsCachePath(context) + "_" + categorykey, result);
    }

    private static String loadCacheContentData(final Context context, final String categorykey) {
        return OkFileUtils.readFile(SdCardUtils.getNewsCachePath(context) + "_" + categorykey);
    }

    /**
     * Loads the cached first page on a pool thread and redoes the time and URL processing. Unlike
     * fetchContentList, it counts parsed data that is empty as success; only an empty read result,
     * a parse failure or another exception yields failure -1.
     */
    public static void loadCacheContentList(final Context context, final ICategory category, final INewsDataCallBack<CellTickContentData> callBack) {
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                CellTickContentData contentData = null;
                try {
                    final String categorykey = category.getId() + "_" + category.getLanguage() + "_" + category.getCountry();
                    final String result = loadCacheContentData(context, categorykey);
                    if (!TextUtils.isEmpty(result)) {
                        contentData = JSONObject.parseObject(result, CellTickContentData.class);
                        if (contentData != null && !contentData.isEmpty()) {
                            for (CellTickContent content : contentData.getContent()) {
                                content.setPublishTime(TimeFormat.formatCellTickTime(context, content.getPublishedAt()));
                                content.setContentURL(content.getUrl()+"&theme=template3");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (contentData != null) {
                        sendSuccessMessage(callBack, contentData);
                    } else {
                        sendErrorMessage(callBack);
                    }
                }
            }
        });
    }

    /**
     * Failure -1 with "no more data!" is the code that CellTickContentView treats as a soft
     * failure during refresh and load-more. A null callback is ignored.
     */
    private static void sendErrorMessage(final INewsDataCallBack<CellTickContentData> callBack) {
        if (callBack != null) {
            HandlerUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(-1, "no more data!");
                }
            });
        }
    }

    /**
     * Posts onSuccess to the main thread, so the callback can update views directly; a null
     * callback is ignored.
     */
    private static void sendSuccessMessage(final INewsDataCallBack<CellTickContentData> callBack, final CellTickContentData contentData) {
        if (callBack != null) {
            HandlerUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(contentData);
                }
            });
        }
    }

    private static void printLog(String log) {
        if (!TextUtils.isEmpty(log)) {
            final int maxLogSize = 3072;
            if (log.length() <= maxLogSize) {
                Log.i("TaboolaNews","+++++++NewsJson:" + log);
            } else {
                String logHead;
                while (log.length() > maxLogSize) {
                    logHead = log.substring(0, maxLogSize);
                    log = log.replace(logHead, "");
                    Log.i("TaboolaNews","+++++DevJson:" + logHead);
                }
                Log.i("TaboolaNews","+++++NewsJson:" + log);
            }
        }
    }
}
