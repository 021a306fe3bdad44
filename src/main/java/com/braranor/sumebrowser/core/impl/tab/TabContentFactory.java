package com.braranor.sumebrowser.core.impl.tab;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.sumebrowser.core.impl.d.NewTab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.view.KWebPage;

public class TabContentFactory {

    // URL format "ume://Domain"

    private static final String UME_SERVER = "ume://";
    private static final String UME_DOMAIN_NEWTAB = "newtab";
    private static final String UME_DOMAIN_NEWWINDOW = "newwindow";

    public static TabContent createTab(String url, Tab parent, TabModelSelector tabModel, Activity activity) {
        TabContent tab = null;
        int scheme = classifyUrl(url);
        switch (scheme) {
            case 1:
                tab = createNativePage(activity, parent);
                break;
            case 2:
                if ((UME_SERVER + UME_DOMAIN_NEWWINDOW + "/").equals(url)) {
                    url = "";
                }
                tab = createWebPage(null, url, activity, parent);
                break;
            default:
                break;
        }

        return tab;
    }

    public static TabContent createTab(LoadUrlParams params, Tab parent, TabModelSelector tabModel, Activity activity) {
        TabContent tab = null;
        String url = params.getUrl();
        int scheme = classifyUrl(url);
        switch (scheme) {
            case 1:
                tab = createNativePage(activity, parent);
                break;
            case 2:
                if ((UME_SERVER + UME_DOMAIN_NEWWINDOW + "/").equals(url)) {
                    // Changes the caller's params object, so after the load its URL reads as
                    // empty; Tab.loadUrl then reports that empty URL to onNavigationStarted.
                    params.setUrl("");
                }
                tab = createWebPage(null, params, activity, parent);
                break;
            default:
                break;
        }
        return tab;
    }

    private static NewTab createNativePage(Activity activity, Tab parent) {
        return new NewTab(activity.getApplicationContext(), parent.isIncognito());
    }

    private static KWebPage createWebPage(String title, String url, Activity activity, Tab parent) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(title,url, activity, parent, false);
        return webPage;
    }

    private static KWebPage createWebPage(String title, LoadUrlParams params, Activity activity, Tab parent) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(title,params, activity, parent, false);
        return webPage;
    }

    /**
     * Same as the private web page builders, except that init receives true as its last argument.
     */
    public static KWebPage createRestoredWebPage(String title, String url, Activity activity, Tab parent) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(title,url, activity, parent, true);

        return webPage;
    }

    /**
     * classify
     * @param url url string will be classified
     * @return -1: empty url, 1: native new tab page, 2: web page
     */
    public static int classifyUrl(String url) {
        // Returned unchanged for null or empty input, which the createTab switch turns into a null
        // result.
        int result = -1;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        Uri uri = Uri.parse(url);

        if (UME_DOMAIN_NEWTAB.equals(uri.getHost())) {
            result = TabContent.KWEB_NEW_TAB;
        } else {
            result = TabContent.KWEB_PAGE;
        }

        return result;
    }
}
