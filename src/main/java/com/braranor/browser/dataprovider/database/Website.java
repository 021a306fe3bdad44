/*
 * A plain data holder for one top site tile. Its getters and setters store and return values
 * unchanged and apply no defaults.
 */
package com.braranor.browser.dataprovider.database;

import android.support.annotation.Keep;

/**
 * A top site tile of one privacy space; built by WebsiteDao from its 13 columns and by Gson from the server's top site list.
 * The constructor arguments follow the column order of WebsiteDao.
 */
@Keep
public class Website {

    private Long id;
    private String title;
    private String url;
    private String icon;
    /**
     * sort, editable, deleteable, bgColor and visit are boxed and may be null, from a null column
     * or from a key missing in the server JSON. Unboxing one directly, as in if
     * (site.getEditable()), then throws NullPointerException. addByUser and isNew are primitive
     * and read false instead.
     */
    private Integer sort;
    private Boolean editable;
    private Boolean deleteable;
    private Integer bgColor;
    private Integer visit;
    private boolean addByUser;
    private String privacyId;
    private boolean isNew;
    private String reserved;

    /**
     * Gson fills the fields by their names, not through this constructor, so renaming a field
     * changes which JSON key it reads. title, url, icon, privacyId and reserved are all Strings,
     * so swapping any two here still compiles.
     */
    public Website(Long id, String title, String url, String icon, Integer sort, Boolean editable, Boolean deleteable, Integer bgColor, Integer visit, boolean addByUser, String privacyId, boolean isNew, String reserved) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.sort = sort;
        this.editable = editable;
        this.deleteable = deleteable;
        this.bgColor = bgColor;
        this.visit = visit;
        this.addByUser = addByUser;
        this.privacyId = privacyId;
        this.isNew = isNew;
        this.reserved = reserved;
    }

    /**
     * The no-arg constructor leaves every field at its Java default and is the one a reflective
     * builder such as Gson can call.
     */
    public Website() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * An Integer that is null when no sort order was stored or sent; code comparing sort values
     * must handle that.
     */
    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Boolean getDeleteable() {
        return deleteable;
    }

    public void setDeleteable(Boolean deleteable) {
        this.deleteable = deleteable;
    }

    public Integer getBgColor() {
        return bgColor;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getVisit() {
        return visit;
    }

    public void setVisit(Integer visit) {
        this.visit = visit;
    }

    public boolean getAddByUser() {
        return addByUser;
    }

    public void setAddByUser(boolean addByUser) {
        this.addByUser = addByUser;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
