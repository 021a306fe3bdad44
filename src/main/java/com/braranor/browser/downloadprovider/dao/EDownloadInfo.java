/*
 * Holds one download record: its URL, file and cache paths, request headers, byte counts, three
 * progress counters, status flags and timestamps. Each field is set from the matching constructor
 * parameter, in declaration order. Apart from the plain accessors, a few helpers derive values.
 * getDownloadId turns the boxed id into an int, getCurrentProgress sums the three counters capped
 * at total_bytes, syncTotalBytes copies the first counter into total_bytes, and setCurrentProgress
 * zeroes the counters. Several fields have two accessor pairs that read and write the same value.
 */
package com.braranor.browser.downloadprovider.dao;

public class EDownloadInfo {
    /**
     * Boxed, so a record that has not been stored yet can hold null. getDownloadId reports null as
     * -1.
     */
    private Long id;
    private String link_url;
    private String file_name;
    private String cache_path;
    private String save_path;
    private String cookie_data;
    private String user_agent;
    private String referer;
    private String mime_type;
    /**
     * Acts as the ceiling for getCurrentProgress and is overwritten by syncTotalBytes.
     */
    private long total_bytes;
    private long speed_bytes;
    private long last_sample_time;
    private long last_sample_bytes;
    private int thread_count;
    /**
     * These three counters are summed by getCurrentProgress and reset together by
     * setCurrentProgress.
     */
    private long thread_no1;
    private long thread_no2;
    private long thread_no3;
    private boolean is_show_notify;
    private boolean is_notification_shown;
    private boolean is_hide_from_list;
    private int current_status;
    private int allowed_network;
    private int retry_count;
    private boolean is_retry_on;
    private long creation_time;
    private long last_modification_time;
    /**
     * Also read by hasDownloadToken and set or cleared by grantDownloadToken and
     * removeDownloadToken, so both routes always see the same value.
     */
    private boolean is_got_token;
    /**
     * Also read by isDeleted.
     */
    private boolean is_deleted;
    /**
     * Reachable through both getIsActionSelected/setIsActionSelected and
     * isActionSelected/setActionSelected.
     */
    private boolean isActionSelected;
    private String privacyId;
    private String tag;
    private String fileType;
    private String expand;
    /**
     * Assigns each argument to the field of the same name without any checks. Callers must pass
     * all 33 values in exactly this order, because swapping two adjacent long or boolean arguments
     * still compiles.
     */
    public EDownloadInfo(Long id, String link_url, String file_name, String cache_path, String save_path,
            String cookie_data, String user_agent, String referer, String mime_type, long total_bytes,
            long speed_bytes, long last_sample_time, long last_sample_bytes, int thread_count, long thread_no1,
            long thread_no2, long thread_no3, boolean is_show_notify, boolean is_notification_shown,
            boolean is_hide_from_list, int current_status, int allowed_network, int retry_count, boolean is_retry_on,
            long creation_time, long last_modification_time, boolean is_got_token, boolean is_deleted,
            boolean isActionSelected, String privacyId, String tag, String fileType, String expand) {
        this.id = id;
        this.link_url = link_url;
        this.file_name = file_name;
        this.cache_path = cache_path;
        this.save_path = save_path;
        this.cookie_data = cookie_data;
        this.user_agent = user_agent;
        this.referer = referer;
        this.mime_type = mime_type;
        this.total_bytes = total_bytes;
        this.speed_bytes = speed_bytes;
        this.last_sample_time = last_sample_time;
        this.last_sample_bytes = last_sample_bytes;
        this.thread_count = thread_count;
        this.thread_no1 = thread_no1;
        this.thread_no2 = thread_no2;
        this.thread_no3 = thread_no3;
        this.is_show_notify = is_show_notify;
        this.is_notification_shown = is_notification_shown;
        this.is_hide_from_list = is_hide_from_list;
        this.current_status = current_status;
        this.allowed_network = allowed_network;
        this.retry_count = retry_count;
        this.is_retry_on = is_retry_on;
        this.creation_time = creation_time;
        this.last_modification_time = last_modification_time;
        this.is_got_token = is_got_token;
        this.is_deleted = is_deleted;
        this.isActionSelected = isActionSelected;
        this.privacyId = privacyId;
        this.tag = tag;
        this.fileType = fileType;
        this.expand = expand;
    }
    /**
     * Leaves id and all strings null, numbers at 0 and flags false. getDownloadId therefore
     * returns -1 until an id is set.
     */
    public EDownloadInfo() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getLink_url() {
        return this.link_url;
    }
    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
    public String getFile_name() {
        return this.file_name;
    }
    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
    public String getCache_path() {
        return this.cache_path;
    }
    public void setCache_path(String cache_path) {
        this.cache_path = cache_path;
    }
    public String getSave_path() {
        return this.save_path;
    }
    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }
    public String getCookie_data() {
        return this.cookie_data;
    }
    public void setCookie_data(String cookie_data) {
        this.cookie_data = cookie_data;
    }
    public String getUser_agent() {
        return this.user_agent;
    }
    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }
    public String getReferer() {
        return this.referer;
    }
    public void setReferer(String referer) {
        this.referer = referer;
    }
    public String getMime_type() {
        return this.mime_type;
    }
    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }
    public long getTotal_bytes() {
        return this.total_bytes;
    }
    public void setTotal_bytes(long total_bytes) {
        this.total_bytes = total_bytes;
    }
    public long getSpeed_bytes() {
        return this.speed_bytes;
    }
    public void setSpeed_bytes(long speed_bytes) {
        this.speed_bytes = speed_bytes;
    }
    public long getLast_sample_time() {
        return this.last_sample_time;
    }
    public void setLast_sample_time(long last_sample_time) {
        this.last_sample_time = last_sample_time;
    }
    public long getLast_sample_bytes() {
        return this.last_sample_bytes;
    }
    public void setLast_sample_bytes(long last_sample_bytes) {
        this.last_sample_bytes = last_sample_bytes;
    }
    public int getThread_count() {
        return this.thread_count;
    }
    public void setThread_count(int thread_count) {
        this.thread_count = thread_count;
    }
    public long getThread_no1() {
        return this.thread_no1;
    }
    public void setThread_no1(long thread_no1) {
        this.thread_no1 = thread_no1;
    }
    public long getThread_no2() {
        return this.thread_no2;
    }
    public void setThread_no2(long thread_no2) {
        this.thread_no2 = thread_no2;
    }
    public long getThread_no3() {
        return this.thread_no3;
    }
    public void setThread_no3(long thread_no3) {
        this.thread_no3 = thread_no3;
    }
    public boolean getIs_show_notify() {
        return this.is_show_notify;
    }
    public void setIs_show_notify(boolean is_show_notify) {
        this.is_show_notify = is_show_notify;
    }
    public boolean getIs_notification_shown() {
        return this.is_notification_shown;
    }
    public void setIs_notification_shown(boolean is_notification_shown) {
        this.is_notification_shown = is_notification_shown;
    }
    public boolean getIs_hide_from_list() {
        return this.is_hide_from_list;
    }
    public void setIs_hide_from_list(boolean is_hide_from_list) {
        this.is_hide_from_list = is_hide_from_list;
    }
    public int getCurrent_status() {
        return this.current_status;
    }
    public void setCurrent_status(int current_status) {
        this.current_status = current_status;
    }
    public int getAllowed_network() {
        return this.allowed_network;
    }
    public void setAllowed_network(int allowed_network) {
        this.allowed_network = allowed_network;
    }
    public int getRetry_count() {
        return this.retry_count;
    }
    public void setRetry_count(int retry_count) {
        this.retry_count = retry_count;
    }
    public boolean getIs_retry_on() {
        return this.is_retry_on;
    }
    public void setIs_retry_on(boolean is_retry_on) {
        this.is_retry_on = is_retry_on;
    }
    public long getCreation_time() {
        return this.creation_time;
    }
    public void setCreation_time(long creation_time) {
        this.creation_time = creation_time;
    }
    public long getLast_modification_time() {
        return this.last_modification_time;
    }
    public void setLast_modification_time(long last_modification_time) {
        this.last_modification_time = last_modification_time;
    }
    public boolean getIs_got_token() {
        return this.is_got_token;
    }
    public void setIs_got_token(boolean is_got_token) {
        this.is_got_token = is_got_token;
    }
    public boolean getIs_deleted() {
        return this.is_deleted;
    }
    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public boolean getIsActionSelected() {
        return this.isActionSelected;
    }

    public void setIsActionSelected(boolean isActionSelected) {
        this.isActionSelected = isActionSelected;
    }

    public String getPrivacyId() {
        return this.privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getExpand() {
        return this.expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    /**
     * intValue keeps only the low 32 bits. An id of 5 gives 5, but an id of 4294967297 gives 1,
     * and a null id gives -1.
     */
    public int getDownloadId() {
        return id == null ? -1 : id.intValue();
    }
    public boolean isDeleted() {
        return is_deleted;
    }
    /**
     * Returns the same field as getIs_got_token.
     */
    public boolean hasDownloadToken() {
        return is_got_token;
    }
    /**
     * After this call, both hasDownloadToken and getIs_got_token return true until
     * removeDownloadToken is called.
     */
    public void grantDownloadToken() {
        is_got_token = true;
    }
    public void removeDownloadToken() {
        is_got_token = false;
    }
    /**
     * Caps the sum of the three counters at total_bytes. Counters of 400, 300 and 200 with a total
     * of 800 sum to 900, so 800 is returned. With a total of 0, the result is 0 whatever the
     * counters hold.
     */
    public long getCurrentProgress() {
        return Math.min(thread_no1 + thread_no2 + thread_no3, total_bytes);
    }
    /**
     * Copies only thread_no1. With thread_no1 at 1500 and thread_no2 at 200, the total becomes
     * 1500, and getCurrentProgress then returns min(1700, 1500) = 1500.
     */
    public void syncTotalBytes() {
        total_bytes = thread_no1;
    }

    /**
     * Reads the same field as getIsActionSelected.
     */
    public boolean isActionSelected() {
        return isActionSelected;
    }

    /**
     * Writes the same field as setIsActionSelected.
     */
    public void setActionSelected(boolean actionSelected) {
        isActionSelected = actionSelected;
    }

    /**
     * Takes no argument and zeroes all three counters while leaving total_bytes as it is.
     * Afterwards getCurrentProgress returns min(0, total_bytes), which is 0 whenever total_bytes
     * is not negative.
     */
    public void setCurrentProgress() {
        thread_no1 = 0;
        thread_no2 = 0;
        thread_no3 = 0;
    }

}
