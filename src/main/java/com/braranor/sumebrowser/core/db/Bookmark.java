/*
 * Holds one BOOKMARK row; the table holds bookmarks and browsing history together, told apart by
 * the bookmark flag. DatabaseManager treats rows with the flag false as history: it ranks them by
 * visits and then date, searches them by URL and title, and clears only those rows. Its history
 * queries also require an equal privacyId and a date no older than the requested window.
 * BookmarkDao copies each field to and from its own column.
 */
package com.braranor.sumebrowser.core.db;

/**
 * Entity mapped to table "BOOKMARK".
 */
public class Bookmark {

    /**
     * Null until inserted; BookmarkDao.updateKeyAfterInsert then sets the rowid.
     */
    private Long id;
    private String title;
    private String url;
    /**
     * queryTopBookmarks sorts by this first, descending, and uses date only to break ties.
     */
    private int visits;
    /**
     * Milliseconds compared with System.currentTimeMillis() minus the window: with a window of
     * 86400000, only rows from the last day match.
     */
    private long date;
    private long created;
    /**
     * false marks a history row; stored as 1 or 0 in an INTEGER column.
     */
    private boolean bookmark;
    /**
     * Stored unchanged in a BLOB column; null stores NULL.
     */
    private byte[] favicon;
    private long folderId;
    private int type;
    private int position;
    /**
     * History queries return only rows whose value equals the caller's privacyId.
     */
    private String privacyId;
    private String reserved1;
    private String reserved2;
    private String reserved3;

    public Bookmark() {
    }

    public Bookmark(Long id) {
        this.id = id;
    }

    public Bookmark(Long id, String title, String url, int visits, long date, long created, boolean bookmark, byte[] favicon, long folderId, int type, int position, String privacyId, String reserved1, String reserved2, String reserved3) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.visits = visits;
        this.date = date;
        this.created = created;
        this.bookmark = bookmark;
        this.favicon = favicon;
        this.folderId = folderId;
        this.type = type;
        this.position = position;
        this.privacyId = privacyId;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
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

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * Getter for the flag, named getBookmark as BookmarkDao calls it.
     */
    public boolean getBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public byte[] getFavicon() {
        return favicon;
    }

    public void setFavicon(byte[] favicon) {
        this.favicon = favicon;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }
}
