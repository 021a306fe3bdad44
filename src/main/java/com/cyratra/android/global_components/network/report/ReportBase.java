/*
 * Holds the sdk version and timestamp that both report types write into their JSON bodies.
 */
package com.cyratra.android.global_components.network.report;

public abstract class ReportBase {
    protected String sdkVersion;
    protected String timestamp;

    protected ReportBase(String sdkVersion, String timestamp) {
        this.sdkVersion = sdkVersion;
        this.timestamp = timestamp;
    }

}
