/*
 * Sends a result Bundle's error and warning strings to ConsoleOutput.
 */
package com.cyratra.android.integration_verifier.handlers.impl;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.handlers.BundleHandler;
import com.cyratra.android.integration_verifier.handlers.impl.output.ConsoleOutput;

public class ErrorWarningHandler extends BundleHandler {
    private ConsoleOutput consoleOutput;

    public ErrorWarningHandler(int id, ConsoleOutput consoleOutput) {
        super(id);
        this.consoleOutput = consoleOutput;
    }

    @Override
    public void handle(Bundle bundle) {
        // A missing key yields null, which ConsoleOutput skips along with empty text, so a Bundle
        // carrying only a warning logs just the warning.
        consoleOutput.logError(bundle.getString("consoleOutput_key_log_error_string"));
        consoleOutput.logWarning(bundle.getString("consoleOutput_key_log_warning_string"));
    }
}
