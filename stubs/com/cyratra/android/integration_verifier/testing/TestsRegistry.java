package com.cyratra.android.integration_verifier.testing;

/** Stand-in for the content SDK's verification-test registry (ad service, not served); only its name is used. */
public class TestsRegistry {
}
