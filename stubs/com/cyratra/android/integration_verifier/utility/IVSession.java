package com.cyratra.android.integration_verifier.utility;

/** Stand-in for the content SDK's verifier session (ad service, not served). */
public class IVSession {
    private final String publisherId;
    private final String sessionId;

    public IVSession(String publisherId, String sessionId) {
        this.publisherId = publisherId;
        this.sessionId = sessionId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
