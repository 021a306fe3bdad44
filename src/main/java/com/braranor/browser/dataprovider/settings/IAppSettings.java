/*
 * Contract for app-wide UI preferences and install-state detection, implemented in AppSettingsImpl
 * on top of SharedPreferences.
 */
package com.braranor.browser.dataprovider.settings;

public interface IAppSettings {
    /**
     * In AppSettingsImpl this returns false until markAppOpen has been called on the same
     * instance.
     */
    boolean isFirstInstall();

    boolean isUpdateInstall();

    void setPrivacySpace(boolean isOn);

    boolean isPrivacySpace();

    void setSearchEngineName(String name);

    String getSearchEngineName();

    void setNightMode(boolean nightModeEnable);

    boolean isNightMode();

    void setAutoHideToolbar(boolean enable);

    boolean isAutoHideToolbar();

    void setAllowSlideBack(boolean enable);

    boolean isAllowSlideBack();

    boolean isFullScreen();

    void setFullScreen(boolean enable);

    void setRestoreTabsOnStartup(boolean enable);

    boolean isRestoreTabsOnStartup();

    /**
     * In AppSettingsImpl this returns every setting to its default and also erases the recorded
     * version code.
     */
    void restoreSettings();

    void setVideoSniffing(boolean enable);

    boolean isVideoSniffing();

    void setTaboolaNotificationEnable(boolean enable);

    boolean isTaboolaNotificationEnable();

    String getTranslateLanguage();

    void setTranslateLanguage(String language);

    boolean isGDPRViewShow();

    void setGDPRViewShow(boolean is);

    void markAppOpen();
}
