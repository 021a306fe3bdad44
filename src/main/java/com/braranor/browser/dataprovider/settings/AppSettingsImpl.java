/*
 * Persists browser UI preferences as typed values in the private "uisettings" SharedPreferences
 * file, and each getter supplies its own default when a key is absent. Every setter stages one key
 * on a single shared Editor and calls apply(), which updates the in-memory preferences at once and
 * writes to disk in the background. Install state is handled separately: markAppOpen compares the
 * stored version code with the running one and sets an in-memory launch mode. isFirstInstall and
 * isUpdateInstall read that mode, so markAppOpen must run before they are asked.
 */
package com.braranor.browser.dataprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.braranor.commontools.utils.PkgUtils;

public class AppSettingsImpl implements IAppSettings {
    private static final String PRIVACY_SPACE = "privacy_space";
    private static final String DEFAULT_SEARCH_ENGINE = "search";
    private static final String NIGHT_MODE = "night_mode";
    /**
     * Holds the version code recorded at the last new or upgraded launch; when this key is absent,
     * the launch counts as a new install.
     */
    private static final String LAST_APP_VERSION_CODE = "last_version_code";
    private static final String AUTO_HIDE_TOOLBAR = "auto_hide_toolbar";
    private static final String SLIDE_BACK = "slide_back";
    private static final String FULL_SCREEN = "fullscreen";
    private static final String RESTORE_TAB_ON_START = "restore_tab_on_start";
    private static final String SETTING_VIDEO_SNIFFING = "video_sniffing";
    private static final String SETTING_TABOOLA_ENABLE = "taboola_enable";
    private static final String TRANSLATE_LANGUAGE = "trans_language";
    private static final String GDPR_IS_SHOW = "gdpr_show";
    /**
     * Launch modes set by markAppOpen; only LMODE_NEW_INSTALL and LMODE_UPDATE have query methods.
     */
    public static final int LMODE_NEW_INSTALL = 1;
    public static final int LMODE_UPDATE = 2;
    public static final int LMODE_AGAIN = 3;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    /**
     * Not persisted: each new instance starts as LMODE_AGAIN until markAppOpen runs, so both
     * install queries return false before that.
     */
    private int mLaunchMode = LMODE_AGAIN;

    public AppSettingsImpl(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can see the file.
        mPrefs = context.getSharedPreferences("uisettings", 0);
        // One Editor is kept and reused by all setters; each apply() commits whatever that Editor
        // has staged.
        mEditor = mPrefs.edit();
    }

    @Override
    public boolean isFirstInstall() {
        return mLaunchMode == LMODE_NEW_INSTALL;
    }

    @Override
    public boolean isUpdateInstall() {
        return mLaunchMode == LMODE_UPDATE;
    }

    @Override
    public void setPrivacySpace(boolean isOn) {
        mEditor.putBoolean(PRIVACY_SPACE, isOn).apply();
    }

    @Override
    public boolean isPrivacySpace() {
        return mPrefs.getBoolean(PRIVACY_SPACE, false);
    }

    @Override
    public void setSearchEngineName(String name) {
        mEditor.putString(DEFAULT_SEARCH_ENGINE, name).apply();
    }

    @Override
    public String getSearchEngineName() {
        // Empty string when no engine has been chosen.
        return mPrefs.getString(DEFAULT_SEARCH_ENGINE, "");
    }

    @Override
    public void setNightMode(boolean nightModeEnable) {
        mEditor.putBoolean(NIGHT_MODE, nightModeEnable).apply();
    }

    @Override
    public boolean isNightMode() {
        return mPrefs.getBoolean(NIGHT_MODE, false);
    }

    @Override
    public void setAutoHideToolbar(boolean enable) {
        mEditor.putBoolean(AUTO_HIDE_TOOLBAR, enable).apply();
    }

    @Override
    public boolean isAutoHideToolbar() {
        // Toolbar auto-hide, slide back and tab restore default to true when unset; the other
        // boolean settings default to false.
        return mPrefs.getBoolean(AUTO_HIDE_TOOLBAR, true);
    }

    @Override
    public void setAllowSlideBack(boolean enable) {
        mEditor.putBoolean(SLIDE_BACK, enable).apply();
    }

    @Override
    public boolean isAllowSlideBack() {
        return mPrefs.getBoolean(SLIDE_BACK, true);
    }

    @Override
    public boolean isFullScreen() {
        return mPrefs.getBoolean(FULL_SCREEN, false);
    }

    @Override
    public void setFullScreen(boolean enable) {
        mEditor.putBoolean(FULL_SCREEN, enable).apply();
    }

    @Override
    public void setRestoreTabsOnStartup(boolean enable) {
        mEditor.putBoolean(RESTORE_TAB_ON_START, enable).apply();
    }

    @Override
    public boolean isRestoreTabsOnStartup() {
        return mPrefs.getBoolean(RESTORE_TAB_ON_START, true);
    }

    @Override
    public void restoreSettings() {
        // Clearing removes every key in the file, including last_version_code, so the next
        // markAppOpen reports LMODE_NEW_INSTALL; the current mLaunchMode is left unchanged.
        mEditor.clear().apply();
    }

    @Override
    public void setVideoSniffing(boolean enable) {
        mEditor.putBoolean(SETTING_VIDEO_SNIFFING, enable).apply();
    }

    @Override
    public boolean isVideoSniffing() {
        return mPrefs.getBoolean(SETTING_VIDEO_SNIFFING, false);
    }

    @Override
    public void setTaboolaNotificationEnable(boolean enable) {
        mEditor.putBoolean(SETTING_TABOOLA_ENABLE, enable).apply();
    }

    @Override
    public boolean isTaboolaNotificationEnable() {
        return mPrefs.getBoolean(SETTING_TABOOLA_ENABLE, false);
    }

    @Override
    public String getTranslateLanguage() {
        // Falls back to "en" when no language has been saved.
        return mPrefs.getString(TRANSLATE_LANGUAGE, "en");
    }

    @Override
    public void setTranslateLanguage(String language) {
        mEditor.putString(TRANSLATE_LANGUAGE, language).apply();
    }


    @Override
    public boolean isGDPRViewShow() {
        return mPrefs.getBoolean(GDPR_IS_SHOW, false);
    }

    @Override
    public void setGDPRViewShow(boolean is) {
        mEditor.putBoolean(GDPR_IS_SHOW, is).apply();
    }

    @Override
    public void markAppOpen() {
        // -1 means the key was never written: either this is the first launch or restoreSettings
        // has run since.
        int lastVersionCode = mPrefs.getInt(LAST_APP_VERSION_CODE, -1);
        if (lastVersionCode == -1) {
            mLaunchMode = LMODE_NEW_INSTALL;
            // Recording the current code here sets the baseline for the next launch: store 42 now,
            // and a later launch at 42 yields LMODE_AGAIN.
            mEditor.putInt(LAST_APP_VERSION_CODE, PkgUtils.getVersionCode(mContext)).apply();
        } else {
            int versionCode = PkgUtils.getVersionCode(mContext);
            // Only a strictly higher code counts as an update. With 41 stored and 42 running, the
            // mode is LMODE_UPDATE and 42 is stored. An equal or lower running code gives
            // LMODE_AGAIN and leaves the stored code unchanged.
            if (versionCode > lastVersionCode) {
                mLaunchMode = LMODE_UPDATE;
                mEditor.putInt(LAST_APP_VERSION_CODE, versionCode).apply();
            } else {
                mLaunchMode = LMODE_AGAIN;
            }
        }
    }
}
