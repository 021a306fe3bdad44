/*
 * Contract for storing and reading a version code, version name and version URL.
 */
package com.braranor.browser.dataprovider.version;

public interface IVersionProvider {
    void setVersionCode(int versionCode);

    int getVersionCode();

    void setVersionName(String versionName);

    String getVersionName();

    void setVersionUrl(String versionUrl);

    String getVersionUrl();
}
