/*
 * Sends a verification-failed report built from a Bundle through the Kibana handler that
 * NetworkManager exposes.
 */
package com.cyratra.android.integration_verifier.handlers.impl.output;

import android.os.Bundle;

import com.cyratra.android.global_components.network.NetworkManager;
import com.cyratra.android.global_components.network.http.HttpManager;
import com.cyratra.android.integration_verifier.utility.IVLogger;

/**
 * Responsible for sending reports to kibana.
 */
public class KibanaReporter {
    /**
     * Supplied by ResultDispatcher's constructor, which passes in its own NetworkManager.
     */
    private NetworkManager networkManager;

    public KibanaReporter(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    /**
     * Send the given bundle as a verification failed report.
     *
     * @param bundle the report data.
     */
    public void sendReport(Bundle bundle) {
        // The callback only writes the response or error text to IVLogger and nothing is returned,
        // so the outcome of the send never reaches ResultDispatcher or the test.
        networkManager.getKibanaHandler().sendVerificationFailedKibanaReport(bundle, new HttpManager.Callback() {
            @Override
            public void onResponse(String response) {
                IVLogger.log("KibanaHandler | sendReport | onResponse: " + response);
            }

            @Override
            public void onError(String errorResponse) {
                IVLogger.log("KibanaHandler | sendReport | onError: " + errorResponse);
            }
        });
    }

}
