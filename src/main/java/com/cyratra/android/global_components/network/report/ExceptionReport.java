/*
 * Packs a crash report into a JSONObject for sending. The constructor stores the fields, with the
 * sdk version and timestamp kept in ReportBase, and toJson writes them under fixed keys.
 */
package com.cyratra.android.global_components.network.report;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.StringEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReport extends ReportBase {
    private static final String TAG = ExceptionReport.class.getSimpleName();

    private final String exception;
    private final String packageName;
    private final String deviceId;
    private final String stackTrace;

    public ExceptionReport(String packageName, String exception, String sdkVersion, String timestamp,
                           String deviceId, String stackTrace) {
        super(sdkVersion, timestamp);

        this.packageName = packageName;
        this.exception = exception;
        this.deviceId = deviceId;
        this.stackTrace = stackTrace;
    }

    public JSONObject toJson() {
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("packageName", packageName);
            // The exception text, device id and stack trace pass through StringEncoder.encode,
            // while the package name, sdk version and timestamp are written unchanged.
            jsonParams.put("exception", StringEncoder.encode(exception));
            jsonParams.put("sdk_version", sdkVersion);
            jsonParams.put("timestamp", timestamp);
            jsonParams.put("deviceId", StringEncoder.encode(deviceId));
            jsonParams.put("stackTrace", StringEncoder.encode(stackTrace));
        } catch (JSONException e) {
            Logger.error(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }

        return jsonParams;
    }

}
