package com.cyratra.android.global_components.network;

import com.cyratra.android.global_components.network.handlers.KibanaReportHandler;
import com.cyratra.android.global_components.network.http.HttpManager;

/**
 * Stand-in for the content SDK's network manager (ad/recommendation service, not served): owns the
 * HTTP helper and the report handler built on it.
 */
public class NetworkManager {
    private final KibanaReportHandler kibanaHandler = new KibanaReportHandler();

    public NetworkManager() {
        kibanaHandler.setProtocolManager(new HttpManager());
    }

    public KibanaReportHandler getKibanaHandler() {
        return kibanaHandler;
    }
}
