package com.cyratra.android.integration_verifier.testing.tests.init_order;

import com.cyratra.android.integration_verifier.testing.tests.UncheckedTest;

/** Stand-in for one of the content SDK's integration self-checks; see UncheckedTest. */
public class InitOrderTest extends UncheckedTest {
    public InitOrderTest() {
        super(1, false);
    }
}
