/*
 * Holds download preferences in the private "downloads" SharedPreferences file behind one
 * process-wide instance. init(Context) must run before any getter or setter, since mPreferences
 * stays null until then. Getters fall back to fixed defaults when a key is absent. Every setter
 * writes with apply, which updates memory at once and saves to disk in the background.
 */
package com.braranor.browser.downloadprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braranor.commontools.utils.SdCardUtils;

public class DownloadSettings {

    private static final DownloadSettings sInstance = new DownloadSettings();
    private SharedPreferences mPreferences;

    private DownloadSettings() {
    }

    public static DownloadSettings getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
    }

    public void resetToDefault(){
        // Clearing every key makes each getter return its default again; for example, getMaxNum
        // returns 3.
        mPreferences.edit().clear().apply();
    }
    public void setDownloadPath(String path) {
        mPreferences.edit().putString("download_path", path).apply();
    }

    public String getDownloadPath() {
        String downloadPath = mPreferences.getString("download_path", "");
        // Both a missing key and a stored empty string fall back to the SdCardUtils default, so
        // callers get either the saved path or that default.
        if(TextUtils.isEmpty(downloadPath)){
            downloadPath = SdCardUtils.getDefaultDownloadPath();
        }
        return downloadPath;
    }

    public String getPrivacyDownloadPath() {
        return SdCardUtils.getPrivacyDownloadPath();
    }

    public void setMaxNum(int maxNum) {
        mPreferences.edit().putInt("download_max_num", maxNum).apply();
    }

    public int getMaxNum() {
        // Defaults to 3 parallel downloads when unset; the settings dialog offers 1 to 6.
        return mPreferences.getInt("download_max_num", 3);
    }

    public void setNotificationEnabled(boolean isEnabled) {
        mPreferences.edit().putBoolean("download_notification", isEnabled).apply();
    }

    public boolean isNotificationEnabled() {
        return mPreferences.getBoolean("download_notification", true);
    }

    public void setVideoNotificationEnabled(boolean isEnabled) {
        mPreferences.edit().putBoolean("download_video_notification", isEnabled).apply();
    }

    public boolean isVideoNotificationEnabled() {
        return mPreferences.getBoolean("download_video_notification", true);
    }

    public void setAutoReconnect(boolean isEnabled) {
        mPreferences.edit().putBoolean("download_auto_reconnect", isEnabled).apply();
    }

    public boolean isAutoReconnect() {
        return mPreferences.getBoolean("download_auto_reconnect", false);
    }

    public boolean isAskNewTask(){
        return mPreferences.getBoolean("ask_new_task",true);
    }

    public void setAskNewTask(boolean isAsk){
        mPreferences.edit().putBoolean("ask_new_task",isAsk).apply();
    }
}
