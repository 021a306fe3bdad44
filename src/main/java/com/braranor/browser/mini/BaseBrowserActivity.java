/*
 * Base for browser screens that builds shared browser state when created and releases it when
 * destroyed. On create it fetches the web and app settings, records an app open, builds the tab
 * model through the BrowserCore singleton and starts the adblock engine. On destroy it tears down
 * the tab model and the adblock engine. Subclasses reach the selector and the current tab through
 * the accessors, which need onCreate to have run and onDestroy not yet to have cleared the field.
 */
package com.braranor.browser.mini;

import android.content.Intent;
import android.os.Bundle;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.homeview.capture.CaptureActivity;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commonview.base.BaseActivity;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

public abstract class BaseBrowserActivity extends BaseActivity {

    protected IAppSettings mAppSettings;
    protected TabModelSelector mTabModelSelector;
    protected IWebSettings mWebSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebSettings = BrowserCore.getInstance().getWebSettings();
        mAppSettings = DataProvider.getInstance().getAppSettings();
        // Runs only after mAppSettings is assigned, and runs again on every creation of the
        // activity.
        mAppSettings.markAppOpen();
        createTabModelSelector(savedInstanceState);

        AdblockManager.getInstance().initEngine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyTabModelSelector();
        AdblockManager.getInstance().destroyEngine();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a5;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current tab gets the result first, so an upload it started can receive its result;
        // with no current tab nothing is forwarded.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onUploadResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTabModelSelector(Bundle savedInstanceState) {
        // A missing bundle, as on a first launch, or a missing key leaves the default model
        // selected.
        boolean isIncognitoSelected = savedInstanceState != null && savedInstanceState.getBoolean("is_incognito_selected", false);
        BrowserCore core = BrowserCore.getInstance();
        // The tab model is created inside the core and then read back from it, so the core holds
        // the selector.
        core.initTabModel(this, 0);
        mTabModelSelector = core.getTabModel();
        if (isIncognitoSelected) {
            mTabModelSelector.selectModel(true);
        }
    }

    private void destroyTabModelSelector() {
        BrowserCore.getInstance().destroyTabModel();
        // After this, getCurrentTab must not be called, since it dereferences the field without a
        // null check.
        mTabModelSelector = null;
    }

    public TabModelSelector getTabModelSelector() {
        return mTabModelSelector;
    }

    public Tab getCurrentTab() {
        return mTabModelSelector.getCurrentTab();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only for request 19 with every permission granted does the capture screen open.
        if (requestCode == 19) {
            if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                CaptureActivity.start(this);
            }
        } else if (requestCode == 18) {
            if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            }
        } else if (requestCode == 17) {
            if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            }
        }
    }
}
