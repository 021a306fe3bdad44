package com.cyratra.android.integration_verifier.testing.results;

import java.util.ArrayList;

/** Stand-in for the content SDK's list of verification results (ad service, not served). */
public class TestResults extends ArrayList<TestResult> {
}
