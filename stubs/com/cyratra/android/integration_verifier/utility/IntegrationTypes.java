package com.cyratra.android.integration_verifier.utility;

import com.cyratra.android.INTEGRATION_TYPE;

/** Stand-in for the content SDK's integration-type names (ad service, not served). */
public class IntegrationTypes {
    public static String getName(@INTEGRATION_TYPE int integrationType) {
        switch (integrationType) {
            case INTEGRATION_TYPE.WIDGET:
                return "Widget";
            case INTEGRATION_TYPE.API:
                return "Api";
            case INTEGRATION_TYPE.PLUS:
                return "Plus";
            default:
                return "Unknown";
        }
    }
}
