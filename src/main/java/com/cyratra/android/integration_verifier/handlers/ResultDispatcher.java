/*
 * Routes each TestResult's Bundle to a BundleHandler chosen by the result's handler id. The
 * constructor first builds the console and Kibana outputs, then registers ErrorWarningHandler
 * under id 2 and KibanaHandler under id 3, each wrapping one of those outputs. dispatch walks the
 * results in order and calls handle on the matching handler.
 */
package com.cyratra.android.integration_verifier.handlers;

import android.os.Build;

import com.cyratra.android.global_components.network.NetworkManager;
import com.cyratra.android.integration_verifier.handlers.impl.ErrorWarningHandler;
import com.cyratra.android.integration_verifier.handlers.impl.KibanaHandler;
import com.cyratra.android.integration_verifier.handlers.impl.output.ConsoleOutput;
import com.cyratra.android.integration_verifier.handlers.impl.output.KibanaReporter;
import com.cyratra.android.integration_verifier.testing.results.TestResult;
import com.cyratra.android.integration_verifier.testing.results.TestResults;

import java.util.Hashtable;

public class ResultDispatcher {
    private Hashtable<Integer, BundleHandler> handlers;
    private ConsoleOutput consoleOutput;
    private KibanaReporter kibanaReporter;

    public ResultDispatcher(NetworkManager networkManager) {
        consoleOutput = new ConsoleOutput();
        kibanaReporter = new KibanaReporter(networkManager);

        // Must follow the output setup above, because the handlers capture consoleOutput and
        // kibanaReporter when they are constructed.
        registerHandlers();
    }

    private void registerHandlers() {
        BundleHandler errorWarningHandler = new ErrorWarningHandler(2, consoleOutput);
        BundleHandler kibanaHandler = new KibanaHandler(3, kibanaReporter);

        handlers = new Hashtable<>();
        registerHandler(errorWarningHandler);
        registerHandler(kibanaHandler);
    }

    private void registerHandler(BundleHandler bundleHandler) {
        int id = bundleHandler.getId();

        // Hashtable.putIfAbsent is available only from API 24; the else branch does the same check
        // by hand, so the first handler registered for an id wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handlers.putIfAbsent(id, bundleHandler);
        } else if (!handlers.containsKey(id)) {
            handlers.put(id, bundleHandler);
        }
    }

    public void dispatch(TestResults testResults) {
        if (testResults == null || testResults.isEmpty()) {
            return;
        }

        for (int i = 0; i < testResults.size(); i++) {
            TestResult testResult = testResults.get(i);
            handlers.get(testResult.getHandlerId()).handle(testResult.getBundle());
        }
    }

}
