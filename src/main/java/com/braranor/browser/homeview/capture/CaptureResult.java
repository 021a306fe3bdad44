package com.braranor.browser.homeview.capture;

import com.google.zxing.integration.android.IntentResult;

/**
 * A scan result: zxing-android-embedded's IntentResult.
 */
public class CaptureResult {
    private final IntentResult result;

    /**
     * Built only from a non-null IntentResult, so result is never null.
     */
    CaptureResult(IntentResult result) {
        this.result = result;
    }

    /** The scanned text, null when the scan was cancelled. */
    public String getResultText() {
        return result.getContents();
    }
}
