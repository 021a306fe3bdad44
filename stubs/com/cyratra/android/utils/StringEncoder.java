package com.cyratra.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the content SDK's report-field encoder (ad/recommendation service, not served):
 * URL-encodes the text as UTF-8; null stays null.
 */
public class StringEncoder {
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
