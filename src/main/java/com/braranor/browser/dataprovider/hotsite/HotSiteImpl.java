/*
 * Keeps a single hot site URL in a private preferences file. When the stored value is unset or
 * empty, it falls back to a built-in default and writes that default back the first time it is
 * read.
 */
package com.braranor.browser.dataprovider.hotsite;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HotSiteImpl implements IHotSiteProvider {
    private static final String HOTSITE_FILE_NAME = "hot_site";
    private static final String HOTSITE_URL = "hotsite_url";
    private static final String HOTSITE_DEFAULT_URL = "https://m.startpage.example/mini/add.html?";
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    private Context mContext;

    public HotSiteImpl(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(HOTSITE_FILE_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused for every write; each write ends in apply, which
        // persists in the background.
        mEditor = mPrefs.edit();
    }


    @Override
    public String getHotSiteUrl() {
        String url = mPrefs.getString(HOTSITE_URL, null);
        // Null and empty both count as unset, so storing an empty string later makes the next read
        // return the default again.
        if (TextUtils.isEmpty(url)) {
            url = HOTSITE_DEFAULT_URL;
            setHotSiteUrl(HOTSITE_DEFAULT_URL);
        }
        return url;
    }

    @Override
    public void setHotSiteUrl(String hotsite_url) {
        mEditor.putString(HOTSITE_URL, hotsite_url).apply();
    }

}
