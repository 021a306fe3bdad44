/*
 * Process-wide holder for the browser engine's shared services: the web view factory, settings,
 * cookie handler, browsing-data handler and the tab model selector. init builds the single
 * instance once; later init calls leave it as is, and getInstance returns null before init.
 * Construction opens the database, then gets the settings manager and initializes the ad blocker.
 * The cookie and data handlers are created on first get. The tab model is created by initTabModel
 * and released by destroyTabModel, so it can be null outside that span. Mode 1 skips the default
 * factory and both handlers, whose getters then return null.
 */
package com.braranor.sumebrowser.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.braranor.sumebrowser.core.androidwebview.BrowsingDataManager;
import com.braranor.sumebrowser.core.androidwebview.CookieBridge;
import com.braranor.sumebrowser.core.apis.JsMessageHandler;
import com.braranor.sumebrowser.core.apis.WebLifecycle;
import com.braranor.sumebrowser.core.apis.WebViewFactory;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.settings.WebSettingsManager;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelectorImpl;

/**
 *  初始化 WebViewFactory, WebSettings, TabModel, CookieManager等.
 */
public class BrowserCore {

    /**
     * Set by the first init call only.
     */
    private static BrowserCore instance = null;
    private final int mode;


    //通用变量
    private final Context appContext;
    private final IWebSettings webSettings;

    private WebViewFactory webViewFactory;
    private JsMessageHandler cookieManager;
    private WebLifecycle dataProvider;

    private TabModelSelector tabModel;


    public static BrowserCore getInstance() {
        return instance;
    }


    public static void init(Context context, int mode) {

        if (instance == null) {
            instance = new BrowserCore(context, mode);
        } else {
            if (instance != null && instance.mode != mode) {
            }
        }
    }


    private BrowserCore(Context context, int mode) {
        this.appContext = context;
        this.mode = mode;

        // mode 为 1 时不创建默认的 WebViewFactory.
        if(mode != 1){
            webViewFactory = new com.braranor.sumebrowser.core.androidwebview.WebViewFactory();
        }


        //打开数据库
        DatabaseManager.getInstance().init(context);
        webSettings = WebSettingsManager.getInstance(appContext);

        //设置加载广告拦截器功能.
        AdblockManager.getInstance().initialize(appContext);

    }

    public void reset(){

    }

    /**
     * Called on low memory: each open page's web view frees what it can.
     */
    public void trimMemory() {
        // Returns early when there is no tab model, for example before initTabModel or after
        // destroyTabModel.
        if (tabModel == null) {
            return;
        }
        for (TabModel model : tabModel.getModels()) {
            for (int i = 0; i < model.getCount(); i++) {
                View view = model.getTabAt(i).getProviderView();
                if (view instanceof WebView) {
                    ((WebView) view).freeMemory();
                }
            }
        }
    }

    public WebViewFactory getWebViewFactory(){
        return webViewFactory;
    }

    public JsMessageHandler getCookieManager() {

        // Created on the first call and cached afterwards; in mode 1 nothing is created and every
        // call returns null.
        if(cookieManager==null&&mode!=1){
            cookieManager = new CookieBridge(appContext);
        }
        return cookieManager;
    }

    public WebLifecycle getDataProvider() {
        // Follows the same lazy rule as getCookieManager, including null in mode 1.
        if(dataProvider==null&&mode!=1){
            dataProvider = new BrowsingDataManager(appContext);
        }
        return dataProvider;
    }


    public IWebSettings getWebSettings() {
        return webSettings;
    }

    public TabModelSelector getTabModel(){
        return tabModel;
    }


    /**
     * This mode goes to the tab model and is independent of the core's own mode field. Only the
     * first call after construction or destroyTabModel creates a selector; later calls keep the
     * existing one, including its activity.
     */
    public void initTabModel(Activity activity, int mode) {
        if(tabModel==null) {
            tabModel = new TabModelSelectorImpl(activity, mode);
        }
    }

    public void destroyTabModel(){
        if(tabModel!=null) {
            // Destroys the selector and clears the field, so getTabModel returns null and the next
            // initTabModel builds a new one.
            tabModel.destroy();
            tabModel = null;
        }
    }

}
