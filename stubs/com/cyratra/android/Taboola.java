package com.cyratra.android;

import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.integration_verifier.utility.IVSession;

import java.util.UUID;

/**
 * Stand-in for the content SDK's Taboola entry class (ad/recommendation service, not served):
 * gives the integration verifier its session (the api's publisher and a random session id).
 */
public class Taboola {
    private static final Taboola IMPL = new Taboola();
    private final IntegrationVerifier integrationVerifier = new IntegrationVerifier();

    public static Taboola getTaboolaImpl() {
        return IMPL;
    }

    public IntegrationVerifier getIntegrationVerifier() {
        return integrationVerifier;
    }

    public static class IntegrationVerifier {
        private final String sessionId = UUID.randomUUID().toString();

        public IVSession getSession() {
            return new IVSession(TaboolaApi.getInstance().getPublisher(), sessionId);
        }
    }
}
