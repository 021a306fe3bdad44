/*
 * Handles a scan screen's result by taking the scanned text either from a "qr_url" extra (result
 * code 101) or from CaptureParser. It opens the text in the browser when URLUtils accepts it as a
 * URL, and otherwise shows it in CaptureResultActivity. Result code 102 is ignored.
 */
package com.braranor.browser.mini;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.braranor.browser.homeview.capture.CaptureParser;
import com.braranor.browser.homeview.capture.CaptureResult;
import com.braranor.browser.homeview.capture.CaptureResultActivity;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.URLUtils;

public class ScanResultHandler {
    /**
     * 扫描结果
     */
    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode == 101 && data != null) {
            Bundle bundle = data.getExtras();
            // A missing key defaults to "", which the empty check then drops.
            String url = bundle.getString("qr_url", "");
            if (!TextUtils.isEmpty(url)) {
                if (URLUtils.isValidUrl(url)) {
                    // addUrlHeader is applied before opening, and false is passed straight through
                    // to BrowserUtils.openUrl.
                    BrowserUtils.openUrl(context, URLUtils.addUrlHeader(url), false);
                } else {
                    CaptureResultActivity.startActivity(context, url);
                }
            }
        } else if (resultCode == 102) {
            // QR返回处理
        } else {
            // Every other result code is parsed from requestCode, resultCode and data. A null
            // result or empty text does nothing.
            CaptureResult result = CaptureParser.parse(requestCode, resultCode, data);
            if (result != null) {
                String text = result.getResultText();
                if (!TextUtils.isEmpty(text)) {
                    if (URLUtils.isValidUrl(text)) {
                        BrowserUtils.openUrl(context, URLUtils.addUrlHeader(text), false);
                    } else {
                        CaptureResultActivity.startActivity(context, text);
                    }
                }
            }
        }
    }
}
