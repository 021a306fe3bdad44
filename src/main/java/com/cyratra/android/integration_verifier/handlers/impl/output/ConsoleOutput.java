package com.cyratra.android.integration_verifier.handlers.impl.output;

import android.text.TextUtils;

import com.cyratra.android.utils.Logger;

/**
 * Responsible for sending error and warning reports to the console.
 */
public class ConsoleOutput {

    /**
     * Responsible for logging ERROR reports.
     *
     * @param errorMessage the error message to log.
     */
    public void logError(String errorMessage) {
        // Null or empty messages are skipped so absent bundle keys produce no log line.
        if (!TextUtils.isEmpty(errorMessage)) {
            Logger.error("IntegrationVerifier", String.format("ISSUE | %s", errorMessage));
        }
    }

    /**
     * Responsible for logging WARNING reports.
     *
     * @param warningMessage the warning message to log.
     */
    public void logWarning(String warningMessage) {
        if (!TextUtils.isEmpty(warningMessage)) {
            Logger.warn("IntegrationVerifier", String.format("ISSUE | %s", warningMessage));
        }
    }

}
