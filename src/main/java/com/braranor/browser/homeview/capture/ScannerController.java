package com.braranor.browser.homeview.capture;

import android.app.Activity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Runs the camera scan of CaptureActivity: zxing-android-embedded's CaptureManager, which
 * returns the decoded code as the activity's result.
 */
public class ScannerController extends CaptureManager {
    /** The caller's tag for this scan, passed in the "flag" extra. */
    private int flag;

    /**
     * barcodeView is the view that shows the camera and decodes.
     */
    public ScannerController(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    /**
     * Kept here only; nothing in this class reads it.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
}
