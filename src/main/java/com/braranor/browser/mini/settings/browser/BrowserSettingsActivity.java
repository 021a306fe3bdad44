/*
 * Builds a settings screen that shows the current browser and app settings as rows of labels and
 * toggles, and writes the user's changes back to them. onCreate first loads the settings sources
 * and the night-mode flag from the launching intent. It then finds the views, fills every row from
 * stored values, and only after that attaches listeners. Tapping a toggle row flips its toggle,
 * which routes through onCheckedChanged to save the value and sometimes post a bus event. Tapping
 * a choice row opens a single-choice dialog that saves the pick and refreshes the row's value
 * label.
 */
package com.braranor.browser.mini.settings.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.homeview.news.taboola.TaboolaNotification;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.LanguageUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;

import java.util.List;

/**
 * 浏览器设置界面
 */

public class BrowserSettingsActivity extends BaseStatusBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the "nightMode" intent extra, defaulting to false, and used only to decide whether
     * day backgrounds are applied.
     */
    private boolean mNightMode;

    /**
     * Web settings, app settings and the search engine provider are fetched once in initConfig,
     * and every row initializer reads from them, so initConfig must run before any of those
     * initializers.
     */
    private IWebSettings mWebSettings;
    private IAppSettings mAppSettings;
    private ISearchEngineProvider mSearchEngineProvider;

    private View mRootView;

    private View mToolbar;

    //标题
    private TextView mTitle;


    //整体的界面
    private LinearLayout mGeneralCard, mLayoutCard;

    /**
     * Each row is a small layout whose children reuse the same ids, so its title, value and toggle
     * views are looked up inside the row rather than in the whole activity.
     */
    private View mSearchEngineLayout, mFontSizeLayout, mUserAgentLayout, mJavaScriptLayout, mTranslateLayout;
    private View mAutoHideToolbarLayout, mSlideBackLayout, mForceZoomLayout, mPullRefreshLayout, mNotificationLayout;
    private View mRestoreTabsLayout;

    private TextView mSearchEngineTitle, mSearchEngineValue;
    private TextView mFontSizeTitle, mFontSizeValue;
    private TextView mUserAgentTitle, mUserAgentValue;
    private TextView mJavaScriptTitle;
    private TextView mTranslateTitle, mTranslateValue;
    private TextView mAutoHideToolbarTitle;
    private TextView mSlideBackTitle;
    private TextView mForceZoomTitle;
    private TextView mPullRefreshTitle;
    private TextView mNotificationTitle;
    private TextView mRestoreTabsTitle;

    private ToggleButton mJavaScriptToggle;
    private ToggleButton mAutoHideToolbarToggle;
    private ToggleButton mSlideBackToggle;
    private ToggleButton mForceZoomToggle;
    private ToggleButton mPullRefreshToggle;
    private ToggleButton mNotificationToggle;
    private ToggleButton mRestoreTabsToggle;

    /**
     * Loaded lazily when the search engine dialog first opens, and reloaded if still null or
     * empty; it stays null until then.
     */
    private List<String> mSearchEngineList;
    /**
     * Position of the current engine in the engine name list, used as the preselected dialog item
     * and updated whenever the user picks an engine.
     */
    private int mCurEngineIndex = 0;

    /**
     * The extra key "nightMode" must match the key read in initConfig, or the screen silently
     * falls back to day colors.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, BrowserSettingsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: settings and views must exist before the rows are filled. Listeners are
        // attached after the initial setChecked calls, so loading stored values does not fire
        // onCheckedChanged, re-save them or post bus events.
        initConfig();
        initViews();
        initToolbar();
        initSearchEngine();
        initFontSize();
        initUserAgent();
        initTranslate();
        initJavaScript();
        initAutoHideToolbar();
        initSlideBack();
        initForceZoom();
        initPullRefresh();
        initNotification();
        initRestoreTabs();
        initEvents();
        // Applied last, once all card and toolbar views have been found.
        setNightMode(mNightMode);
    }

    private void initConfig() {
        mWebSettings = BrowserCore.getInstance().getWebSettings();
        mAppSettings = DataProvider.getInstance().getAppSettings();
        mSearchEngineProvider = DataProvider.getInstance().getSearchEngineProvider();
        mNightMode = this.getIntent().getBooleanExtra("nightMode", false);
    }

    private void initViews() {
        // The two cards are looked up under this root view, and it also receives the day
        // background.
        mRootView = findViewById(R.id.qb);
        mToolbar = findViewById(R.id.uz);

        //初始化标题
        mTitle = (TextView) findViewById(android.support.v4.R.id.title);

        //初始化整体界面
        mGeneralCard = (LinearLayout) mRootView.findViewById(R.id.cn);
        mLayoutCard = (LinearLayout) mRootView.findViewById(R.id.co);


        // The title child is found by the same id in every row, so it must be searched within this
        // row's layout; a search of the whole activity could return the first row's title instead.
        mSearchEngineLayout = findViewById(R.id.se);
        mSearchEngineTitle = (TextView) mSearchEngineLayout.findViewById(android.support.v4.R.id.title);
        mSearchEngineValue = (TextView) mSearchEngineLayout.findViewById(R.id.wy);

        mFontSizeLayout = findViewById(R.id.s4);
        mFontSizeTitle = (TextView) mFontSizeLayout.findViewById(android.support.v4.R.id.title);
        mFontSizeValue = (TextView) mFontSizeLayout.findViewById(R.id.wy);

        mUserAgentLayout = findViewById(R.id.sj);
        mUserAgentTitle = (TextView) mUserAgentLayout.findViewById(android.support.v4.R.id.title);
        mUserAgentValue = (TextView) mUserAgentLayout.findViewById(R.id.wy);

        mJavaScriptLayout = findViewById(R.id.s6);
        mJavaScriptTitle = (TextView) mJavaScriptLayout.findViewById(android.support.v4.R.id.title);
        mJavaScriptToggle = (ToggleButton) mJavaScriptLayout.findViewById(R.id.uy);

        mTranslateLayout = findViewById(R.id.si);
        mTranslateTitle = (TextView) mTranslateLayout.findViewById(android.support.v4.R.id.title);
        mTranslateValue = (TextView) mTranslateLayout.findViewById(R.id.wy);

        mAutoHideToolbarLayout = findViewById(R.id.ru);
        mAutoHideToolbarTitle = (TextView) mAutoHideToolbarLayout.findViewById(android.support.v4.R.id.title);
        mAutoHideToolbarToggle = (ToggleButton) mAutoHideToolbarLayout.findViewById(R.id.uy);

        mSlideBackLayout = findViewById(R.id.sg);
        mSlideBackTitle = (TextView) mSlideBackLayout.findViewById(android.support.v4.R.id.title);
        mSlideBackToggle = (ToggleButton) mSlideBackLayout.findViewById(R.id.uy);

        mForceZoomLayout = findViewById(R.id.s5);
        mForceZoomTitle = (TextView) mForceZoomLayout.findViewById(android.support.v4.R.id.title);
        mForceZoomToggle = (ToggleButton) mForceZoomLayout.findViewById(R.id.uy);

        mPullRefreshLayout = findViewById(R.id.s_);
        mPullRefreshTitle = (TextView) mPullRefreshLayout.findViewById(android.support.v4.R.id.title);
        mPullRefreshToggle = (ToggleButton) mPullRefreshLayout.findViewById(R.id.uy);

        mNotificationLayout = findViewById(R.id.s8);
        mNotificationTitle = (TextView) mNotificationLayout.findViewById(android.support.v4.R.id.title);
        mNotificationToggle = (ToggleButton) mNotificationLayout.findViewById(R.id.uy);

        mRestoreTabsLayout = findViewById(R.id.sb);
        mRestoreTabsTitle = (TextView) mRestoreTabsLayout.findViewById(android.support.v4.R.id.title);
        mRestoreTabsToggle = (ToggleButton) mRestoreTabsLayout.findViewById(R.id.uy);
    }

    /**
     * Rows with a toggle get two listeners: a tap on the row flips the toggle in onClick, and both
     * that flip and a direct tap on the toggle reach onCheckedChanged. Saving happens only in
     * onCheckedChanged.
     */
    private void initEvents() {
        mSearchEngineLayout.setOnClickListener(this);
        mFontSizeLayout.setOnClickListener(this);
        mUserAgentLayout.setOnClickListener(this);
        mJavaScriptLayout.setOnClickListener(this);
        mJavaScriptToggle.setOnCheckedChangeListener(this);
        mTranslateLayout.setOnClickListener(this);
        mAutoHideToolbarLayout.setOnClickListener(this);
        mAutoHideToolbarToggle.setOnCheckedChangeListener(this);
        mSlideBackLayout.setOnClickListener(this);
        mSlideBackToggle.setOnCheckedChangeListener(this);
        mForceZoomLayout.setOnClickListener(this);
        mForceZoomToggle.setOnCheckedChangeListener(this);
        mPullRefreshLayout.setOnClickListener(this);
        mPullRefreshToggle.setOnCheckedChangeListener(this);
        mNotificationLayout.setOnClickListener(this);
        mNotificationToggle.setOnCheckedChangeListener(this);
        mRestoreTabsLayout.setOnClickListener(this);
        mRestoreTabsToggle.setOnCheckedChangeListener(this);
    }

    private void initToolbar() {
        mTitle.setText(com.braranor.commontools.R.string.setting_browser_settings);
    }

    /**
     * 非夜间模式下设置日间背景颜色
     */
    private void setNightMode(boolean nightMode) {
        // When night mode is on, nothing is changed here, so the toolbar, root and cards keep
        // whatever backgrounds the layout gives them.
        if (!nightMode) {
            mToolbar.setBackgroundResource(com.braranor.commontools.R.drawable.toolbar_bg);
            mRootView.setBackgroundResource(com.braranor.commontools.R.color.content_bg_gray);
            int cardColor = ContextCompat.getColor(mContext, com.braranor.commontools.R.color.white);
            mGeneralCard.setBackgroundColor(cardColor);
            mLayoutCard.setBackgroundColor(cardColor);
        }

    }

    private void initSearchEngine() {
        mSearchEngineTitle.setText(com.braranor.commontools.R.string.setting_default_search_engine);
        SearchEngine searchEngine = mSearchEngineProvider.getCurrentEngine();
        String name;
        // With no current engine the label is left empty, and the empty name is still passed to
        // getSearchEngineIndex, so the dialog's preselection depends on what the provider returns
        // for "".
        if (null == searchEngine) {
            name = "";
        } else {
            name = searchEngine.getSearch_engine_name();
        }
        // Stored so the dialog can preselect the current engine without another lookup.
        mCurEngineIndex = mSearchEngineProvider.getSearchEngineIndex(name);
        mSearchEngineValue.setText(name);
    }

    private void initFontSize() {
        mFontSizeTitle.setText(com.braranor.commontools.R.string.setting_font_size);
        // Falls back to the third font label when the stored size is out of range.
        mFontSizeValue.setText(getFontSizeString());
    }

    private void initUserAgent() {
        mUserAgentTitle.setText(com.braranor.commontools.R.string.setting_user_agent);
        mUserAgentValue.setText(getUserAgentString());
    }

    private void initJavaScript() {
        mJavaScriptTitle.setText(com.braranor.commontools.R.string.setting_enable_javascript);
        // Set before initEvents runs, so this initial value is not written back.
        mJavaScriptToggle.setChecked(mWebSettings.isJavascriptEnabled());
    }

    private void initTranslate() {
        mTranslateTitle.setText(com.braranor.commontools.R.string.setting_translate);
        // Shows the name that matches the stored language code, or "English" if the lookup fails.
        mTranslateValue.setText(getTranslateLanguage());
    }

    private void initAutoHideToolbar() {
        mAutoHideToolbarTitle.setText(com.braranor.commontools.R.string.setting_slide_hide_toolbar);
        mAutoHideToolbarToggle.setChecked(mAppSettings.isAutoHideToolbar());
    }

    private void initSlideBack() {
        mSlideBackTitle.setText(com.braranor.commontools.R.string.setting_slide_back);
        mSlideBackToggle.setChecked(mAppSettings.isAllowSlideBack());
        //Rtl布局时隐藏滑动返回
        if (LanguageUtils.isRtl()) {
            // The toggle is still initialized even though the row is hidden, so the stored value
            // is kept unchanged.
            mSlideBackLayout.setVisibility(View.GONE);
        }
    }

    private void initForceZoom() {
        mForceZoomTitle.setText(com.braranor.commontools.R.string.setting_force_zoom);
        mForceZoomToggle.setChecked(mWebSettings.isForceZoom());
    }

    private void initPullRefresh() {
        mPullRefreshTitle.setText(com.braranor.commontools.R.string.setting_pull_down_refresh);
        mPullRefreshToggle.setChecked(mWebSettings.isPullRefresh());
    }

    private void initNotification() {
        // When notifications are unavailable the row is hidden and its toggle is left unset,
        // although initEvents still attaches the toggle's listener.
        boolean notificationEnable = TaboolaNotification.isAvailable();
        mNotificationLayout.setVisibility(notificationEnable ? View.VISIBLE : View.GONE);
        if (notificationEnable) {
            mNotificationTitle.setText(com.braranor.commontools.R.string.setting_show_notification);
            mNotificationToggle.setChecked(mAppSettings.isTaboolaNotificationEnable());
        }
    }

    private void initRestoreTabs() {
        mRestoreTabsTitle.setText(com.braranor.commontools.R.string.setting_restore_tab_on_startup);
        mRestoreTabsToggle.setChecked(mAppSettings.isRestoreTabsOnStartup());
    }

    /**
     * 点击返回
     */
    public void onBackClick(View btnView) {
        // Closes the screen. Settings have already been saved as each change was made, so there is
        // nothing left to commit.
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a6;
    }

    @Override
    public void onClick(View v) {
        // The ids here are the row layouts found in initViews. Toggle rows only flip their toggle,
        // and the saving happens in onCheckedChanged; the other rows open a dialog that saves the
        // choice itself.
        switch (v.getId()) {
            case R.id.se:
                showSearchEngineDialog();
                break;
            case R.id.s4:
                showFontSizeDialog();
                break;
            case R.id.sj:
                showUADialog();
                break;
            case R.id.s6:
                mJavaScriptToggle.setChecked(!mJavaScriptToggle.isChecked());
                break;
            case R.id.si:
                showTranslateDialog();
                break;
            case R.id.ru:
                mAutoHideToolbarToggle.setChecked(!mAutoHideToolbarToggle.isChecked());
                break;
            case R.id.sg:
                mSlideBackToggle.setChecked(!mSlideBackToggle.isChecked());
                break;
            case R.id.s5:
                mForceZoomToggle.setChecked(!mForceZoomToggle.isChecked());
                break;
            case R.id.s_:
                mPullRefreshToggle.setChecked(!mPullRefreshToggle.isChecked());
                break;
            case R.id.s8:
                mNotificationToggle.setChecked(!mNotificationToggle.isChecked());
                break;
            case R.id.sb:
                mRestoreTabsToggle.setChecked(!mRestoreTabsToggle.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch saves the new value to the object that owns it. Toolbar, slide-back, zoom
        // and pull-refresh changes also post a fixed bus event code so other listeners can react.
        // JavaScript and restore-tabs changes are saved without any event.
        if (buttonView == mAutoHideToolbarToggle) {
            mAppSettings.setAutoHideToolbar(isChecked);
            AppBus.getInstance().post(new BusEvent(256));
        } else if (buttonView == mSlideBackToggle) {
            mAppSettings.setAllowSlideBack(isChecked);
            AppBus.getInstance().post(new BusEvent(257));
        } else if (buttonView == mForceZoomToggle) {
            mWebSettings.setForceZoom(isChecked);
            AppBus.getInstance().post(new BusEvent(258));
        } else if (buttonView == mPullRefreshToggle) {
            mWebSettings.setPullRefresh(isChecked);
            AppBus.getInstance().post(new BusEvent(259));
        } else if (buttonView == mJavaScriptToggle) {
            mWebSettings.setJavascriptEnabled(isChecked);
        } else if (buttonView == mRestoreTabsToggle) {
            mAppSettings.setRestoreTabsOnStartup(isChecked);
        } else if (buttonView == mNotificationToggle) {
            // The flag is stored and also passed straight to the notification helper, so the
            // change takes effect now and not only on the next start.
            mAppSettings.setTaboolaNotificationEnable(isChecked);
            TaboolaNotification.setNotificationEnable(isChecked);
        }

    }

    private void showSearchEngineDialog() {
        // Fetched again if an earlier call returned an empty list; if the provider returns null,
        // no dialog is shown.
        if (mSearchEngineList == null || mSearchEngineList.isEmpty()) {
            mSearchEngineList = mSearchEngineProvider.getAllSearchEngineName();
        }

        if (mSearchEngineList == null) {
            return;
        }

        new MaterialDialog.Builder(this).title(com.braranor.commontools.R.string.setting_default_search_engine)
                .negativeText(com.braranor.commontools.R.string.cancel)
                .positiveText(com.braranor.commontools.R.string.done)
                .items(mSearchEngineList).itemsCallbackSingleChoice(mCurEngineIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // "which" indexes the same list shown in the dialog, so the name and the index
                // saved here always match the displayed item.
                String seName = mSearchEngineList.get(which);
                mSearchEngineProvider.setCurrentEngine(seName);
                mSearchEngineValue.setText(seName);
                mCurEngineIndex = which;
                // Posted only after the provider has been updated, so any listener that reads the
                // current engine sees the new one.
                AppBus.getInstance().post(new BusEvent(1541));
                // Returning true accepts the tapped item as the dialog's selection.
                return true;
            }
        }).show();
    }

    private String getFontSizeString() {
        int fontId = mWebSettings.getFontSize();
        // The font size value doubles as an index into this array, so the array's order defines
        // what each stored size means.
        String[] fonts = mContext.getResources().getStringArray(R.array.a);
        String fontSize;
        // Any out-of-range value falls back to the third entry. For example, a stored value of -1
        // or 9 with five labels shows fonts[2]. This needs the array to hold at least three
        // entries.
        if (fontId < 0 || fontId >= fonts.length) {
            fontSize = fonts[2];
        } else {
            fontSize = fonts[fontId];
        }

        return fontSize;
    }

    private String getUserAgentString() {
        int modeId = mWebSettings.getUserAgentMode();
        String[] userAgents = mContext.getResources().getStringArray(R.array.f);
        String ua;
        // Out-of-range modes show the first entry. For example, a mode of 4 with three labels
        // shows userAgents[0].
        if (modeId < 0 || modeId >= userAgents.length) {
            ua = userAgents[0];
        } else {
            ua = userAgents[modeId];
        }
        return ua;
    }

    private void showFontSizeDialog() {
        final String[] fonts = mContext.getResources().getStringArray(R.array.a);
        // The stored font size is passed as the preselected index as it is, and the tapped
        // position is saved as the new size, so position and stored id are the same number.
        new MaterialDialog.Builder(this).title(com.braranor.commontools.R.string.setting_font_size).negativeText(com.braranor.commontools.R.string.cancel).items(fonts).itemsCallbackSingleChoice(mWebSettings.getFontSize(), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                mFontSizeValue.setText(fonts[position]);
                mWebSettings.setFontSize(position);
                return true;
            }
        }).show();
    }

    private void showUADialog() {
        final String[] userAgents = mContext.getResources().getStringArray(R.array.f);
        int curMode = mWebSettings.getUserAgentMode();
        // Clamped to 0 the same way getUserAgentString does, so the preselected item matches the
        // label the row shows.
        if (curMode < 0 || curMode >= userAgents.length) {
            curMode = 0;
        }
        new MaterialDialog.Builder(this).negativeText(com.braranor.commontools.R.string.cancel).items(userAgents).title(com.braranor.commontools.R.string.setting_user_agent)
                .negativeText(com.braranor.commontools.R.string.cancel).itemsCallbackSingleChoice(curMode, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                mUserAgentValue.setText(userAgents[position]);
                // The tapped position becomes the stored mode, the inverse of the lookup in
                // getUserAgentString.
                mWebSettings.setUserAgentMode(position);
                return true;
            }
        }).show();
    }

    private void showTranslateDialog() {
        // The names array and the codes array are read as parallel lists: the name at position i
        // is shown for the code at position i.
        final String[] translateNameList = mContext.getResources().getStringArray(R.array.c);
        final String[] translateCodeList = mContext.getResources().getStringArray(R.array.b);
        String currentTranslateCode = mAppSettings.getTranslateLanguage();

        // Defaults to the second entry when the stored code is not in the codes list. For example,
        // codes {a, b, c} with stored "b" give 1, "c" gives 2, and "z" also gives 1.
        int currentSesss = 1;
        for (int i = 0; i < translateCodeList.length; i++) {
            if (currentTranslateCode.equals(translateCodeList[i])) {
                currentSesss = i;
                break;
            }
        }

        new MaterialDialog.Builder(this).negativeText(com.braranor.commontools.R.string.cancel).items(translateNameList).itemsCallbackSingleChoice(currentSesss, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                mTranslateValue.setText(translateNameList[position]);
                // Saves the code at the tapped position, which relies on both arrays having the
                // same length and order.
                mAppSettings.setTranslateLanguage(translateCodeList[position]);
                return true;
            }
        }).show();
    }

    /**
     * 获取翻译的语言
     */
    private String getTranslateLanguage() {
        // Any exception here, including a null stored code reaching equals, falls through to the
        // "English" label.
        try {
            final String[] translateNameList = mContext.getResources().getStringArray(R.array.c);
            final String[] translateCodeList = mContext.getResources().getStringArray(R.array.b);

            String currentTranslateCode = mAppSettings.getTranslateLanguage();
            // Uses the same default of 1 as showTranslateDialog, so the row label and the dialog's
            // preselection agree when the stored code has no match.
            int currentIndex = 1;
            for (int i = 0; i < translateCodeList.length; i++) {
                if (currentTranslateCode.equals(translateCodeList[i])) {
                    currentIndex = i;
                    break;
                }
            }

            // Guards against a names array shorter than the codes array; when the index is out of
            // range the method falls through to "English".
            if (currentIndex < translateNameList.length) {
                return translateNameList[currentIndex];
            }
        } catch (Exception e) {
            // nothing to do
        }
        return "English";
    }
}
