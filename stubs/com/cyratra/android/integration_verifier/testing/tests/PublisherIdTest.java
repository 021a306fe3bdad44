package com.cyratra.android.integration_verifier.testing.tests;

import com.cyratra.android.integration_verifier.testing.tests.init_order.InitOrderTest;

/** Stand-in for one of the content SDK's integration self-checks; see UncheckedTest. */
public class PublisherIdTest extends UncheckedTest {
    public PublisherIdTest(int id, boolean mandatory, InitOrderTest initOrderTest) {
        super(id, mandatory);
    }
}
