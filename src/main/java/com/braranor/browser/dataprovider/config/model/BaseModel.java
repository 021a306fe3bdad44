package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

/**
 * Common base of the config section models that ConfigCenter fetches.
 */
@Keep
public class BaseModel {
}
