/*
 * Sets up the app's process-wide services once, at startup, in a fixed order. The logger comes
 * first, then crash reporting, the data provider, the browser core, downloads, the local crash
 * handler, remote config with an update check, and notifications. Finally it logs the milliseconds
 * spent.
 */
package com.braranor.browser.mini;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.ConfigCenter;
import com.braranor.browser.downloadprovider.files.DownloadLauncher;
import com.braranor.browser.homeview.news.taboola.TaboolaNotification;
import com.braranor.browser.mini.crash.CrashHandler;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.sumebrowser.core.BrowserCore;

import io.fabric.sdk.android.Fabric;

public class UmeApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        long start = System.currentTimeMillis();

        UmeLogger.init();

        // Fabric
        Fabric.with(this, new Crashlytics());

        // init databases
        DataProvider.init(this);

        // init sumecore
        BrowserCore.init(this, 0);

        // download manager
        DownloadLauncher.init(this);

        // init captures whatever default uncaught-exception handler is installed at this moment.
        // Its place after the crash-reporting setup therefore decides which handler it chains to
        // when saving a log fails.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        //远程数据配置
        ConfigCenter.init(this);
        ConfigCenter.getInstance().checkUpdate();

        // taboola
        TaboolaNotification.init(this);

        long end = System.currentTimeMillis();
        // The elapsed milliseconds are cast to int to match the %d placeholder.
        UmeLogger.i("app init item=%d", (int)(end-start));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Runs after the platform callback and asks the browser core to release memory.
        BrowserCore.getInstance().trimMemory();
    }

}
