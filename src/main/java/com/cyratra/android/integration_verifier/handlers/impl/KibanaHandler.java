/*
 * Passes each result Bundle unchanged to KibanaReporter.sendReport, which forwards it to the
 * Kibana network handler; this handler adds no filtering or conversion of its own.
 */
package com.cyratra.android.integration_verifier.handlers.impl;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.handlers.BundleHandler;
import com.cyratra.android.integration_verifier.handlers.impl.output.KibanaReporter;

public class KibanaHandler extends BundleHandler {
    private KibanaReporter kibanaReporter;

    public KibanaHandler(int id, KibanaReporter kibanaReporter) {
        super(id);
        this.kibanaReporter = kibanaReporter;
    }

    @Override
    public void handle(Bundle bundle) {
        kibanaReporter.sendReport(bundle);
    }
}
