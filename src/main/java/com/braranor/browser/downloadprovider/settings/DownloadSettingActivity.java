package com.braranor.browser.downloadprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.otto.Subscribe;
import com.braranor.browser.downloadprovider.AppResources;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.dialog.MaterialDialog;
import com.braranor.dialog.Theme;

/**
 * Settings screen for downloads. Most values live in DownloadSettings; the sniffer flag lives in
 * its own "webconfig" preferences file.
 */
public class DownloadSettingActivity extends BaseStatusBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final static String WEB_CONFIG_FILE = "webconfig";
    private static final String RESOURCES_SNIFFER = "resources_sniffer";
    private View mToolbar;//Toolbar
    private TextView mTitle;//ToolbarTitle
    private View mRootView;
    private boolean mNightMode;

    private View mPathLayout;
    private TextView mPathTitle;
    private TextView mPathValue;

    private View mMaxNumLayout;
    private TextView mMaxNumTitle;
    private TextView mMaxNumValue;

    private View mNotificationLayout;
    private TextView mNotificationTitle;
    private ToggleButton mNotificationToggle;

    private DownloadSettings mDownloadSettings;

    private View mAutoConnectLayout;
    private TextView mAutoConnectTitle;
    private ToggleButton mAutoConnectToggle;

    private View mNewTaskLayout;
    private TextView mNewTaskTitle;
    private TextView mNewTaskValue;

    private LinearLayout mNormalCard;
    private LinearLayout mVideoCard;

    private View mSnifferResLayout;
    private TextView mSnifferResTitle;
    private ToggleButton mSnifferResToggle;

    private View mVideoNotificationLayout;
    private TextView mVideoNotificationTitle;
    private ToggleButton mVideoNotificationToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadSettings = DownloadSettings.getInstance();
        initConfig();
        initViews();
        initDownloadMaxNum();
        initDownloadNotification();
        initDownloadAutoConnect();
        initDownloadAskNewTask();
        initUseThirdDownload();
        initSnifferResource();
        initDownloadVideoNotification();
        initEvents();
        // This is read after initViews, because setNightMode touches the toolbar and cards found
        // there.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    public int getLayoutResId() {
        return AppResources.LayoutIds.activity_download_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in initConfig so the bus no longer holds this activity after
        // destroy.
        AppBus.getInstance().unregister(this);
    }

    /**
     * The path is refreshed on every resume as well as by bus event, so a value saved by the
     * picker shows even if the event is missed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initDownloadPath();
    }

    private void initViews() {
        mRootView = findViewById(AppResources.IdRes.root_layout);
        mToolbar = findViewById(AppResources.IdRes.toolbar);
        mTitle = (TextView) findViewById(AppResources.IdRes.title);
        mTitle.setText(AppResources.StringResources.download_settings);
        mNormalCard = (LinearLayout) mRootView.findViewById(AppResources.IdRes.cardview_normal_download);
        mVideoCard = (LinearLayout) mRootView.findViewById(AppResources.IdRes.cardview_video_download);
        mPathLayout = findViewById(AppResources.IdRes.setting_download_path_layout);
        mPathTitle = (TextView) mPathLayout.findViewById(AppResources.IdRes.title);
        mPathValue = (TextView) mPathLayout.findViewById(AppResources.IdRes.value);

        mMaxNumLayout = findViewById(AppResources.IdRes.setting_download_count_layout);
        mMaxNumTitle = (TextView) mMaxNumLayout.findViewById(AppResources.IdRes.title);
        mMaxNumValue = (TextView) mMaxNumLayout.findViewById(AppResources.IdRes.value);

        mNotificationLayout = findViewById(AppResources.IdRes.setting_download_notification_layout);
        mNotificationTitle = (TextView) mNotificationLayout.findViewById(AppResources.IdRes.title);
        mNotificationToggle = (ToggleButton) mNotificationLayout.findViewById(AppResources.IdRes.toggle);

        mAutoConnectLayout = findViewById(AppResources.IdRes.setting_download_auto_reconnect_layout);
        mAutoConnectTitle = (TextView) mAutoConnectLayout.findViewById(AppResources.IdRes.title);
        mAutoConnectToggle = (ToggleButton) mAutoConnectLayout.findViewById(AppResources.IdRes.toggle);

        mNewTaskLayout = findViewById(AppResources.IdRes.setting_download_new_task_layout);
        mNewTaskTitle = (TextView) mNewTaskLayout.findViewById(AppResources.IdRes.title);
        mNewTaskValue = (TextView) mNewTaskLayout.findViewById(AppResources.IdRes.value);

        mSnifferResLayout = findViewById(AppResources.IdRes.setting_sniffer_resource_layout);
        mSnifferResTitle = (TextView) mSnifferResLayout.findViewById(AppResources.IdRes.title);
        mSnifferResToggle = (ToggleButton) mSnifferResLayout.findViewById(AppResources.IdRes.toggle);

        mVideoNotificationLayout = findViewById(AppResources.IdRes.setting_video_download_notification_layout);
        mVideoNotificationTitle = (TextView) mVideoNotificationLayout.findViewById(AppResources.IdRes.title);
        mVideoNotificationToggle = (ToggleButton) mVideoNotificationLayout.findViewById(AppResources.IdRes.toggle);
    }

    private void initEvents() {
        mPathLayout.setOnClickListener(this);
        mMaxNumLayout.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);
        mNotificationToggle.setOnCheckedChangeListener(this);
        mAutoConnectLayout.setOnClickListener(this);
        mAutoConnectToggle.setOnCheckedChangeListener(this);
        mNewTaskLayout.setOnClickListener(this);
        mSnifferResLayout.setOnClickListener(this);
        mSnifferResToggle.setOnCheckedChangeListener(this);
        mVideoNotificationLayout.setOnClickListener(this);
        mVideoNotificationToggle.setOnCheckedChangeListener(this);
    }

    private void setNightMode(boolean night) {
        // Only day mode sets backgrounds here; night mode keeps the layout's own colours.
        if (!night) {
            mToolbar.setBackgroundResource(AppResources.StatusIconRes.toolbar_bg);
            mRootView.setBackgroundResource(AppResources.ColorRes.content_bg_gray);
            int color = ContextCompat.getColor(mContext, AppResources.ColorRes.white);
            mNormalCard.setBackgroundColor(color);
            mVideoCard.setBackgroundColor(color);
        }
    }

    private void initDownloadPath() {
        mPathTitle.setText(AppResources.StringResources.download_path);
        mPathValue.setText(mDownloadSettings.getDownloadPath());
    }

    private void initDownloadMaxNum() {
        mMaxNumTitle.setText(AppResources.StringResources.download_max_counts);
        mMaxNumValue.setText(mDownloadSettings.getMaxNum() + "");
    }

    private void initDownloadNotification() {
        mNotificationTitle.setText(AppResources.StringResources.download_notification);
        mNotificationToggle.setChecked(mDownloadSettings.isNotificationEnabled());
    }

    private void initUseThirdDownload() {
    }

    private void initSnifferResource() {
        mSnifferResTitle.setText(AppResources.StringResources.download_video_sniffer);
        mSnifferResToggle.setChecked(isSnifferEnable());
    }

    private void initDownloadVideoNotification() {
        mVideoNotificationTitle.setText(AppResources.StringResources.download_video_notification);
        mVideoNotificationToggle.setChecked(mDownloadSettings.isVideoNotificationEnabled());
    }

    private void initDownloadAutoConnect() {
        mAutoConnectTitle.setText(AppResources.StringResources.download_auto_reconnect);
        mAutoConnectToggle.setChecked(mDownloadSettings.isAutoReconnect());
    }

    private void initDownloadAskNewTask() {
        mNewTaskTitle.setText(AppResources.StringResources.download_ask_new_task);
        mNewTaskValue.setText(mDownloadSettings.isAskNewTask() ?
                AppResources.StringResources.download_ask_always_ask : AppResources.StringResources.download_ask_download_directly);
    }

    private void showMaxNumDialog() {
        String[] items = new String[]{"1", "2", "3", "4", "5", "6"};
        // Items are the counts 1 to 6, so index = count - 1. For example, the default 3 checks
        // index 2. A stored value outside 1..6 gives an index with no item.
        int checkedIndex = mDownloadSettings.getMaxNum() - 1;
        new MaterialDialog.Builder(this).theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .g(AppResources.StringResources.confirm)
                .items(items)
                .itemsCallbackSingleChoice(checkedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mDownloadSettings.setMaxNum(which + 1);
                        mMaxNumValue.setText((which + 1) + "");
                        // Returning false from this choice callback keeps the dialog open.
                        return false;
                    }
                }).c();
    }

    private void showAskNewTaskDialog() {
        String[] items = new String[]{getString(AppResources.StringResources.download_ask_always_ask), getString(AppResources.StringResources.download_ask_download_directly)};
        // Index 0 means "always ask", index 1 means "download directly"; the selection callback
        // maps it back with which == 0.
        int checkedIndex = mDownloadSettings.isAskNewTask() ? 0 : 1;
        new MaterialDialog.Builder(this).theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .g(AppResources.StringResources.confirm)
                .items(items)
                .itemsCallbackSingleChoice(checkedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mDownloadSettings.setAskNewTask(which == 0);
                        mNewTaskValue.setText(mDownloadSettings.isAskNewTask() ?
                                AppResources.StringResources.download_ask_always_ask : AppResources.StringResources.download_ask_download_directly);
                        return false;
                    }
                }).c();
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mPathLayout) {
            openFilePathActivity();
        } else if (v == mMaxNumLayout) {
            showMaxNumDialog();
        } else if (v == mNotificationLayout) {
            // Tapping a row flips its toggle, and the toggle's change listener persists the new
            // value.
            mNotificationToggle.setChecked(!mNotificationToggle.isChecked());
        } else if (v == mVideoNotificationLayout) {
            mVideoNotificationToggle.setChecked(!mVideoNotificationToggle.isChecked());
        } else if (v == mAutoConnectLayout) {
            mAutoConnectToggle.setChecked(!mAutoConnectToggle.isChecked());
        } else if (v == mNewTaskLayout) {
            showAskNewTaskDialog();
        } else if (v == mSnifferResLayout) {
            mSnifferResToggle.setChecked(!mSnifferResToggle.isChecked());
        }
    }

    private void openFilePathActivity() {
        // When the check is true on M and above, the storage dialog is shown with request code 18.
        // Its result returns in onRequestPermissionsResult, which retries this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsChecker.checkStoragePermission(this)) {
            PermissionsChecker.showStorageDialog(this, 18);
        } else {
            DownloadPathActivity.startActivity(this, DownloadSettings.getInstance().getDownloadPath(),false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == mNotificationToggle) {
            mDownloadSettings.setNotificationEnabled(b);
        } else if (compoundButton == mVideoNotificationToggle) {
            mDownloadSettings.setVideoNotificationEnabled(b);
        } else if (compoundButton == mAutoConnectToggle) {
            mDownloadSettings.setAutoReconnect(b);
        } else if (compoundButton == mSnifferResToggle) {
            setSnifferEnable(b);
        }
    }

    //选择路径返回
    @Subscribe
    public void updateDownloadConfig(BusEvent busEvent) {
        // Only code 1794, posted when the picker closes without the download source, updates the
        // shown path.
        switch (busEvent.getCode()) {
            //设置
            case 1794:
                mPathValue.setText(mDownloadSettings.getDownloadPath());
                break;
            default:
                break;
        }
    }

    /**
     * A write failure is swallowed; the toggle then differs from what is stored until the next
     * read.
     */
    private void setSnifferEnable(boolean isEnable) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(WEB_CONFIG_FILE, Context.MODE_PRIVATE);
            sp.edit().putBoolean(RESOURCES_SNIFFER, isEnable).apply();
        } catch (Exception e) {

        }
    }

    /**
     * This defaults to enabled both when the key is absent and when reading fails.
     */
    private boolean isSnifferEnable() {
        boolean isEnable = true;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(WEB_CONFIG_FILE, Context.MODE_PRIVATE);
            isEnable = sp.getBoolean(RESOURCES_SNIFFER, true);
        } catch (Exception e) {

        }
        return isEnable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries opening the picker only for this screen's request code, and only when every
        // permission was granted.
        if (requestCode == 18 && PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            openFilePathActivity();
        }
    }

    private void initConfig() {
        AppBus.getInstance().register(this);
    }
}
