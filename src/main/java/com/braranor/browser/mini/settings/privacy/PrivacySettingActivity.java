/*
 * Screen of privacy options backed by the browser core's IWebSettings: four on/off switches (save
 * form data, accept cookies, remember passwords, do not track) and a three-way location access
 * choice. onCreate fetches the settings and fills each row from the current values before any
 * listener is attached. A tap on a row flips its toggle, and the toggle's checked-change callback
 * writes the new value to the settings, so row taps and direct toggle taps share one write path.
 * The location row opens a single-choice dialog that stores the chosen index and updates the row's
 * label. The nightMode extra selects the dialog theme and decides whether the day-mode backgrounds
 * are applied.
 */
package com.braranor.browser.mini.settings.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mini.web.browser.R;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;

public class PrivacySettingActivity extends BaseStatusBarActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private View mSaveFormLayout;
    private TextView mSaveFormTitle;
    private ToggleButton mSaveFormToggle;
    private View mAcceptCookiesLayout;
    private TextView mAcceptCookiesTitle;
    private ToggleButton mAcceptCookiesToggle;
    private View mSavePasswordLayout;
    private TextView mSavePasswordTitle;
    private ToggleButton mSavePasswordToggle;
    private View mAccessLocationLayout;
    private TextView mAccessLocationTitle;
    private TextView mAccessLocationValue;
    private View mDoNotTrackLayout;
    private TextView mDoNotTrackTitle;
    private ToggleButton mDoNotTrackToggle;

    /**
     * Read from the launch intent; used to pick the location dialog's theme and to decide whether
     * day backgrounds are set.
     */
    private boolean mNightMode;
    private IWebSettings mWebSettings;

    /**
     * The extra key must match the one read in onCreate; if the extra is missing, onCreate falls
     * back to day mode.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebSettings = BrowserCore.getInstance().getWebSettings();
        initViews();
        initToolbar();
        initSaveFormData();
        initAcceptCookies();
        initSavePassword();
        initAccessLocation();
        initDoNotTrack();
        // Listeners are attached only after every row has been given its stored value, so those
        // initial setChecked calls do not trigger writes back to the settings.
        initEvents();

        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ab;
    }

    private void initViews() {
        mRootView = findViewById(R.id.qb);
        mToolbar = findViewById(R.id.uz);
        // Each row reuses the same title id and the same toggle id, so row children are looked up
        // inside their own row layout. The screen title is looked up from the activity and gets
        // whichever view with that id the search reaches first.
        mTitle = (TextView) findViewById(android.support.v4.R.id.title);

        mSaveFormLayout = findViewById(R.id.sc);
        mSaveFormTitle = (TextView) mSaveFormLayout.findViewById(android.support.v4.R.id.title);
        mSaveFormToggle = (ToggleButton) mSaveFormLayout.findViewById(R.id.uy);

        mAcceptCookiesLayout = findViewById(R.id.rp);
        mAcceptCookiesTitle = (TextView) mAcceptCookiesLayout.findViewById(android.support.v4.R.id.title);
        mAcceptCookiesToggle = (ToggleButton) mAcceptCookiesLayout.findViewById(R.id.uy);

        mSavePasswordLayout = findViewById(R.id.sd);
        mSavePasswordTitle = (TextView) mSavePasswordLayout.findViewById(android.support.v4.R.id.title);
        mSavePasswordToggle = (ToggleButton) mSavePasswordLayout.findViewById(R.id.uy);

        mAccessLocationLayout = findViewById(R.id.rq);
        mAccessLocationTitle = (TextView) mAccessLocationLayout.findViewById(android.support.v4.R.id.title);
        // This row shows a text value instead of a toggle, so it has only a click listener and no
        // branch in onCheckedChanged.
        mAccessLocationValue = (TextView) mAccessLocationLayout.findViewById(R.id.wy);

        mDoNotTrackLayout = findViewById(R.id.rx);
        mDoNotTrackTitle = (TextView) mDoNotTrackLayout.findViewById(android.support.v4.R.id.title);
        mDoNotTrackToggle = (ToggleButton) mDoNotTrackLayout.findViewById(R.id.uy);
    }

    private void initEvents() {
        mSaveFormLayout.setOnClickListener(this);
        mSaveFormToggle.setOnCheckedChangeListener(this);
        mAcceptCookiesLayout.setOnClickListener(this);
        mAcceptCookiesToggle.setOnCheckedChangeListener(this);
        mSavePasswordLayout.setOnClickListener(this);
        mSavePasswordToggle.setOnCheckedChangeListener(this);
        mAccessLocationLayout.setOnClickListener(this);
        mDoNotTrackLayout.setOnClickListener(this);
        mDoNotTrackToggle.setOnCheckedChangeListener(this);
    }

    private void initToolbar() {
        mTitle.setText(com.braranor.commontools.R.string.setting_privacy_settings);
    }

    private void initSaveFormData() {
        mSaveFormTitle.setText(com.braranor.commontools.R.string.setting_save_formdata);
        mSaveFormToggle.setChecked(mWebSettings.isSaveFormData());
    }

    private void initAcceptCookies() {
        mAcceptCookiesTitle.setText(com.braranor.commontools.R.string.setting_accept_cookies);
        mAcceptCookiesToggle.setChecked(mWebSettings.isAcceptCookies());
    }

    private void initSavePassword() {
        mSavePasswordTitle.setText(com.braranor.commontools.R.string.setting_save_passwords);
        mSavePasswordToggle.setChecked(mWebSettings.isRememberPasswords());
    }

    private void initAccessLocation() {
        String[] options = {
                getString(com.braranor.commontools.R.string.setting_default),
                getString(com.braranor.commontools.R.string.allow),
                getString(com.braranor.commontools.R.string.deny)
        };

        // The stored value is an index into options: 0 for default, 1 for allow, 2 for deny. For
        // example, a stored 3 or -1 is shown as the first option, but the stored value itself is
        // left unchanged.
        int type = mWebSettings.getAccessLocation();
        // 类型无效时取默认值
        if (type < 0 || type > 2) {
            type = 0;
        }
        mAccessLocationTitle.setText(com.braranor.commontools.R.string.setting_access_location);
        mAccessLocationValue.setText(options[type]);
    }

    private void initDoNotTrack() {
        mDoNotTrackTitle.setText(com.braranor.commontools.R.string.setting_do_not_track);
        mDoNotTrackToggle.setChecked(mWebSettings.isDoNotTrack());
    }

    private void setNightMode(boolean nightMode) {
        final int drawBgColor = com.braranor.commontools.R.drawable.toolbar_bg;
        final int contentBgColor = com.braranor.commontools.R.color.content_bg;
        final int indicatorColor = com.braranor.commontools.R.color.white;

        // In night mode nothing is changed here, and the views keep whatever backgrounds the
        // layout gives them.
        if (!nightMode) {
            mToolbar.setBackgroundResource(drawBgColor);
            mRootView.setBackgroundResource(contentBgColor);
            ContextCompat.getColor(mContext, indicatorColor);
        }
    }

    /**
     * Just closes the screen; there is nothing to save, because each change was already written
     * when its toggle changed.
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Row taps only flip the toggle; the resulting onCheckedChanged call is what writes the value
     * to the settings.
     */
    @Override
    public void onClick(View view) {
        if (view == mSaveFormLayout) {
            mSaveFormToggle.setChecked(!mSaveFormToggle.isChecked());
        } else if (view == mAcceptCookiesLayout) {
            mAcceptCookiesToggle.setChecked(!mAcceptCookiesToggle.isChecked());
        } else if (view == mSavePasswordLayout) {
            mSavePasswordToggle.setChecked(!mSavePasswordToggle.isChecked());
        } else if (view == mAccessLocationLayout) {
            showAccessLocationDialog();
        } else if (view == mDoNotTrackLayout) {
            mDoNotTrackToggle.setChecked(!mDoNotTrackToggle.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each call writes just the one setting that matches the toggle that changed; the value is
        // not read back afterwards.
        if (compoundButton == mSaveFormToggle) {
            mWebSettings.setSaveFormData(checked);
        } else if (compoundButton == mAcceptCookiesToggle) {
            mWebSettings.setAcceptCookies(checked);
        } else if (compoundButton == mSavePasswordToggle) {
            mWebSettings.setRememberPasswords(checked);
        } else if (compoundButton == mDoNotTrackToggle) {
            mWebSettings.setDoNotTrack(checked);
        }
    }

    private void showAccessLocationDialog() {
        String[] options = {
                getString(com.braranor.commontools.R.string.setting_default),
                getString(com.braranor.commontools.R.string.allow),
                getString(com.braranor.commontools.R.string.deny)
        };

        // The same range check as in initAccessLocation, so the dialog's preselected item matches
        // the label shown on the row.
        int type = mWebSettings.getAccessLocation();
        // 类型无效时取默认值
        if (type < 0 || type > 2) {
            type = 0;
        }
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(com.braranor.commontools.R.string.setting_access_location)
                .negativeText(com.braranor.commontools.R.string.cancel)
                .items(options)
                .itemsCallbackSingleChoice(type, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which is the tapped position in options, so the stored value is always
                        // 0, 1 or 2. text is that option's label and is copied to the row as is.
                        mWebSettings.setAccessLocation(which);
                        mAccessLocationValue.setText(text);
                        return false;
                    }
                })
                .show();
    }

}
