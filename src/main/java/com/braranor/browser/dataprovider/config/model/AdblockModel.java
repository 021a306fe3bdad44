package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

/**
 * Where to download the ad-block whitelist file, and the MD5 it must have.
 */
@Keep
public class AdblockModel extends BaseModel {
    /**
     * Expected MD5 of the file at download_url.
     */
    private String md5;
    private String download_url;

    public String getMd5() {
        return md5;
    }

    public String getDownload_url() {
        return download_url;
    }
}
