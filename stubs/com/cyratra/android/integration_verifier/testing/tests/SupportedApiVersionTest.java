package com.cyratra.android.integration_verifier.testing.tests;

import com.cyratra.android.global_components.network.NetworkManager;

/** Stand-in for one of the content SDK's integration self-checks; see UncheckedTest. */
public class SupportedApiVersionTest extends UncheckedTest {
    public SupportedApiVersionTest(int id, boolean mandatory, NetworkManager networkManager) {
        super(id, mandatory);
    }
}
