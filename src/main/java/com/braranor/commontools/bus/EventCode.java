/*
 * Defines plain int codes grouped by hex block: 0x1xx for setting changes, 0x2xx for capture and
 * scrolling, 0x3xx for sniffed resources, 0x4xx for bookmarks, history and top sites, and 0x6xx
 * and 0x7xx for assorted app, permission and download actions. No two constants share a value, so
 * code that tells events apart by value can rely on each code being distinct.
 */
package com.braranor.commontools.bus;

/**
 * Event codes posted through {@link AppBus}.
 */
public class EventCode {

    public static final int EVENT_SETTING_AUTO_HIDE_TOOLBAR = 0x100;

    public static final int EVENT_SETTING_SWIPE_BACK_CHANGED = 0x101;

    public static final int EVENT_SETTING_FORCE_ZOOM_CHANGED = 0x102;

    public static final int EVENT_SETTING_SWIPE_REFRESH_CHANGED = 0x103;

    public static final int EVENT_SETTING_INCOGNITO_SWITCH = 0x104;

    public static final int EVENT_SETTING_PRIVACY_SPACE_CHANGE = 0x105;

    public static final int CODE_SNIFFER_RESOURCE = 0x301;

    public static final int CODE_SNIFFER_RESOURCE_VIDEO = 0x302;

    public static final int CODE_BOOKMARK_FOLDER_PATH = 0x0401;

    public static final int CODE_HISTORY_ADD_TO_BOOKMARK = 0x0402;

    public static final int CODE_OPEN_SEARCH_INPUT_VIEW = 0x0403;

    public static final int CODE_TOPSITE_EDIT_DONE = 0x0404;

    public static final int CODE_ADD_UPDATE = 0x0405;

    /**
     * Declared out of numeric order: 0x0408 comes before 0x0407 and 0x0406, so a new 0x04xx code
     * must be checked against the whole block, not just the last line.
     */
    public static final int CODE_BOOKMARK_EDIT_UPDATE = 0x0408;

    public static final int CODE_JUMP_TO_BOOKMARK = 0x0407;

    public static final int CODE_TOPSITE_UPDATE = 0x0406;

    public static final int EVENT_CAPTURE_FULLSCREEN = 0x200;

    public static final int EVENT_CAPTURE_REGION_NATIVE_NEWS_LIST = 0x201;

    public static final int EVENT_CAPTURE_REGION = 0x202;

    public static final int EVENT_CAPTURE_WHOLE_PAGE = 0x203;

    public static final int EVENT_CAPTURE_FINISH = 0x204;

    public static final int EVENT_CAPTURE_FINISH_CHECK = 0x205;

    public static final int EVENT_SCROLL_CELLTICK_VIEW = 0x206;

    /**
     * Download codes run 0x701 to 0x704; the leading zero in 0x0704 does not change its value.
     */
    public static final int CODE_DOWNLOAD_PERMISSION_DATA = 0x701;
    public static final int CODE_DOWNLOAD_UPDATE_PATH = 0x702;
    public static final int CODE_DOWNLOAD_UPDATE_PATH_DIALOG = 0x703;
    public static final int CODE_DOWNLOAD_UPDATE_DATA = 0x0704;

    public static final int PERMISSION_SHARE_CODE = 0x604;

    public static final int EVENT_ADBLOCK_PAGE = 0x603;

    public static final int SETTINGS_SEARCH_ENGINE = 0x605;

    /**
     * 0x601 sits below the 0x603 to 0x605 codes declared above it, and no constant here takes
     * 0x602.
     */
    public static final int APP_EXIT = 0x601;

}
