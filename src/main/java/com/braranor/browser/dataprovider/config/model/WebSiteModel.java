/*
 * A Gson model for the top-site config, which holds a fixed count and a list of database Website
 * entities parsed straight from JSON.
 */
package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

import com.braranor.browser.dataprovider.database.Website;

import java.util.List;

@Keep
public class WebSiteModel extends BaseModel {
    private int fixedCount;

    public int getFixedCount() {
        return fixedCount;
    }

    public void setFixedCount(int fixedCount) {
        this.fixedCount = fixedCount;
    }

    /**
     * This stays null when the JSON has no topsites key.
     */
    private List<Website> topsites;

    public List<Website> getTopsites() {
        return topsites;
    }

    public void setTopsites(List<Website> topsites) {
        this.topsites = topsites;
    }

}
