/*
 * Collects the query values for config requests once, in the constructor: country and language
 * from the default locale, the package name and version from the package manager, identifiers from
 * the Identity singleton, and the device model. The getters only return those stored values, so a
 * later locale change does not show here.
 */
package com.braranor.browser.dataprovider.config.model;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;

import com.braranor.commontools.identity.Identity;

import java.util.Locale;

/**
 * The device parameters sent with every config server request (see ConversionUtils.bean2Map).
 * No value is null: the request's query map does not take null values.
 */
@Keep
public class RequestParams {
    private String location;
    private String lang;
    private String packageId;
    private String cid;
    private String operator;
    private String version;
    private String device;
    private String imsi;
    private String mid;

    public RequestParams(Context context) {
        Locale locale = Locale.getDefault();
        location = locale.getCountry();
        lang = locale.getLanguage();
        packageId = context.getPackageName();
        Identity identity = Identity.getInstance(context);
        // orEmpty maps a null from Identity to an empty string.
        cid = orEmpty(identity.getCid());
        operator = orEmpty(identity.getOper());
        mid = orEmpty(identity.getMid());
        // getPackageInfo throws when the package is not found. Any exception leaves version as an
        // empty string instead of failing the constructor.
        try {
            version = orEmpty(context.getPackageManager().getPackageInfo(packageId, 0).versionName);
        } catch (Exception e) {
            version = "";
        }
        device = orEmpty(Build.MODEL);
        // imsi is not read from the device here and is always sent empty.
        imsi = "";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getLocation() {
        return location;
    }

    public String getLang() {
        return lang;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getCid() {
        return cid;
    }

    public String getOperator() {
        return operator;
    }

    public String getVersion() {
        return version;
    }

    public String getDevice() {
        return device;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMid() {
        return mid;
    }
}
