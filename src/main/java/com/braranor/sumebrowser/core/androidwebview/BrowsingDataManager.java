/*
 * Wipes WebView-held browsing data at lifecycle points: web storage and cache on create, form data
 * on start, HTTP auth credentials on stop, saved passwords on pause and geolocation grants on
 * resume. On destroy it clears bookmarks through DatabaseManager. These are process-wide
 * singletons, so the effect reaches every WebView in the app, not a single tab. Most steps catch
 * and print exceptions; onResume and onDestroy do not.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.braranor.sumebrowser.core.apis.WebLifecycle;
import com.braranor.sumebrowser.core.db.DatabaseManager;

public class BrowsingDataManager implements WebLifecycle {

    private Context context;
    /**
     * Fetched once in the constructor; holds form data and saved credentials.
     */
    private WebViewDatabase webViewDatabase;

    public BrowsingDataManager(Context context) {
        this.context = context;
        webViewDatabase = WebViewDatabase.getInstance(context);
    }

    @Override
    public void onCreate() {
        try {
            // Remove web storage and the WebView cache; cookies are cleared on their own.
            clearWebStorage();
            // Clearing the cache needs a WebView instance, so a temporary one is created and then
            // destroyed; passing true also removes disk files.
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWebStorage() {
        // Clear any web WebStorage, such as Database and LocalStorage
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onStart() {
        try {
            webViewDatabase.clearFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            webViewDatabase.clearHttpAuthUsernamePassword();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            webViewDatabase.clearUsernamePassword();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Clear geolocation permissions.
        GeolocationPermissions.getInstance().clearAll();
    }

    @Override
    public void onDestroy() {
        DatabaseManager.getInstance().clearBookmarks();
    }
}
