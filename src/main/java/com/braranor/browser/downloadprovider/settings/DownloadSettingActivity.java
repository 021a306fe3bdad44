/*
 * Shows the download settings screen and keeps each row in step with its stored value. onCreate
 * reads current values from the DownloadSettings singleton into titles, values and toggles, then
 * attaches listeners. Toggle changes write straight back through onCheckedChanged, and list rows
 * open single-choice dialogs that save on selection. The instance is registered on AppBus from
 * onCreate until onDestroy, so a 1794 event from DownloadPathActivity refreshes the path row; the
 * path is also reread on every onResume. The sniffer toggle is read from and written to a separate
 * preferences file rather than DownloadSettings.
 */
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
import com.braranor.browser.downloadprovider.R;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * Settings screen for downloads. Most values live in DownloadSettings; the sniffer flag lives in
 * the "umecore_config" preferences file, where the web settings read it.
 */
public class DownloadSettingActivity extends BaseStatusBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * File and key for the sniffer flag; a missing key reads as enabled.
     */
    private final static String WEB_CONFIG_FILE = "umecore_config";
    private static final String RESOURCES_SNIFFER = "resources_sniffer";
    private View mToolbar;//Toolbar
    private TextView mTitle;//ToolbarTitle
    private View mRootView;
    /**
     * Read from the nightMode intent extra. It picks the dialog theme and decides whether day
     * backgrounds are applied.
     */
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
        // The singleton must already have had init(Context) called, since every init step below
        // reads preferences through it.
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
        // Listeners are attached only after the init calls have set each toggle. Loading stored
        // values therefore does not fire onCheckedChanged and write them back.
        initEvents();
        // Night mode must be known before any dialog opens, since both dialogs pick their theme
        // from it.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_download_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is reread on each resume, so a folder picked in DownloadPathActivity shows up
        // on return even without the bus event.
        initDownloadPath();
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.download_settings);
        // The two cards are looked up through the root view so setNightMode can recolour them.
        mNormalCard = (LinearLayout) mRootView.findViewById(R.id.cardview_normal_download);
        mVideoCard = (LinearLayout) mRootView.findViewById(R.id.cardview_video_download);
        mPathLayout = findViewById(R.id.setting_download_path_layout);
        mPathTitle = (TextView) mPathLayout.findViewById(R.id.title);
        mPathValue = (TextView) mPathLayout.findViewById(R.id.value);

        mMaxNumLayout = findViewById(R.id.setting_download_count_layout);
        mMaxNumTitle = (TextView) mMaxNumLayout.findViewById(R.id.title);
        mMaxNumValue = (TextView) mMaxNumLayout.findViewById(R.id.value);

        mNotificationLayout = findViewById(R.id.setting_download_notification_layout);
        mNotificationTitle = (TextView) mNotificationLayout.findViewById(R.id.title);
        mNotificationToggle = (ToggleButton) mNotificationLayout.findViewById(R.id.toggle);

        mAutoConnectLayout = findViewById(R.id.setting_download_auto_reconnect_layout);
        mAutoConnectTitle = (TextView) mAutoConnectLayout.findViewById(R.id.title);
        mAutoConnectToggle = (ToggleButton) mAutoConnectLayout.findViewById(R.id.toggle);

        mNewTaskLayout = findViewById(R.id.setting_download_new_task_layout);
        mNewTaskTitle = (TextView) mNewTaskLayout.findViewById(R.id.title);
        mNewTaskValue = (TextView) mNewTaskLayout.findViewById(R.id.value);

        mSnifferResLayout = findViewById(R.id.setting_sniffer_resource_layout);
        mSnifferResTitle = (TextView) mSnifferResLayout.findViewById(R.id.title);
        mSnifferResToggle = (ToggleButton) mSnifferResLayout.findViewById(R.id.toggle);

        mVideoNotificationLayout = findViewById(R.id.setting_video_download_notification_layout);
        mVideoNotificationTitle = (TextView) mVideoNotificationLayout.findViewById(R.id.title);
        mVideoNotificationToggle = (ToggleButton) mVideoNotificationLayout.findViewById(R.id.toggle);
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
        if (!night) {
            // Only day mode sets backgrounds here. In night mode the toolbar, root and cards keep
            // whatever the layout gives them.
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
            mRootView.setBackgroundResource(R.color.content_bg_gray);
            int color = ContextCompat.getColor(mContext, R.color.white);
            mNormalCard.setBackgroundColor(color);
            mVideoCard.setBackgroundColor(color);
        }
    }

    private void initDownloadPath() {
        mPathTitle.setText(R.string.download_path);
        // getDownloadPath never returns an empty string; an unset path shows the default from
        // SdCardUtils.
        mPathValue.setText(mDownloadSettings.getDownloadPath());
    }

    private void initDownloadMaxNum() {
        mMaxNumTitle.setText(R.string.download_max_counts);
        // Appending an empty string turns the int into text. A bare int passed to setText would be
        // taken as a string resource id.
        mMaxNumValue.setText(mDownloadSettings.getMaxNum() + "");
    }

    private void initDownloadNotification() {
        mNotificationTitle.setText(R.string.download_notification);
        mNotificationToggle.setChecked(mDownloadSettings.isNotificationEnabled());
    }

    private void initUseThirdDownload() {
    }

    private void initSnifferResource() {
        mSnifferResTitle.setText(R.string.download_video_sniffer);
        mSnifferResToggle.setChecked(isSnifferEnable());
    }

    private void initDownloadVideoNotification() {
        mVideoNotificationTitle.setText(R.string.download_video_notification);
        mVideoNotificationToggle.setChecked(mDownloadSettings.isVideoNotificationEnabled());
    }

    private void initDownloadAutoConnect() {
        mAutoConnectTitle.setText(R.string.download_auto_reconnect);
        mAutoConnectToggle.setChecked(mDownloadSettings.isAutoReconnect());
    }

    private void initDownloadAskNewTask() {
        mNewTaskTitle.setText(R.string.download_ask_new_task);
        mNewTaskValue.setText(mDownloadSettings.isAskNewTask() ?
                R.string.download_ask_always_ask : R.string.download_ask_download_directly);
    }

    private void showMaxNumDialog() {
        // Choice index i stands for i + 1 concurrent downloads. With the default maximum of 3,
        // checkedIndex is 2 and the third item starts selected; picking the fifth item (which = 4)
        // stores 5.
        String[] items = new String[]{"1", "2", "3", "4", "5", "6"};
        int checkedIndex = mDownloadSettings.getMaxNum() - 1;
        new MaterialDialog.Builder(this).theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.confirm)
                .items(items)
                .itemsCallbackSingleChoice(checkedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mDownloadSettings.setMaxNum(which + 1);
                        mMaxNumValue.setText((which + 1) + "");
                        return false;
                    }
                }).show();
    }

    private void showAskNewTaskDialog() {
        String[] items = new String[]{getString(R.string.download_ask_always_ask), getString(R.string.download_ask_download_directly)};
        // Index 0 is "always ask" and index 1 is "download directly", matching the order of items
        // above; which == 0 stores true.
        int checkedIndex = mDownloadSettings.isAskNewTask() ? 0 : 1;
        new MaterialDialog.Builder(this).theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.confirm)
                .items(items)
                .itemsCallbackSingleChoice(checkedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mDownloadSettings.setAskNewTask(which == 0);
                        // The label is taken from the value just saved, so it shows what the
                        // settings now hold.
                        mNewTaskValue.setText(mDownloadSettings.isAskNewTask() ?
                                R.string.download_ask_always_ask : R.string.download_ask_download_directly);
                        return false;
                    }
                }).show();
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping a toggle row flips its toggle instead of saving directly. The flip fires
        // onCheckedChanged, so row taps and toggle taps both persist through the same path.
        if (v == mPathLayout) {
            openFilePathActivity();
        } else if (v == mMaxNumLayout) {
            showMaxNumDialog();
        } else if (v == mNotificationLayout) {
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
        // On Android 6.0 and above, when PermissionsChecker.checkStoragePermission returns true, a
        // storage dialog is shown with request code 18 instead of opening the picker.
        // onRequestPermissionsResult retries this method once every permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsChecker.checkStoragePermission(this)) {
            PermissionsChecker.showStorageDialog(this, 18);
        } else {
            // Passing isDownloadSource as false makes the picker post 1794, the code
            // updateDownloadConfig reacts to.
            DownloadPathActivity.startActivity(this, DownloadSettings.getInstance().getDownloadPath(),false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each toggle writes its own setting at once, with no separate save step; the setters
        // persist with apply.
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
        // Other codes, including 1795, are ignored, so only a pick made without the
        // download-source flag updates this row.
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
     * Failures are swallowed, so a write that throws leaves the stored value unchanged while the
     * toggle shows the new state.
     */
    private void setSnifferEnable(boolean isEnable) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(WEB_CONFIG_FILE, Context.MODE_PRIVATE);
            sp.edit().putBoolean(RESOURCES_SNIFFER, isEnable).apply();
        } catch (Exception e) {

        }
    }

    private boolean isSnifferEnable() {
        // Defaults to enabled both when the key is absent and when reading throws.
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
        // Re-entering openFilePathActivity repeats the permission check instead of opening the
        // picker directly.
        if (requestCode == 18 && PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            openFilePathActivity();
        }
    }

    private void initConfig() {
        // Registering here pairs with the unregister in onDestroy; the @Subscribe method receives
        // events only while registered.
        AppBus.getInstance().register(this);
    }
}
