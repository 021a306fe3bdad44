package com.cyratra.android;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the content SDK's integration-type annotation (ad/recommendation service, not
 * served).
 */
@IntDef({INTEGRATION_TYPE.UNKNOWN, INTEGRATION_TYPE.WIDGET, INTEGRATION_TYPE.API, INTEGRATION_TYPE.PLUS})
@Retention(RetentionPolicy.SOURCE)
public @interface INTEGRATION_TYPE {
    int UNKNOWN = 0;
    int WIDGET = 1;
    int API = 2;
    int PLUS = 3;
}
