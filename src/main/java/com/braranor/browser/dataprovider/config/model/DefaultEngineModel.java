package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

/**
 * Name of the search engine the server makes the default.
 */
@Keep
public class DefaultEngineModel extends BaseModel {
    /**
     * Stays null when the response has no name.
     */
    private String name;

    public String getName() {
        return name;
    }
}
