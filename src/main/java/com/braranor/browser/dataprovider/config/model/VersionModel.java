package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

/**
 * The newest app version the server offers, and where to get it.
 */
@Keep
public class VersionModel extends BaseModel {
    private int version_code;
    private String version_name;
    private String download_url;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDownload_url() {
        return download_url;
    }
}
