/*
 * Keeps the registry of verification tests, keyed by id, together with a shared InitOrderTest and
 * a log buffer. The constructor creates the InitOrderTest and the buffer and stores the
 * NetworkManager before registering tests. This order matters because PublisherIdTest receives the
 * InitOrderTest at construction, and SupportedApiVersionTest and IpAddressWhitelistedTest receive
 * the NetworkManager. Callers fetch tests by id with getTest, record outcomes with log and push
 * the collected lines out with flush.
 */
package com.cyratra.android.integration_verifier.testing;

import android.os.Build;

import com.cyratra.android.INTEGRATION_TYPE;
import com.cyratra.android.global_components.network.NetworkManager;
import com.cyratra.android.integration_verifier.testing.tests.ApiKeyPermissionsTest;
import com.cyratra.android.integration_verifier.testing.tests.ApiKeyTest;
import com.cyratra.android.integration_verifier.testing.tests.AppIdTest;
import com.cyratra.android.integration_verifier.testing.tests.IpAddressWhitelistedTest;
import com.cyratra.android.integration_verifier.testing.tests.ListenerImplMethodologyTest;
import com.cyratra.android.integration_verifier.testing.tests.NetworkTimeoutTest;
import com.cyratra.android.integration_verifier.testing.tests.PublisherIdTest;
import com.cyratra.android.integration_verifier.testing.tests.RequiredPermissionTest;
import com.cyratra.android.integration_verifier.testing.tests.SupportedApiVersionTest;
import com.cyratra.android.integration_verifier.testing.tests.SupportedIntegrationTypeTest;
import com.cyratra.android.integration_verifier.testing.tests.SupportedScreenSizeTest;
import com.cyratra.android.integration_verifier.testing.tests.init_order.InitOrderTest;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;
import com.cyratra.android.integration_verifier.utility.IVLogBuffer;
import com.cyratra.android.integration_verifier.utility.IVLogger;

import java.util.Hashtable;

public class TestsManager {
    private Hashtable<Integer, VerificationTest> tests;
    private InitOrderTest initOrderTest;
    private IVLogBuffer logger;
    private NetworkManager networkManager;

    public TestsManager(NetworkManager networkManager) {
        this.initOrderTest = new InitOrderTest();
        this.logger = new IVLogBuffer();
        this.networkManager = networkManager;

        // Has to run last: moving it above the assignments would hand null to the tests that take
        // initOrderTest or networkManager.
        registerTests();
    }

    private void registerTests() {
        tests = new Hashtable<>();
        // Ids run from 2 to 12, and the boolean is each test's mandatory flag, which
        // VerificationTest.createBundle copies into the report Bundle.
        addTest(new ApiKeyTest(2, true));
        addTest(new AppIdTest(3, true));
        addTest(new PublisherIdTest(4, false, initOrderTest));
        addTest(new SupportedApiVersionTest(5, false, networkManager));
        addTest(new RequiredPermissionTest(6, true));
        addTest(new SupportedIntegrationTypeTest(7, false));
        addTest(new IpAddressWhitelistedTest(8, false, networkManager));
        addTest(new SupportedScreenSizeTest(9, true));
        addTest(new ListenerImplMethodologyTest(10, false));
        addTest(new ApiKeyPermissionsTest(11, true));
        addTest(new NetworkTimeoutTest(12, true));
    }

    private void addTest(VerificationTest test) {
        IVLogger.log("TestsManager | addVerificationTest() | New VerificationTest add request: "
                + TestsRegistry.class.getSimpleName());

        int id = test.getId();

        // As in ResultDispatcher.registerHandler, the first test added for an id is kept and a
        // later duplicate is ignored on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tests.putIfAbsent(id, test);
        } else if (!tests.containsKey(id)) {
            tests.put(id, test);
        }
    }

    public VerificationTest getTest(int id) {
        // Returns null for an id that was never registered.
        return tests.get(id);
    }

    public InitOrderTest getInitOrderTest() {
        return initOrderTest;
    }

    public void log(@INTEGRATION_TYPE int integrationType, VerificationTest verificationTest, String result) {
        // For an ApiKeyTest with result "ok", the entry ends "| Name: ApiKeyTest | Result: ok.";
        // entries stay in the buffer until flush.
        logger.add(String.format("IntegrationType: %s | Name: %s | Result: %s.",
                IntegrationTypes.getName(integrationType), verificationTest.getClass().getSimpleName(), result));
    }

    /**
     * Flush the logs buffer
     */
    public void flush() {
        logger.flush();
    }
}
