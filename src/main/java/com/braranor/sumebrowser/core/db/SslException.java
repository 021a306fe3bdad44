/*
 * Holds one row of the SSL_EXCEPTION table: a host, an integer error type, an allow flag and a
 * date. SslExceptionDao builds it with the five-argument constructor, whose argument order matches
 * the table's column order.
 */
package com.braranor.sumebrowser.core.db;

/**
 * Entity mapped to table "SSL_EXCEPTION".
 */
public class SslException {

    /**
     * Null until inserted; SslExceptionDao.updateKeyAfterInsert fills it with the assigned row id.
     */
    private Long id;
    private String host;
    /**
     * Stored unchanged in ERROR_TYPE; nothing here interprets its values.
     */
    private int errorType;
    private boolean allow;
    private long date;

    public SslException() {
    }

    public SslException(Long id) {
        this.id = id;
    }

    public SslException(Long id, String host, int errorType, boolean allow, long date) {
        this.id = id;
        this.host = host;
        this.errorType = errorType;
        this.allow = allow;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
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
