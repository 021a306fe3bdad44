/*
 * Shows the top-level settings screen: one row per settings area, each with a title and, for some
 * rows, a current value, plus a restore-defaults entry. onCreate reads the app and web settings
 * objects, looks up every row's views, attaches this activity as the single click listener and
 * fills in each row's text. onClick then tells the rows apart by view identity and opens the
 * matching sub-screen or dialog. The night-mode flag, read once at creation, is passed to every
 * sub-screen it starts. The restore dialog resets three settings stores and refreshes the ad-block
 * row, and the static clear-data dialog can be shown from any Activity.
 */
package com.braranor.browser.mini.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.downloadprovider.files.DownloadLauncher;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.mini.settings.about.SettingAboutActivity;
import com.braranor.browser.mini.settings.adblock.AdblockSettingsActivity;
import com.braranor.browser.mini.settings.browser.BrowserSettingsActivity;
import com.braranor.browser.mini.settings.defaultbrowser.DefaultBrowserChecker;
import com.braranor.browser.mini.settings.defaultbrowser.DefaultBrowserDialog;
import com.braranor.browser.mini.settings.privacy.PrivacySettingActivity;
import com.braranor.commontools.utils.PkgUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.widget.ToastHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.apis.WebLifecycle;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;

public class SettingsActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private View mToolbar;
    private TextView mTitle;
    private View mSetDefaultBrowserLayout;
    private TextView mSetDefaultBrowserTitle;
    private ToggleButton mSetDefaultBrowserToggle;
    private View mBrowserLayout;
    private TextView mBrowserTitle;
    private TextView mBrowserValue;
    private View mDownloadLayout;
    private TextView mDownloadTitle;
    private TextView mDownloadValue;
    private View mAdblockLayout;
    private TextView mAdblockTitle;
    private TextView mAdblockValue;
    private View mPrivacyLayout;
    private TextView mPrivacyTitle;
    private TextView mPrivacyValue;
    private View mClearRecordLayout;
    private TextView mClearRecordTitle;
    private TextView mClearRecordValue;
    private View mAboutLayout;
    private TextView mAboutTitle;
    private TextView mAboutValue;
    private TextView mRestoreSettingsTitle;

    private IAppSettings mAppSettings;
    private IWebSettings mWebSettings;
    /**
     * Read once in onCreate and never refreshed here. A night-mode change made in a sub-screen
     * therefore reaches later sub-screens only after this activity is recreated.
     */
    private boolean mNightMode;

    /**
     * Starting an activity from a Context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both settings objects must be set before the init steps, because initAdblock reads the
        // ad-block count from mWebSettings. initViews must also come before every later init step,
        // since they all use the view fields it fills.
        mAppSettings = DataProvider.getInstance().getAppSettings();
        mWebSettings = BrowserCore.getInstance().getWebSettings();

        mNightMode = mAppSettings.isNightMode();
        initViews();
        initEvents();
        initToolbar();
        initDefaultBrowser();
        initBrowserSettings();
        initDownloadSettings();
        initAdblock();
        initPrivacySettings();
        initClearRecords();
        initAbout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ac;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each row layout reuses the same child ids for its title and value, so those are looked up
     * inside the row's own view rather than the whole activity. Only the toolbar title is searched
     * from the activity root.
     */
    private void initViews() {
        mToolbar = findViewById(R.id.uz);
        mTitle = findViewById(android.support.v4.R.id.title);
        mSetDefaultBrowserLayout = findViewById(R.id.sf);
        mSetDefaultBrowserTitle = mSetDefaultBrowserLayout.findViewById(android.support.v4.R.id.title);
        mSetDefaultBrowserToggle = mSetDefaultBrowserLayout.findViewById(R.id.uy);
        mBrowserLayout = findViewById(R.id.rv);
        mBrowserTitle = mBrowserLayout.findViewById(android.support.v4.R.id.title);
        mBrowserValue = mBrowserLayout.findViewById(R.id.wy);
        mDownloadLayout = findViewById(R.id.s3);
        mDownloadTitle = mDownloadLayout.findViewById(android.support.v4.R.id.title);
        mDownloadValue = mDownloadLayout.findViewById(R.id.wy);
        mAdblockLayout = findViewById(R.id.rt);
        mAdblockTitle = mAdblockLayout.findViewById(android.support.v4.R.id.title);
        mAdblockValue = mAdblockLayout.findViewById(R.id.wy);
        mPrivacyLayout = findViewById(R.id.s9);
        mPrivacyTitle = mPrivacyLayout.findViewById(android.support.v4.R.id.title);
        mPrivacyValue = mPrivacyLayout.findViewById(R.id.wy);
        mClearRecordLayout = findViewById(R.id.rw);
        mClearRecordTitle = mClearRecordLayout.findViewById(android.support.v4.R.id.title);
        mClearRecordValue = mClearRecordLayout.findViewById(R.id.wy);
        mAboutLayout = findViewById(R.id.rl);
        mAboutTitle = mAboutLayout.findViewById(android.support.v4.R.id.title);
        mAboutValue = mAboutLayout.findViewById(R.id.wy);
        mRestoreSettingsTitle = findViewById(R.id.sa);
    }

    /**
     * Every row and the restore entry share this activity as listener, so onClick must gain a
     * branch whenever a row is added here.
     */
    private void initEvents() {
        mSetDefaultBrowserLayout.setOnClickListener(this);
        mBrowserLayout.setOnClickListener(this);
        mAdblockLayout.setOnClickListener(this);
        mDownloadLayout.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        mClearRecordLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mRestoreSettingsTitle.setOnClickListener(this);
    }

    private void initToolbar() {
        mTitle.setText(com.braranor.commontools.R.string.settings);
    }

    private void initDefaultBrowser() {
        mSetDefaultBrowserTitle.setText(com.braranor.commontools.R.string.setting_set_default_browser);
        // The toggle only displays state. Making it non-clickable leaves taps to the row's
        // listener, which opens the default-browser dialog, and onRestart re-reads the real state
        // afterwards.
        mSetDefaultBrowserToggle.setChecked(DefaultBrowserChecker.isDefaultBrowser(mContext));
        mSetDefaultBrowserToggle.setClickable(false);
    }

    private void initBrowserSettings() {
        mBrowserTitle.setText(com.braranor.commontools.R.string.setting_browser_settings);
    }

    private void initDownloadSettings() {
        mDownloadTitle.setText(com.braranor.commontools.R.string.download_settings);
    }

    private void initAdblock() {
        mAdblockTitle.setText(com.braranor.commontools.R.string.setting_adblock);
        // The count is formatted into a localized string. Any exception from formatting, such as a
        // pattern that does not match a long, is swallowed and leaves the previous value text in
        // place.
        long adBlockCount = mWebSettings.getAdBlockCount();
        try {
            mAdblockValue.setText(String.format(mContext.getString(com.braranor.commontools.R.string.setting_adblock_number),
                    adBlockCount));
        } catch (Exception e) {
        }
    }

    private void initPrivacySettings() {
        mPrivacyTitle.setText(com.braranor.commontools.R.string.setting_privacy_settings);
    }

    private void initClearRecords() {
        mClearRecordTitle.setText(com.braranor.commontools.R.string.setting_clear_records);
    }

    private void initAbout() {
        mAboutTitle.setText(com.braranor.commontools.R.string.setting_about);
        String versionName = PkgUtils.getVersionName(mContext);
        mAboutValue.setText(versionName);
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * After a restore only the ad-block count is re-read; the other rows here show only titles,
     * the version name or the default-browser state.
     */
    private void resetDefaultSettings() {
        initAdblock();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference against the fields set in initViews; a view that is not
        // listed falls through and does nothing.
        if (v == mBrowserLayout) {
            BrowserSettingsActivity.startActivity(this, mNightMode);
        } else if (v == mPrivacyLayout) {
            PrivacySettingActivity.startActivity(this, mNightMode);
        } else if (v == mAdblockLayout) {
            AdblockSettingsActivity.startActivity(this, mNightMode);
        } else if (v == mDownloadLayout) {
            DownloadLauncher.openDownloadSettings(this, mNightMode);
        } else if (v == mClearRecordLayout) {
            showClearUserDataDialog(this);
        } else if (v == mRestoreSettingsTitle) {
            showRestoreSettingsDialog();
        } else if (v == mAboutLayout) {
            SettingAboutActivity.startActivity(mContext);
        } else if (v == mSetDefaultBrowserLayout) {
            setDefaultBrowser();
        }
    }

    private void setDefaultBrowser() {
        DefaultBrowserDialog dialog = new DefaultBrowserDialog(this);
        dialog.showDialog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the toggle on return, since the system's default-browser choice can change
        // while this screen is stopped.
        mSetDefaultBrowserToggle.setChecked(DefaultBrowserChecker.isDefaultBrowser(mContext));
    }

    private void showRestoreSettingsDialog() {
        new MaterialDialog.Builder(this).title(com.braranor.commontools.R.string.setting_restore_to_default_title)
                .content(com.braranor.commontools.R.string.setting_restore_to_default_message)
                .negativeText(com.braranor.commontools.R.string.cancel)
                .positiveText(com.braranor.commontools.R.string.confirm).onAny(new MaterialDialog.SingleButtonCallback() {
            // onAny fires for both buttons, so the POSITIVE check keeps Cancel from resetting
            // anything.
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    // Web settings, app settings and download settings are reset in turn before
                    // the screen is refreshed, so initAdblock reads the count after the reset.
                    mWebSettings.clearSettings();
                    mAppSettings.restoreSettings();
                    DownloadSettings.getInstance().resetToDefault();
                    resetDefaultSettings();
                    // The Snackbar is anchored on the restore entry's view, from which it finds
                    // this screen's layout.
                    Snackbar.make(mRestoreSettingsTitle, com.braranor.commontools.R.string.setting_restore_default_toast,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * Static and bound only to the activity passed in, so any Activity can show it. A null or
     * finishing activity gets no dialog.
     */
    public static void showClearUserDataDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Obtained once when the dialog opens and captured by the callback, which makes its calls
        // for each chosen item.
        final WebLifecycle lifecycle = BrowserCore.getInstance().getDataProvider();
        String[] records = {
                activity.getString(com.braranor.commontools.R.string.setting_clear_history),
                activity.getString(com.braranor.commontools.R.string.setting_clear_search_history),
                activity.getString(com.braranor.commontools.R.string.setting_clear_cache),
                activity.getString(com.braranor.commontools.R.string.setting_clear_location),
                activity.getString(com.braranor.commontools.R.string.setting_clear_pwd),
                activity.getString(com.braranor.commontools.R.string.setting_clear_cookie)};

        // Indices 0, 1 and 2 start checked, which are the first three entries in records: browsing
        // history, search history and cache.
        Integer[] selectItems = new Integer[]{
                0,
                1,
                2,
        };
        new MaterialDialog.Builder(activity).title(com.braranor.commontools.R.string.setting_clear_user_data)
                .items(records)
                .positiveText(com.braranor.commontools.R.string.clear)
                .negativeText(com.braranor.commontools.R.string.cancel)
                .itemsCallbackMultiChoice(selectItems, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] integers, CharSequence[] strings) {
                        // integers holds the checked positions in records, so the branches below
                        // must stay in step with that array's order. With nothing checked the loop
                        // is skipped, but the cleared toast still shows.
                        for (int i = 0; i < integers.length; i++) {
                            if (integers[i] == 0) { // 历史浏览记录
                                lifecycle.onDestroy();
                            } else if (integers[i] == 1) { // 历史搜索记录
                                // Only the search history of the current privacy space is deleted;
                                // other spaces keep theirs.
                                DataProvider.getInstance().getAppDatabase().deleteAllSearchHistory(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
                            } else if (integers[i] == 2) { // 缓存
                                lifecycle.onCreate();
                            } else if (integers[i] == 3) { // 地理位置信息
                                lifecycle.onResume();
                                DatabaseManager.getInstance().clearGeolocations();
                            } else if (integers[i] == 4) { // 表单和密码
                                lifecycle.onPause();
                                lifecycle.onStop();
                                lifecycle.onStart();
                                // Form data is cleared only on the current tab, and only when one
                                // exists.
                                Tab tab = BrowserCore.getInstance().getTabModel().getCurrentTab();
                                if (tab != null) {
                                    tab.clearFormData();
                                }
                            } else if (integers[i] == 5) { // 浏览器 cookie 数据
                                BrowserCore.getInstance().getCookieManager().clearCookies();
                            }

                        }

                        ToastHelper.show(activity, activity.getResources().getString(com.braranor.commontools.R.string.cleared));
                        return true;
                    }
                }).show();
    }
}
