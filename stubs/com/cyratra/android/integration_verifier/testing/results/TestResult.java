package com.cyratra.android.integration_verifier.testing.results;

import android.os.Bundle;

/** Stand-in for the content SDK's verification result (ad service, not served): a handler id and its bundle. */
public class TestResult {
    private final int handlerId;
    private final Bundle bundle;

    public TestResult(int handlerId, Bundle bundle) {
        this.handlerId = handlerId;
        this.bundle = bundle;
    }

    public int getHandlerId() {
        return handlerId;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
