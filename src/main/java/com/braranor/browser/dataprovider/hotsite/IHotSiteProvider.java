/*
 * Contract for reading and replacing the stored hot site URL.
 */
package com.braranor.browser.dataprovider.hotsite;

public interface IHotSiteProvider {
    String getHotSiteUrl();

    void setHotSiteUrl(String hotsite_url);
}
