package com.cyratra.android.integration_verifier.utility;

/** Stand-in for the content SDK's integration-verifier exception (ad service, not served): logged when made. */
public class IVLoggedException extends RuntimeException {
    public IVLoggedException(String message) {
        super(message);
        IVLogger.log(message);
    }
}
