/*
 * Holds one search engine's settings as a plain object: an id, a name, a domain, favicon, search
 * and suggestion URIs, a text encoding, a sort value, icon and logo strings, and a default flag.
 * SearchEngineDao builds it through the full constructor when reading a row, and uses the getters
 * to write it and the setters to refresh it, so the constructor's argument order follows the
 * table's column order.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

@Keep
public class SearchEngine {

    private Long id;
    private String search_engine_name;
    private String domain;
    private String favicon_uri;
    private String search_uri;
    private String encoding;
    private String suggest_uri;
    /**
     * Boxed Integer, like the Long id, so a NULL SORT column stays null here instead of becoming
     * 0.
     */
    private Integer sort;
    private String searchIcon;
    private String searchLogo;
    /**
     * Primitive boolean, so it has no null state; the DAO stores it as 1 or 0 in a NOT NULL
     * column.
     */
    private boolean defaultEngine;

    /**
     * Argument order must match SearchEngineDao.readEntity, which passes columns 0 to 10 in this
     * order; swapping two String parameters would silently swap their values.
     */
    public SearchEngine(Long id, String search_engine_name, String domain, String favicon_uri, String search_uri, String encoding, String suggest_uri, Integer sort,String searchIcon,String searchLogo,boolean defaultEngine) {
        this.id = id;
        this.search_engine_name = search_engine_name;
        this.domain = domain;
        this.favicon_uri = favicon_uri;
        this.search_uri = search_uri;
        this.encoding = encoding;
        this.suggest_uri = suggest_uri;
        this.sort = sort;
        this.searchIcon = searchIcon;
        this.searchLogo = searchLogo;
        this.defaultEngine = defaultEngine;
    }

    /**
     * Leaves every object field null and defaultEngine false.
     */
    public SearchEngine() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearch_engine_name() {
        return search_engine_name;
    }

    public void setSearch_engine_name(String search_engine_name) {
        this.search_engine_name = search_engine_name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFavicon_uri() {
        return favicon_uri;
    }

    public void setFavicon_uri(String favicon_uri) {
        this.favicon_uri = favicon_uri;
    }

    public String getSearch_uri() {
        return search_uri;
    }

    public void setSearch_uri(String search_uri) {
        this.search_uri = search_uri;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getSuggest_uri() {
        return suggest_uri;
    }

    public void setSuggest_uri(String suggest_uri) {
        this.suggest_uri = suggest_uri;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getSearchIcon() {
        return searchIcon;
    }

    public void setSearchIcon(String searchIcon) {
        this.searchIcon = searchIcon;
    }

    public String getSearchLogo() {
        return searchLogo;
    }

    public void setSearchLogo(String searchLogo) {
        this.searchLogo = searchLogo;
    }

    /**
     * Named get rather than is; SearchEngineDao calls it by this name.
     */
    public boolean getDefaultEngine() {
        return defaultEngine;
    }

    public void setDefaultEngine(boolean defaultEngine) {
        this.defaultEngine = defaultEngine;
    }
}
