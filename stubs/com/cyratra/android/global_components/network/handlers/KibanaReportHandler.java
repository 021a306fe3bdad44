package com.cyratra.android.global_components.network.handlers;

import android.os.Bundle;

import com.cyratra.android.global_components.network.http.HttpManager;
import com.cyratra.android.global_components.network.report.KibanaReport;

/**
 * Stand-in for the content SDK's report sender (ad/recommendation service, not served). Posts a
 * verification result as a KibanaReport to the endpoint named by the system property
 * "cyratra.kibana.url" (pointed at this machine); without it the callback gets an error.
 */
public class KibanaReportHandler extends GenericHandler {
    public static final String REPORT_URL_PROPERTY = "cyratra.kibana.url";
    private static final String SDK_VERSION = "2.2.1";

    public void sendVerificationFailedKibanaReport(Bundle bundle, HttpManager.Callback callback) {
        String url = System.getProperty(REPORT_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onError("no report endpoint: set " + REPORT_URL_PROPERTY);
            }
            return;
        }
        KibanaReport report = new KibanaReport(SDK_VERSION, String.valueOf(System.currentTimeMillis()),
                bundle.getString("sdk_type"), bundle.getString("test_name"), bundle.getBoolean("is_mandatory"),
                bundle.getString("test_output"), bundle.getString("publisher_id"), bundle.getString("session_id"));
        post(url, report.toJson(), callback);
    }
}
