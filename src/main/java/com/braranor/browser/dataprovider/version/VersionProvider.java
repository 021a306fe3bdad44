/*
 * Stores a version code, name and URL as three keys in the private "version_config"
 * SharedPreferences file, which is separate from the "uisettings" file used by AppSettingsImpl.
 * Each setter writes one key through a shared Editor with apply(), and each getter reads it back.
 * A getter returns 0 or an empty string when nothing has been saved.
 */
package com.braranor.browser.dataprovider.version;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionProvider implements IVersionProvider{
    private static final String VERSION_CONFIG_NAME = "version_config";
    private static final String VERSION_CODE = "server_code";
    private static final String VERSION_NAME = "server_name";
    private static final String VERSION_URL = "server_url";

    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    private Context mContext;

    public VersionProvider(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = context.getSharedPreferences(VERSION_CONFIG_NAME, 0);
        mEditor = mPrefs.edit();
    }

    @Override
    public void setVersionCode(int versionCode) {
        mEditor.putInt(VERSION_CODE, versionCode).apply();
    }

    @Override
    public int getVersionCode() {
        // Returns 0 when unset, so a caller cannot tell a saved 0 from no value.
        return mPrefs.getInt(VERSION_CODE, 0);
    }

    @Override
    public void setVersionName(String versionName) {
        mEditor.putString(VERSION_NAME, versionName).apply();
    }

    @Override
    public String getVersionName() {
        // Returns an empty string, not null, when no name has been saved.
        return mPrefs.getString(VERSION_NAME, "");
    }

    @Override
    public void setVersionUrl(String versionUrl) {
        mEditor.putString(VERSION_URL, versionUrl).apply();
    }

    @Override
    public String getVersionUrl() {
        return mPrefs.getString(VERSION_URL, "");
    }
}
