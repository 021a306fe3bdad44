/*
 * A Gson model for the search engine config response, holding a default index and a list of
 * database SearchEngine entities parsed straight from JSON.
 */
package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

import com.braranor.browser.dataprovider.database.SearchEngine;

import java.util.List;

@Keep
public class SearchEngineModel extends BaseModel {
    //搜索引擎默认位置
    private int default_search_index;

    public int getDefault_search_index() {
        return default_search_index;
    }

    public void setDefault_search_index(int default_search_index) {
        this.default_search_index = default_search_index;
    }

    /**
     * This stays null when the JSON omits engines.
     */
    private List<SearchEngine> engines;

    public List<SearchEngine> getEngines() {
        return engines;
    }

    public void setEngines(List<SearchEngine> engines) {
        this.engines = engines;
    }

}
