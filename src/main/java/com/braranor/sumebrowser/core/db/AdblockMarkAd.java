/*
 * Holds one ADBLOCK_MARK_AD row, which AdblockMarkAdDao reads and writes field by field.
 * DatabaseManager.addAdblockRule keeps one row per host: a new row starts with total 1, block 0
 * and the current time, and each later call appends to rules and adds one to total.
 */
package com.braranor.sumebrowser.core.db;

/**
 * Entity mapped to table "ADBLOCK_MARK_AD".
 */
public class AdblockMarkAd {

    /**
     * Null until inserted; the DAO then stores the new rowid here.
     */
    private Long id;
    private String host;
    /**
     * Selectors joined by commas, e.g. ".ad" then ".banner" gives ".ad,.banner".
     */
    private String rules;
    private int total;
    private int block;
    private long date;

    public AdblockMarkAd() {
    }

    public AdblockMarkAd(Long id) {
        this.id = id;
    }

    public AdblockMarkAd(Long id, String host, String rules, int total, int block, long date) {
        this.id = id;
        this.host = host;
        this.rules = rules;
        this.total = total;
        this.block = block;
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

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
