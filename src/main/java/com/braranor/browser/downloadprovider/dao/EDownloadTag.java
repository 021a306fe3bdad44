/*
 * A plain data holder for one download tag row: the tag text, a creation time and a privacyId,
 * plus four reserved fields of four different types.
 */
package com.braranor.browser.downloadprovider.dao;

/**
 * One download tag of a privacy space; field order matches EDownloadTagDao's columns.
 */
public class EDownloadTag {
    /**
     * The only boxed field, so it can be null. All the primitives read 0 or false after the no-arg
     * constructor.
     */
    private Long id;
    private String tag;
    private long createTime;
    private String privacyId;
    /**
     * reserved1 to reserved4 are a String, an int, a long and a boolean in that order, and the
     * constructor takes them last in the same order.
     */
    private String reserved1;
    private int reserved2;
    private long reserved3;
    private boolean reserved4;

    /**
     * tag, privacyId and reserved1 are Strings, so swapping them compiles but fills the wrong
     * fields. createTime and reserved3 are both longs and carry the same risk.
     */
    public EDownloadTag(Long id, String tag, long createTime, String privacyId, String reserved1,
            int reserved2, long reserved3, boolean reserved4) {
        this.id = id;
        this.tag = tag;
        this.createTime = createTime;
        this.privacyId = privacyId;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
    }

    public EDownloadTag() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPrivacyId() {
        return this.privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getReserved1() {
        return this.reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public int getReserved2() {
        return this.reserved2;
    }

    public void setReserved2(int reserved2) {
        this.reserved2 = reserved2;
    }

    public long getReserved3() {
        return this.reserved3;
    }

    public void setReserved3(long reserved3) {
        this.reserved3 = reserved3;
    }

    public boolean getReserved4() {
        return this.reserved4;
    }

    public void setReserved4(boolean reserved4) {
        this.reserved4 = reserved4;
    }
}
