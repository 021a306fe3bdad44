/*
 * Carries one page load request: the URL plus optional extra request headers, read by
 * NavigationController and TabContentFactory.
 */
package com.braranor.sumebrowser.core.impl.tab;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public class LoadUrlParams implements Serializable {
    private String mUrl;
    /**
     * Null unless supplied; the map is held by reference, so when Tab.loadUrl adds DNT through
     * getExtraHeaders it also changes the caller's map.
     */
    private HashMap<String, String> mExtraHeaders;

    public LoadUrlParams(String url) {
        mUrl = url;
    }

    public LoadUrlParams(String url,HashMap<String,String> extraHeaders) {
        this.mUrl = url;
        this.mExtraHeaders=extraHeaders;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setExtraHeaders(HashMap<String,String> extraHeaders) {
        this.mExtraHeaders = extraHeaders;
    }

    public HashMap<String, String> getExtraHeaders() {
        return mExtraHeaders;
    }
}
