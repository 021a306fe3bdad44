package com.cyratra.android.integration_verifier.utility;

import com.cyratra.android.utils.Logger;

/** Stand-in for the content SDK's integration-verifier logger (ad service, not served). */
public class IVLogger {
    public static void log(String message) {
        Logger.d("IntegrationVerifier", message);
    }
}
