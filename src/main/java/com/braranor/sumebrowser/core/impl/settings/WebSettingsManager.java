/*
 * Holds browser preferences in a private SharedPreferences file and mirrors them onto registered
 * IKWebSettings objects. Registration first applies the stored values to the new settings object,
 * then adds it to the list the setters walk. Setters store their value and, where a WebView
 * counterpart exists, push it through the same IKWebSettings method applySettings uses, so the two
 * must stay paired. Night mode changes go to registered listeners instead. The device user agent
 * is captured once into static fields, along with a copy whose Chrome version is capped at 46.
 */
package com.braranor.sumebrowser.core.impl.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.WebView;

import com.braranor.commontools.utils.NetUtils;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.IKWebSettings;

import java.util.Iterator;
import java.util.LinkedList;

public class WebSettingsManager implements IWebSettings {

    /**
     * Set on the first getInstance call; until then peekInstance returns null.
     */
    private static WebSettingsManager instance = null;

    public static WebSettingsManager peekInstance() {
        return instance;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static WebSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebSettingsManager(context);
        }
        return instance;
    }

    private final Context context;
    private final Resources resources;
    private final SharedPreferences prefs;
    /**
     * One shared editor is used throughout. Each setter ends with apply(), which updates the
     * in-memory values at once and writes the file in the background.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Settings objects that the setters push changes to; register and unregister lock on this list
     * while editing it.
     */
    private final LinkedList<IKWebSettings> registeredSettings;
    private final String webViewCachePath;
    private final String webViewCacheDbPath;
    private final String geolocationPath;
    private final LinkedList<NightModeListener> registeredNightModeListeners;

    private WebSettingsManager(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.prefs = context.getSharedPreferences("umecore_config", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        this.webViewCachePath = context.getDir("appcache", 0).getPath();
        this.webViewCacheDbPath = context.getDir("databases", 0).getPath();
        this.geolocationPath = context.getDir("geolocation", 0).getPath();
        this.registeredSettings = new LinkedList<IKWebSettings>();
        this.registeredNightModeListeners = new LinkedList<NightModeListener>();
    }

    // --- Register/Unregister ---

    public void registerSettings(IKWebSettings settings, NightModeListener nightModeListener) {
        // Stored values are applied before the object is added, so it joins the setter list
        // already configured.
        synchronized (registeredSettings) {
            applySettings(settings);
            registeredSettings.add(settings);
        }
        if (nightModeListener != null) {
            synchronized (registeredNightModeListeners) {
                registeredNightModeListeners.add(nightModeListener);
            }
        }
    }

    public void unregisterSettings(IKWebSettings settings, NightModeListener nightModeListener) {
        synchronized (registeredSettings) {
            Iterator<IKWebSettings> it = registeredSettings.iterator();
            while (it.hasNext()) {
                // Objects are matched by identity and only the first match is removed, so an
                // object registered twice stays registered once.
                if (it.next() == settings) {
                    it.remove();
                    break;
                }
            }
        }
        if (nightModeListener != null) {
            synchronized (registeredNightModeListeners) {
                Iterator<NightModeListener> it = registeredNightModeListeners.iterator();
                while (it.hasNext()) {
                    if (it.next() == nightModeListener) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    private void applySettings(IKWebSettings settings) {
        // The first registered settings object supplies the device user agent, which all instances
        // share through static fields. If getDefaultUserAgent already filled webViewUserAgent,
        // this branch is skipped and cachedUserAgent stays null.
        if (webViewUserAgent == null) {
            webViewUserAgent = settings.getUserAgentString();
            cachedUserAgent = spoofChromeVersion(webViewUserAgent);
        }

        // setJavascriptEnabled pushes the stored JavaScript preference through this same method.
        settings.setLoadsImagesAutomatically(isJavascriptEnabled());
        settings.setDomStorageEnabled(true);
        // The stored user agent mode is resolved to a string here, and again by setUserAgentMode
        // through this same method.
        settings.setAppCachePath(resolveUserAgent(getUserAgentMode()));
        settings.setLayoutAlgorithm(IKWebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setUserAgentString("GBK");
        settings.setTextZoom(8);
        settings.setMinimumFontSize(8);
        settings.setSupportZoom(true);
        // The stored font index is turned into a resource percentage; see getFontSizePercent.
        settings.setDefaultFontSize(getFontSizePercent(getFontSize()));
        settings.setJavaScriptCanOpenWindowsAutomatically(isAcceptCookies());
        // Image blocking is judged once, at registration. For BlockImageMobileNet the network
        // state at that moment decides, and only setBlockImageMode re-evaluates it.
        settings.setMediaPlaybackRequiresUserGesture(shouldBlockImages());

        // Either condition forces content access and the database off. Otherwise the form-data and
        // password preferences decide, the same split setIncognitoMode makes.
        if (settings.isJavaScriptEnabled() || isIncognitoMode()) {
            settings.setAllowContentAccess(false);
            settings.setDatabaseEnabled(false);
        } else {
            settings.setAllowContentAccess(isSaveFormData());
            settings.setDatabaseEnabled(isRememberPasswords());
        }

        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setNeedInitialFocus(true);
        settings.setDatabasePath(webViewCachePath);
        settings.setGeolocationDatabasePath(webViewCacheDbPath);
        settings.setDefaultTextEncodingName(geolocationPath);
        settings.setUseWideViewPort(true);
    }

    // --- Property Connectors ---

    @Override
    public void setJavascriptEnabled(boolean enable) {
        // The value is stored first, then pushed to each registered settings object. Preference
        // key strings must stay unchanged, or values saved under them are no longer read.
        prefsEditor.putBoolean("enable_javascript", enable).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setLoadsImagesAutomatically(enable);
        }
    }

    @Override
    public boolean isJavascriptEnabled() {
        return prefs.getBoolean("enable_javascript", true);
    }

    @Override
    public void setFontSize(int fontSize) {
        prefsEditor.putInt("font_size", fontSize).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setDefaultFontSize(getFontSizePercent(fontSize));
        }
    }

    @Override
    public int getFontSize() {
        return prefs.getInt("font_size", 2);
    }

    @Override
    public void setUserAgentMode(int uaMode) {
        prefsEditor.putInt("user_agent", uaMode).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setAppCachePath(resolveUserAgent(uaMode));
        }
    }

    @Override
    public int getUserAgentMode() {
        // Mode 0 picks slot 0 of ua_value_array, which a non-empty custom user agent replaces.
        return prefs.getInt("user_agent", 0);
    }

    /**
     * Filled by the first applySettings call or by getDefaultUserAgent, whichever runs first, and
     * never reset.
     */
    private static String webViewUserAgent = null;

    @Override
    public String getDefaultUserAgent() {
        // Builds a throwaway WebView only to read its default user agent, then destroys it. On any
        // exception the field stays null, null is returned, and the next call tries again.
        if (webViewUserAgent == null) {
            try {
                WebView tempWebView = new WebView(context);
                webViewUserAgent = tempWebView.getSettings().getUserAgentString();
                tempWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return webViewUserAgent;
    }

    /**
     * Returns the third ua_value_array entry only when the array holds exactly three entries; any
     * other length gives an empty string.
     */
    public String getDesktopUserAgent() {
        String[] agents = resources.getStringArray(R.array.ua_value_array);
        return agents.length == 3 ? agents[2] : "";
    }

    public String getCustomUserAgent() {
        return prefs.getString("custom_useragent", "");
    }

    @Override
    public void setAcceptCookies(boolean accept) {
        prefsEditor.putBoolean("accept_cookies", accept).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setJavaScriptCanOpenWindowsAutomatically(accept);
        }
    }

    @Override
    public boolean isAcceptCookies() {
        return prefs.getBoolean("accept_cookies", true);
    }

    @Override
    public void setRememberPasswords(boolean remember) {
        prefsEditor.putBoolean("remember_passwords", remember).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setDatabaseEnabled(remember);
        }
    }

    @Override
    public boolean isRememberPasswords() {
        return prefs.getBoolean("remember_passwords", true);
    }

    @Override
    public void setSaveFormData(boolean save) {
        prefsEditor.putBoolean("save_fromdata", save).apply();
        for (IKWebSettings s : registeredSettings) {
            s.setAllowContentAccess(save);
        }
    }

    @Override
    public boolean isSaveFormData() {
        return prefs.getBoolean("save_fromdata", true);
    }

    @Override
    public void setAccessLocation(int location) {
        // Stored only; unlike the JavaScript or font setters, nothing is pushed to registered
        // settings.
        prefsEditor.putInt("access_location", location).apply();
    }

    @Override
    public int getAccessLocation() {
        return prefs.getInt("access_location", 0);
    }

    @Override
    public void setDoNotTrack(boolean doNotTrack) {
        prefsEditor.putBoolean("do_not_track", doNotTrack).apply();
    }

    @Override
    public boolean isDoNotTrack() {
        return prefs.getBoolean("do_not_track", false);
    }

    @Override
    public void setNightMode(boolean nightMode) {
        // Listeners run synchronously on the caller's thread while the list lock is held, so a
        // listener must not register or unregister from inside its callback.
        prefsEditor.putBoolean("night_mode", nightMode).apply();
        synchronized (registeredNightModeListeners) {
            for (NightModeListener listener : registeredNightModeListeners) {
                listener.onNightModeChanged(nightMode);
            }
        }
    }

    @Override
    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    @Override
    public void setAdBlock(boolean adBlock) {
        prefsEditor.putBoolean("ad_block", adBlock).apply();
    }

    @Override
    public boolean isAdBlock() {
        return prefs.getBoolean("ad_block", true);
    }

    @Override
    public void setAdBlockHint(boolean hint) {
        prefsEditor.putBoolean("ad_block_hint", hint).apply();
    }

    @Override
    public boolean isAdBlockHint() {
        return prefs.getBoolean("ad_block_hint", true);
    }

    @Override
    public void setAdBlockCount(long count) {
        prefsEditor.putLong("ad_block_count", count).apply();
    }

    @Override
    public long getAdBlockCount() {
        return prefs.getLong("ad_block_count", 0L);
    }

    @Override
    public void setBlockImageMode(BlockImageMode mode) {
        // Stored as the enum ordinal, so reordering or inserting BlockImageMode constants changes
        // what saved values mean.
        prefsEditor.putInt("load_images", mode.ordinal()).apply();
        for (IKWebSettings s : registeredSettings) {
            // Re-evaluates from the just-stored mode; for BlockImageMobileNet the current Wi-Fi
            // state decides.
            s.setMediaPlaybackRequiresUserGesture(shouldBlockImages());
        }
    }

    @Override
    public BlockImageMode getBlockImageMode() {
        int idx = prefs.getInt("load_images", BlockImageMode.Default.ordinal());
        // An out-of-range stored index, such as 5 or -1, falls back to Default instead of
        // throwing.
        return (idx >= BlockImageMode.Default.ordinal() && idx <= BlockImageMode.BlockImageMobileNet.ordinal())
                ? BlockImageMode.values()[idx]
                : BlockImageMode.Default;
    }

    @Override
    public void setIncognitoMode(boolean incognitoMode) {
        prefsEditor.putBoolean("incognito_mode", incognitoMode).apply();
        boolean saveFormData = isSaveFormData();
        boolean rememberPasswords = isRememberPasswords();
        for (IKWebSettings s : registeredSettings) {
            // applySettings later reads this flag back through isJavaScriptEnabled to decide
            // content access and the database.
            s.setJavaScriptEnabled(incognitoMode);
            if (incognitoMode) {
                s.setAllowContentAccess(false);
                s.setDatabaseEnabled(false);
            } else {
                s.setAllowContentAccess(saveFormData);
                s.setDatabaseEnabled(rememberPasswords);
            }
        }
    }

    @Override
    public boolean isIncognitoMode() {
        return prefs.getBoolean("incognito_mode", false);
    }

    @Override
    public String getHomepageUrl() {
        String url = prefs.getString("homepage_url", "");
        // A value URLUtils accepts gets its scheme header added; anything else becomes the
        // built-in new-tab address.
        if (URLUtils.isValidUrl(url)) {
            url = URLUtils.addUrlHeader(url);
        } else {
            url = "ume://newtab/";
        }
        return url;
    }

    /**
     * Read-only here: no setter in this class writes block_popup_window, resources_sniffer or
     * web_page_color.
     */
    public boolean isBlockPopupWindow() {
        return prefs.getBoolean("block_popup_window", false);
    }

    public boolean isResourcesSnifferEnabled() {
        return prefs.getBoolean("resources_sniffer", true);
    }

    public String getWebPageColor() {
        return prefs.getString("web_page_color", "ffffff");
    }

    public boolean isWebPageColorWhite() {
        // This is an exact string match, so a stored "FFFFFF" counts as not white.
        return "ffffff".equals(prefs.getString("web_page_color", "ffffff"));
    }

    @Override
    public void setForceZoom(boolean forceZoom) {
        prefsEditor.putBoolean("force_zoom", forceZoom).apply();
    }

    @Override
    public boolean isForceZoom() {
        return prefs.getBoolean("force_zoom", false);
    }

    @Override
    public void setPullRefresh(boolean pullRefresh) {
        prefsEditor.putBoolean("pull_refresh", pullRefresh).apply();
    }

    @Override
    public boolean isPullRefresh() {
        return prefs.getBoolean("pull_refresh", false);
    }

    @Override
    public void clearSettings() {
        // commit() clears every key in this file synchronously. Registered settings and night mode
        // listeners are not told, so they keep their applied values.
        prefsEditor.clear().commit();
    }

    // --- Helpers ---

    private int getFontSizePercent(int fontSizeIndex) {
        // Example: index 2 returns sizes[2]; an index below 0 or past the array's end returns 100.
        int[] sizes = resources.getIntArray(R.array.webpage_text_sizes);
        return (fontSizeIndex >= 0 && fontSizeIndex < sizes.length) ? sizes[fontSizeIndex] : 100;
    }

    /**
     * Example with three entries: mode 0 with a custom agent "X" gives "X", and mode 2 gives the
     * third entry. Mode 7, or an empty entry, gives an empty result, which falls back to
     * getDefaultUserAgent.
     */
    private String resolveUserAgent(int uaMode) {
        String result = "";
        String[] uas = resources.getStringArray(R.array.ua_value_array);
        // The custom agent overrides slot 0 of the fetched array before the mode is looked up.
        if (uas.length > 0) {
            String custom = getCustomUserAgent();
            if (!TextUtils.isEmpty(custom)) {
                uas[0] = custom;
            }
        }
        if (uaMode >= 0 && uaMode < uas.length) {
            result = uas[uaMode];
        }
        return TextUtils.isEmpty(result) ? getDefaultUserAgent() : result;
    }

    /**
     * Default never blocks, BlockImage always does, and BlockImageMobileNet blocks only when
     * NetUtils reports no Wi-Fi.
     */
    private boolean shouldBlockImages() {
        boolean block = false;
        BlockImageMode mode = getBlockImageMode();
        if (mode != BlockImageMode.Default) {
            if (mode == BlockImageMode.BlockImage) {
                block = true;
            } else if (mode == BlockImageMode.BlockImageMobileNet) {
                block = !NetUtils.isWiFiNetwork(context);
            }
        }
        return block;
    }

    // --- Chrome version spoofing ---

    private static String cachedUserAgent = null;

    /**
     * Example: in "Chrome/120.0.6099.43 Mobile", the 7 characters of "Chrome/" are skipped and
     * "120.0.6099.43" is taken up to the next space. That gives major 120, and since 120 > 46 the
     * token becomes "Chrome/46.0.2987.132 ". A major of 46 or less, no space after the version, or
     * any exception leaves the input unchanged.
     */
    private static String spoofChromeVersion(String ua) {
        try {
            if (!TextUtils.isEmpty(ua) && ua.contains("Chrome")) {
                String chromeAndBehind = ua.substring(ua.indexOf("Chrome") + 7);
                int firstSpace = chromeAndBehind.indexOf(" ");
                if (firstSpace > 0) {
                    String fullVersion = chromeAndBehind.substring(0, firstSpace);
                    String[] parts = fullVersion.split("\\.");
                    if (parts.length > 0) {
                        int major = Integer.parseInt(parts[0]);
                        if (major > 46) {
                            String replacement = "Chrome/46.0.2987.132 ";
                            // The regex needs a trailing space, matching the space check above,
                            // and replaces every such Chrome token in the string.
                            ua = ua.replaceAll("Chrome/[0-9.]+ ", replacement);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // intentionally empty
        }
        return ua;
    }

    /**
     * Null until an applySettings call captures the device user agent.
     */
    public static String getCachedUserAgent() {
        return cachedUserAgent;
    }
}
