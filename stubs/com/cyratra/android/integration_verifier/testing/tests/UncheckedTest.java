package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.TestResults;

/**
 * Stand-in base for the content SDK's integration self-checks (ad service, not served). The
 * checks themselves are not reproduced: a run reports an error (nothing was checked) and yields
 * no results.
 */
public abstract class UncheckedTest extends VerificationTest {
    protected UncheckedTest(int id, boolean mandatory) {
        super(id, mandatory);
    }

    @Override
    public void run(Context context, Bundle bundle, Callback callback) {
        callback.onStart();
        callback.onError();
    }

    @Override
    public TestResults parseResults(Bundle bundle) {
        return new TestResults();
    }
}
