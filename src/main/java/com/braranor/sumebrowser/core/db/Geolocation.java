/*
 * Holds one row of the GEOLOCATION table: an origin with an allow flag and a date. GeolocationDao
 * copies it to and from statements and cursors through the full constructor and the accessors.
 */
package com.braranor.sumebrowser.core.db;

/**
 * Entity mapped to table "GEOLOCATION".
 */
public class Geolocation {

    /**
     * Null until the row is inserted; GeolocationDao.updateKeyAfterInsert then stores the database
     * row id here.
     */
    private Long id;
    private String origin;
    private boolean allow;
    private long date;

    public Geolocation() {
    }

    public Geolocation(Long id) {
        this.id = id;
    }

    public Geolocation(Long id, String origin, boolean allow, long date) {
        this.id = id;
        this.origin = origin;
        this.allow = allow;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean getAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
