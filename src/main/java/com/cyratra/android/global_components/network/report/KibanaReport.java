/*
 * Turns the outcome of one verification test into the JSON body sent to Kibana. The keys sdk_type,
 * test_name, is_mandatory, test_output, publisher_id and session_id match the Bundle keys written
 * by VerificationTest.createBundle. The sdk version and timestamp come from ReportBase.
 */
package com.cyratra.android.global_components.network.report;

import com.cyratra.android.integration_verifier.utility.IVLoggedException;
import com.cyratra.android.integration_verifier.utility.IVLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KibanaReport extends ReportBase {
    private final String sdkType;
    private final String testName;
    private final boolean mandatory;
    private final String testOutput;
    private final String publisherId;
    private final String sessionId;

    public KibanaReport(String sdkVersion, String timestamp, String sdkType, String testName, boolean mandatory, String testOutput, String publisherId, String sessionId) {
        super(sdkVersion, timestamp);

        this.sdkType = sdkType;
        this.testName = testName;
        this.mandatory = mandatory;
        this.testOutput = testOutput;
        this.publisherId = publisherId;
        this.sessionId = sessionId;
    }

    public JSONObject toJson() {
        JSONObject jsonReportBody = new JSONObject();

        try {
            jsonReportBody.put("timestamp", timestamp);
            jsonReportBody.put("sdk_version", sdkVersion);
            jsonReportBody.put("sdk_type", sdkType);
            jsonReportBody.put("test_name", testName);
            // Stored as a JSON boolean rather than a string, matching the boolean the Bundle
            // holds.
            jsonReportBody.put("is_mandatory", mandatory);
            jsonReportBody.put("test_output", testOutput);
            jsonReportBody.put("publisher_id", publisherId);
            jsonReportBody.put("session_id", sessionId);
        } catch (JSONException ex) {
            // Unlike ExceptionReport, a put failure is rethrown as IVLoggedException, so no
            // partial body is ever returned.
            throw new IVLoggedException("KibanaHandler | sendReport() | KibanaHandler | getReportJson | " +
                    ex.getLocalizedMessage());
        }

        // Only a fully built body reaches this line, which logs the whole JSON.
        IVLogger.log("KibanaHandler | sendReport() | KibanaHandler | getReportJson | jsonReportBody: " +
                jsonReportBody.toString());

        return jsonReportBody;
    }
}
