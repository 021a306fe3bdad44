/*
 * Starts the download module and opens its settings screen. init sets up the settings singleton,
 * then the download manager, and then registers a receiver for connectivity changes on the
 * application itself, not on any single screen.
 */
package com.braranor.browser.downloadprovider.files;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.notify.DownloadReceiver;
import com.braranor.browser.downloadprovider.settings.DownloadSettingActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;

public class DownloadLauncher {

    public static void init(Application application) {
        DownloadSettings.getInstance().init(application);
        DownloadManager.getInstance().init(application);
        // From API 24 a manifest receiver no longer gets CONNECTIVITY_ACTION, so waiting rows are
        // re-queued through this registration.
        application.registerReceiver(new DownloadReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }



    /**
     * Opens the settings screen, passing the caller's night-mode choice as a boolean extra under
     * the key "nightMode".
     */
    public static void openDownloadSettings(Context context, boolean ifNightMode) {
        Intent i = new Intent(context, DownloadSettingActivity.class);
        i.putExtra("nightMode", ifNightMode);
        context.startActivity(i);
    }

}
