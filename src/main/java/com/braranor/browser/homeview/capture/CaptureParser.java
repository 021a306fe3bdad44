package com.braranor.browser.homeview.capture;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Starts a scan and reads its result, through zxing-android-embedded's IntentIntegrator.
 */
public class CaptureParser extends IntentIntegrator {

    /**
     * The scan result comes back to this activity's onActivityResult.
     */
    public CaptureParser(Activity activity) {
        super(activity);
    }

    /**
     * Null when the result is not the scan's (another request code).
     */
    public static CaptureResult parse(int requestCode, int resultCode, Intent data) {
        // Null for any other request code, so this can be called for every result the activity
        // gets.
        IntentResult result = parseActivityResult(requestCode, resultCode, data);
        return result == null ? null : new CaptureResult(result);
    }
}
