package com.cyratra.android.integration_verifier.testing.tests;

/** Stand-in for one of the content SDK's integration self-checks; see UncheckedTest. */
public class ApiKeyTest extends UncheckedTest {
    public ApiKeyTest(int id, boolean mandatory) {
        super(id, mandatory);
    }
}
