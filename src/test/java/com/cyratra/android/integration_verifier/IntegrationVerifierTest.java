/*
 * Runs the integration verifier through its public calls: a test fetched by id from TestsManager
 * builds a report bundle, a ResultDispatcher sends a console result and that report through a
 * NetworkManager, and the manager logs and flushes the failure. The fixture's recorded requests
 * are then searched for the JSON fields of the report. A second test checks ProguardVerifier
 * against this test build.
 */
package com.cyratra.android.integration_verifier;

import android.app.Application;
import android.os.Bundle;

import com.cyratra.android.global_components.network.NetworkManager;
import com.cyratra.android.integration_verifier.handlers.ResultDispatcher;
import com.cyratra.android.integration_verifier.testing.TestsManager;
import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.TestResult;
import com.cyratra.android.integration_verifier.testing.results.TestResults;
import com.cyratra.android.integration_verifier.testing.tests.proguard.ProguardVerifier;
import com.cyratra.android.plus.SdkPlusFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.cyratra.android.plus.SdkPlusFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The integration verifier through its public calls: tests by id, results dispatched to their handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegrationVerifierTest {
    /**
     * New for each test and closed after it; its request log and count are what the asserts read.
     */
    private SdkPlusFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new SdkPlusFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void failedVerificationIsReportedAndLogged() {
        NetworkManager network = new NetworkManager();
        TestsManager tests = new TestsManager(network);
        // The test with id 2 must exist, since the report bundle is built from it.
        VerificationTest apiKeyTest = tests.getTest(2);
        assertNotNull(apiKeyTest);

        // The three arguments become the sdk_type, test_name and test_output fields checked at the
        // end.
        Bundle report = apiKeyTest.createBundle("plus", "ApiKeyTest", "api key missing");
        Bundle console = new Bundle();
        console.putString("consoleOutput_key_log_error_string", "api key missing");
        TestResults results = new TestResults();
        // Two results with ids 2 and 3, one carrying console output and one the report bundle, are
        // dispatched together.
        results.add(new TestResult(2, console));
        results.add(new TestResult(3, report));
        new ResultDispatcher(network).dispatch(results);
        tests.log(com.cyratra.android.INTEGRATION_TYPE.PLUS, apiKeyTest, "failed");
        // flush forces the logged entry out; waitFor then polls until exactly one request has
        // reached the logging path.
        tests.flush();

        waitFor(() -> fx.count("/kibana") == 1);
        String sent = fx.requests.get(0);
        // is_mandatory is not passed anywhere above, so its value must come from the test itself;
        // session_id is checked only for the key.
        for (String field : new String[]{"\"sdk_type\":\"plus\"", "\"test_name\":\"ApiKeyTest\"",
                "\"is_mandatory\":true", "\"test_output\":\"api key missing\"", "\"session_id\":"}) {
            // The whole request is the failure message, so a missing field shows what was actually
            // sent.
            assertEquals(sent, true, sent.contains(field));
        }
    }

    @Test
    public void unshrunkBuildIsNotReportedAsRenamed() {
        // The test build is not shrunk, so the verifier must not report its classes as renamed.
        assertFalse(new ProguardVerifier().isClassRenamed());
    }
}
