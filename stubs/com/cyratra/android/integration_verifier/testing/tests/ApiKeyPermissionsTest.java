package com.cyratra.android.integration_verifier.testing.tests;

/** Stand-in for one of the content SDK's integration self-checks; see UncheckedTest. */
public class ApiKeyPermissionsTest extends UncheckedTest {
    public ApiKeyPermissionsTest(int id, boolean mandatory) {
        super(id, mandatory);
    }
}
