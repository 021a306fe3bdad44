/*
 * Base for an integration check that has an id and a mandatory flag. Subclasses implement run,
 * which reports progress through Callback, and parseResults, which turns an output Bundle into
 * TestResults for ResultDispatcher. createBundle builds the payload for the Kibana report.
 */
package com.cyratra.android.integration_verifier.testing;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.testing.results.TestResults;
import com.cyratra.android.integration_verifier.utility.IVSession;

public abstract class VerificationTest {
    private int id;
    private boolean mandatory;

    public VerificationTest(int id, boolean mandatory) {
        this.id = id;
        this.mandatory = mandatory;
    }

    public int getId() {
        return id;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public Bundle createBundle(String sdkType, String testName, String testOutput) {
        // Reads the publisher and session ids from the global Taboola instance's integration
        // verifier session, so that session must be available before a bundle is built.
        IVSession session = Taboola.getTaboolaImpl().getIntegrationVerifier().getSession();

        Bundle bundle = new Bundle();
        bundle.putString("sdk_type", sdkType);
        bundle.putString("test_name", testName);
        bundle.putBoolean("is_mandatory", mandatory);
        bundle.putString("test_output", testOutput);
        bundle.putString("publisher_id", session.getPublisherId());
        bundle.putString("session_id", session.getSessionId());
        return bundle;
    }

    public abstract void run(Context context, Bundle bundle, Callback callback);

    public abstract TestResults parseResults(Bundle bundle);

    public interface Callback {
        void onStart();
        void onFinish(boolean success);
        void onError();
    }
}
