/*
 * Declares the settings a KWebView2 returns from getSettings, mostly as setters: script, storage,
 * file and content access, zoom, layout, fonts, text encoding, user agent, window opening, media
 * gestures, and network and image blocking. Only four values can be read back here: whether
 * JavaScript, DOM storage and file access are on, and the user agent string. No order among the
 * setters is declared.
 */
package com.braranor.sumebrowser.core.apis;

/**
 * Per-view settings. Each setter drives the native setting that WebSettingsImpl pairs it with,
 * and WebSettingsManager calls them under the same pairing, so the names stay as they are.
 */
public interface IKWebSettings {

    /**
     * Layout modes for setLayoutAlgorithm; the names match the constants of
     * android.webkit.WebSettings.LayoutAlgorithm.
     */
    enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    boolean isJavaScriptEnabled();

    void setJavaScriptEnabled(boolean flag);

    void setLoadsImagesAutomatically(boolean flag);

    void setDomStorageEnabled(boolean flag);

    void setAllowFileAccess(boolean flag);

    void setSupportMultipleWindows(boolean flag);

    void setBuiltInZoomControls(boolean flag);

    void setLayoutAlgorithm(LayoutAlgorithm l);

    void setDisplayZoomControls(boolean flag);

    void setTextZoom(int textZoom);

    void setMinimumFontSize(int size);

    void setDefaultFontSize(int size);

    void setUserAgentString(String ua);

    void setUseWideViewPort(boolean use);

    void setDefaultTextEncodingName(String encoding);

    void setLoadWithOverviewMode(boolean overview);

    void setDatabasePath(String databasePath);

    void setSaveFormData(boolean save);

    void setGeolocationDatabasePath(String databasePath);

    void setNeedInitialFocus(boolean flag);

    void setAllowContentAccess(boolean allow);

    void setDatabaseEnabled(boolean flag);

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    void setAppCachePath(String path);

    String getUserAgentString();

    void setMediaPlaybackRequiresUserGesture(boolean require);

    void setSupportZoom(boolean support);

    void setBlockNetworkImage(boolean flag);

    boolean isDomStorageEnabled();

    void setBlockNetworkLoads(boolean flag);

    boolean isAllowFileAccess();
}
