package com.braranor.sumebrowser.core.impl.settings;

/**
 * Browser-wide web settings that are stored persistently and pushed to each live web view.
 */
public interface IWebSettings {

    /**
     * Stored by ordinal, so reordering or inserting values changes the meaning of saved
     * preferences.
     */
    public enum BlockImageMode {
        Default,
        BlockImage,
        BlockImageMobileNet
    }

    // JavaScript
    public void setJavascriptEnabled(boolean enabled);

    public boolean isJavascriptEnabled();

    // Font Size
    public void setFontSize(int fontSize);

    public int getFontSize();

    // User Agent
    public void setUserAgentMode(int uaMode);

    public int getUserAgentMode();

    public String getDefaultUserAgent();

    // Accept Cookies
    public void setAcceptCookies(boolean acceptCookies);

    public boolean isAcceptCookies();

    // Remember Passwords
    public void setRememberPasswords(boolean remember);

    public boolean isRememberPasswords();

    // Save Form Data
    public void setSaveFormData(boolean save);

    public boolean isSaveFormData();

    // Access Location
    public void setAccessLocation(int location);

    public int getAccessLocation();

    // Do Not Track
    public void setDoNotTrack(boolean doNotTrack);

    public boolean isDoNotTrack();

    // Night Mode
    public void setNightMode(boolean nightMode);

    public boolean isNightMode();

    // Ad Block
    public void setAdBlock(boolean adBlock);

    public boolean isAdBlock();

    // Ad Block Hint
    public void setAdBlockHint(boolean adBlockHint);

    public boolean isAdBlockHint();

    // Ad Block Count
    public void setAdBlockCount(long count);

    public long getAdBlockCount();

    // Block Image Mode
    public void setBlockImageMode(BlockImageMode mode);

    public BlockImageMode getBlockImageMode();

    // Incognito Mode
    public void setIncognitoMode(boolean incognitoMode);

    public boolean isIncognitoMode();

    // Homepage URL
    public String getHomepageUrl();

    // Force Zoom
    public void setForceZoom(boolean forceZoom);

    public boolean isForceZoom();

    // Pull Refresh
    public void setPullRefresh(boolean pullRefresh);

    public boolean isPullRefresh();

    //clear
    public void clearSettings();
}
