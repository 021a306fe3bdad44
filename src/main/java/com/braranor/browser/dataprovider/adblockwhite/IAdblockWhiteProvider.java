/*
 * Contract for saving the ad-block whitelist file from its MD5 and download URL.
 */
package com.braranor.browser.dataprovider.adblockwhite;

public interface IAdblockWhiteProvider {

    void saveAdblockWhiteFile(String md5, String downloadUrl);

}
