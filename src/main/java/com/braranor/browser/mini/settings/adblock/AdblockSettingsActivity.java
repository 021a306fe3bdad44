/*
 * Shows the ad-block settings screen: toggles for ad blocking and the block hint, the total
 * blocked-ad count from the web settings, and the saved data and saved time from AdblockManager.
 * onCreate fetches the shared IWebSettings first, finds the views, fills each section, and
 * attaches listeners last. Row clicks flip their toggles, and every toggle change writes back to
 * IWebSettings through onCheckedChanged. The done button asks for confirmation, then resets the
 * count and the manager's data and refreshes the three statistics. The mark-ad row opens
 * AdblockMarkedActivity with the same night-mode flag.
 */
package com.braranor.browser.mini.settings.adblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mini.web.browser.R;
import com.braranor.commontools.utils.DateUtils;
import com.braranor.commontools.utils.FormatterUtils;
import com.braranor.commontools.utils.StatusBarUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;

public class AdblockSettingsActivity extends BaseStatusBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View mRootView;
    private View mToolbar;
    private ImageView mBack;
    private ImageView mDone;

    private RelativeLayout mAdblockInfoLayout;
    private TextView mAdblockNumber;

    private TextView mSaveDataText;
    private TextView mReduceTimeText;
    private TextView mHttpUpgradeText;
    private TextView mTrackersText;

    private LinearLayout mCardView;
    private View mAdblockLayout;
    private TextView mAdblockTitle;
    private ToggleButton mAdblockToggle;

    private View mAdblockHintLayout;
    private TextView mAdblockHintTitle;
    private ToggleButton mAdblockHintToggle;

    private View mMarkAdLayout;
    private TextView mMarkAdTitle;

    private View mWhiteListLayout;
    private TextView mWhiteTitle;

    private IWebSettings mWebSettings;

    private boolean mNightMode;

    /**
     * Passes the night-mode flag as the "nightMode" extra, which onCreate reads back with false as
     * the default.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AdblockSettingsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before any init call, because the toggle and count initialisers read from it.
        mWebSettings = BrowserCore.getInstance().getWebSettings();
        initViews();
        initToolbar();

        initAdblock();
        initAdblockHint();
        initAdblockNumber();
        initSaveData();
        initReduceTime();
        initHttpUpgrade();
        initTrackers();
        initMarkAd();
        initWhiteList();

        // Listeners are attached only after the toggles have been set. Otherwise the initial
        // setChecked calls would fire onCheckedChanged and write the same values back to the
        // settings.
        initEvents();

        // Kept in a field because onClick forwards it when opening the marked-ad screen.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mRootView = findViewById(R.id.qb);
        mToolbar = findViewById(R.id.uz);
        mBack = (ImageView) findViewById(R.id.bl);
        mDone = (ImageView) findViewById(R.id.es);

        mAdblockInfoLayout = (RelativeLayout) mRootView.findViewById(R.id.ax);
        mAdblockNumber = (TextView) mRootView.findViewById(R.id.b1);

        mSaveDataText = (TextView) findViewById(R.id.qf);
        mReduceTimeText = (TextView) findViewById(R.id.q1);
        mHttpUpgradeText = (TextView) findViewById(R.id.ih);
        mTrackersText = (TextView) findViewById(R.id.vf);

        mCardView = (LinearLayout) mRootView.findViewById(R.id.co);
        mAdblockLayout = findViewById(R.id.rs);
        // Several rows share the same title and toggle ids, so each child is looked up inside its
        // own row view to get that row's widget.
        mAdblockTitle = (TextView) mAdblockLayout.findViewById(android.support.v4.R.id.title);
        mAdblockToggle = (ToggleButton) mAdblockLayout.findViewById(R.id.uy);

        mAdblockHintLayout = findViewById(R.id.rr);
        mAdblockHintTitle = (TextView) mAdblockHintLayout.findViewById(android.support.v4.R.id.title);
        mAdblockHintToggle = (ToggleButton) mAdblockHintLayout.findViewById(R.id.uy);

        mMarkAdLayout = mRootView.findViewById(R.id.s7);
        mMarkAdTitle = (TextView) mMarkAdLayout.findViewById(android.support.v4.R.id.title);

        mWhiteListLayout = mRootView.findViewById(R.id.sl);
        mWhiteTitle = (TextView) mWhiteListLayout.findViewById(android.support.v4.R.id.title);
    }

    private void initEvents() {
        mAdblockLayout.setOnClickListener(this);
        mAdblockToggle.setOnCheckedChangeListener(this);

        mAdblockHintLayout.setOnClickListener(this);
        mAdblockHintToggle.setOnCheckedChangeListener(this);

        mMarkAdLayout.setOnClickListener(this);

        mWhiteListLayout.setOnClickListener(this);
    }

    private void initToolbar() {
        // One listener serves both toolbar buttons, which it tells apart by identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mBack) {
                    finish();
                } else if (v == mDone) {
                    // The dialog theme follows the web settings' current night mode, not the flag
                    // passed in the intent.
                    new MaterialDialog.Builder(AdblockSettingsActivity.this)
                            .theme(mWebSettings.isNightMode() ? Theme.DARK : Theme.LIGHT)
                            .title(com.braranor.commontools.R.string.setting_adblock_clear_title)
                            .content(com.braranor.commontools.R.string.setting_adblock_clear_msg)
                            .negativeText(com.braranor.commontools.R.string.cancel)
                            .positiveText(com.braranor.commontools.R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Only a confirmed clear resets anything: the count goes to
                                    // zero and the manager's data is cleared.
                                    if (which == DialogAction.POSITIVE) {
                                        mWebSettings.setAdBlockCount(0L);
                                        AdblockManager.getInstance().clearData();
                                        // The three statistics are read again so the screen shows
                                        // the cleared values without reopening.
                                        initAdblockNumber();
                                        initReduceTime();
                                        initSaveData();
                                        // Marks the result as OK so a caller that waits for a
                                        // result can tell that the data was cleared.
                                        setResult(RESULT_OK);
                                    }
                                }
                            })
                            .show();
                }
            }
        };

        mBack.setOnClickListener(listener);
        mDone.setOnClickListener(listener);
    }

    private void setNightMode(boolean nightMode) {
        // The status bar is made transparent in both modes; only light mode paints the card white.
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, true);
        if (!nightMode) {
            int c = ContextCompat.getColor(mContext, com.braranor.commontools.R.color.white);
            mCardView.setBackgroundColor(c);
        }
    }

    private void initAdblock() {
        mAdblockTitle.setText(com.braranor.commontools.R.string.setting_adblock);
        mAdblockToggle.setChecked(mWebSettings.isAdBlock());
    }

    private void initAdblockHint() {
        mAdblockHintTitle.setText(com.braranor.commontools.R.string.setting_adblock_hint);
        mAdblockHintToggle.setChecked(mWebSettings.isAdBlockHint());
    }

    private void initAdblockNumber() {
        // Concatenating with "" turns the long count into a string, for example 0 after a clear.
        mAdblockNumber.setText("" + mWebSettings.getAdBlockCount());
    }

    private void initSaveData() {
        // kilobytes to bytes for the file size formatter
        long saved = AdblockManager.getInstance().getSaveData() * 1024L;
        // A stored value of 2048 reaches the formatter as 2,097,152 bytes.
        String data = FormatterUtils.formatFileSize(mContext, saved);
        mSaveDataText.setText(data);
    }

    private void initReduceTime() {
        // The reduced time is passed unchanged to the duration formatter, and the formatted text
        // is shown.
        String millis = DateUtils.formatTimeDuration(AdblockManager.getInstance().getReduceTime());
        mReduceTimeText.setText(millis);
    }

    private void initHttpUpgrade() {
    }

    private void initTrackers() {
    }

    private void initMarkAd() {
        mMarkAdTitle.setText(com.braranor.commontools.R.string.setting_adblock_mark_ad);
    }

    private void initWhiteList() {
        mWhiteTitle.setText(com.braranor.commontools.R.string.setting_adblock_white_list);
    }

    @Override
    public void onClick(View v) {
        // Clicking a row only flips its toggle. The toggle change then fires onCheckedChanged,
        // which saves the new value, so row clicks and direct toggle taps both persist through one
        // path.
        if (v == mAdblockLayout) {
            mAdblockToggle.setChecked(!mAdblockToggle.isChecked());
        } else if (v == mAdblockHintLayout) {
            mAdblockHintToggle.setChecked(!mAdblockHintToggle.isChecked());
        } else if (v == mMarkAdLayout) {
            // Passes on the flag from this screen's intent, not the live web-settings value.
            AdblockMarkedActivity.startActivity(this, mNightMode);
        } else if (v == mWhiteListLayout) {
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both toggles save here as soon as they change; there is no separate save step.
        if (buttonView == mAdblockToggle) {
            mWebSettings.setAdBlock(isChecked);
        } else if (buttonView == mAdblockHintToggle) {
            mWebSettings.setAdBlockHint(isChecked);
        }
    }
}
