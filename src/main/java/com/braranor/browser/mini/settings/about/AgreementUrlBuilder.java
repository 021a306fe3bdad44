/*
 * Builds the user-agreement page address by appending device and app request parameters as a
 * URL-encoded query string to a fixed base. Every parameter goes through one helper, which skips
 * null values and puts the separator only between pairs.
 */
package com.braranor.browser.mini.settings.about;

import android.content.Context;

import com.braranor.browser.dataprovider.config.model.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AgreementUrlBuilder {
    private static final String URL_BASE = "https://policies.example/user_agreement.html";

    /**
     * Pairs are added in the fixed order below. If every value is null, the result is the base
     * followed by a bare '?'.
     */
    public static String buildUrl(Context applicationContext) {
        StringBuilder sb = new StringBuilder();
        RequestParams params = new RequestParams(applicationContext);
        appendParam(sb, "location", params.getLocation());
        appendParam(sb, "lang", params.getLang());
        appendParam(sb, "packageId", params.getPackageId());
        appendParam(sb, "cid", params.getCid());
        appendParam(sb, "mid", params.getMid());
        appendParam(sb, "operator", params.getOperator());
        appendParam(sb, "version", params.getVersion());
        appendParam(sb, "device", params.getDevice());
        appendParam(sb, "imsi", params.getImsi());
        return URL_BASE + "?" + sb.toString();
    }

    private static void appendParam(StringBuilder sb, String name, String value) {
        if (value != null) {
            // An '&' is written only once a pair is already present. With location "US" and lang
            // null, the query starts as just location=US.
            sb.append((sb.length() > 0) ? "&" : "");
            sb.append(name).append("=");
            try {
                String encodedValue = URLEncoder.encode(value, "UTF-8");
                sb.append(encodedValue);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
        }
    }
}
