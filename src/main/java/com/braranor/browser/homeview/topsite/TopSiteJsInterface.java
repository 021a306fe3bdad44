/*
 * Gives WebView JavaScript three calls: open a URL, open the custom-site screen, and add a web app
 * as a top site. JavaScript interface methods are called on a WebView background thread, so each
 * method posts its work to the main thread. The activity is held only weakly, so the bridge does
 * not keep it alive. AddWebApplication stores nothing itself. It posts bus event 1029, which
 * TopSiteView handles by checking for duplicates and saving.
 */
package com.braranor.browser.homeview.topsite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.HandlerUtils;

import java.lang.ref.WeakReference;

public class TopSiteJsInterface {
    private final WeakReference<Activity> activityRef;

    TopSiteJsInterface(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @JavascriptInterface
    public void open(final String url) {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the activity has been collected, the call is silently dropped.
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    BrowserUtils.openUrl(activity, url, false);
                    // The hosting activity closes once the URL has been handed to the browser.
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void addCustomSite() {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null && activityRef.get() != null) {
                    Context context = activityRef.get();
                    Intent intent = new Intent(context, TopSiteAddCustomActivity.class);
                    // NEW_TASK is set on this launch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    @JavascriptInterface
    public void AddWebApplication(final String url, final String title, final String icon) {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The new Website is stamped with the privacy space that is current when this
                // runnable runs, not when JavaScript called in.
                AppBus.getInstance().post(new BusEvent(1029, new Website(null, title, url, icon, Integer.valueOf(0), true, true, Integer.valueOf(0), Integer.valueOf(0), true, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId(), true, null)));
            }
        });
    }

}
