/*
 * Event-name and parameter-value constants sit alongside static helpers that send events to
 * Firebase Analytics. Both working logEvent overloads replace a null bundle with an empty one,
 * then add shared fields before logging: country, language, device model, and the mid and cid
 * values from Identity. The four-argument form also appends "_privacy" to the name unless
 * forceEnable is true. init, onStart and onEnd have empty bodies, so calling them has no effect.
 */
package com.braranor.commontools.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.braranor.commontools.identity.Identity;
import com.braranor.commontools.utils.PhoneInfo;

import java.util.Locale;

public class UmeAnalytics {

    /***************************** browser start *********************************/
    public static final String BOTTOMBAR_MENU = "bottombar_menu";
    /**
     * The string is "bottombar_multi_tab", not the plural the constant name suggests.
     */
    public static final String BOTTOMBAR_MULTI_TABS = "bottombar_multi_tab";
    public static final String BOTTOMBAR_NEWS = "bottombar_news";
    public static final String BOTTOMBAR_HOME = "bottombar_home";
    public static final String BOTTOMBAR_REFRESH = "bottombar_refresh";
    /**
     * The constant is spelled FARWARD, but the logged string is "bottombar_forward". Search the
     * analytics data by the string.
     */
    public static final String BOTTOMBAR_FARWARD = "bottombar_forward";
    public static final String BOTTOMBAR_BACK = "bottombar_back";

    public static final String PRIVACY_POLICY_ACCEPT = "privacy_policy_accept";
    public static final String PRIVACY_POLICY_DENY = "privacy_policy_deny";

    public static final String OFFLINE_CLICK = "offline_click";

    public static final String HOME_SEARCH_BOX_CLICK = "home_search_box_click";
    public static final String HOME_QRCODE_CLICK = "home_qrcode_click";
    public static final String HOME_QRCODE_ENTER = "home_qrcode_enter";
    public static final String HOME_TOPSITE_CLICK = "home_topsite_click";
    public static final String HOME_ADBLOCK_CLICK = "home_adblock_click";
    public static final String HOME_PULL_DOWN = "home_pull_down";
    public static final String HOME_PULL_UP = "home_pull_up";
    public static final String SEARCH_CLICK = "search_click";
    public static final String SEARCH_MOST_VISITED_CLICK = "search_most_visited_click";

    public static final String FEED_NEWS_SEARCH_CLICK = "feed_news_search_click";

    public static final String NEW_PRIVACY_SPACE = "new_privacy_space";

    public static final String MULTI_WINDOW_ADD_CLICK = "multi_window_add_click";
    public static final String MULTI_WINDOW_PRIVACY_CLICK = "multi_window_privacy_click";
    public static final String MULTI_WINDOW_INCOGNITO_CLICK = "multi_window_incognito_click";
    public static final String MULTI_WINDOW_BACK_CLICK = "multi_window_back_click";
    public static final String MULTI_WINDOW_ITEM_CLICK = "multi_window_item_click";
    public static final String MULTI_WINDOW_ITEM_DELETE = "multi_window_item_delete";
    public static final String MULTI_WINDOW_DELETE_CLICK = "multi_window_delete_click";

    /**
     * The logged strings "history_click" and "bookmark_click" drop the "_item" part of the
     * constant names.
     */
    public static final String HISTORY_ITEM_CLICK = "history_click";
    public static final String BOOKMARK_ITEM_CLICK = "bookmark_click";

    /***************************** browser end ***********************************/


    /***************************** menu start ***********************************/
    public static final String MENU_ADD_BOOKMARK = "menu_add_bookmark";
    public static final String MENU_REFRESH = "menu_refresh";
    public static final String MENU_COMPUTER = "menu_computer";
    /**
     * Constant name and value share the same spelling, "privasity", so the logged name is exactly
     * "menu_privasity".
     */
    public static final String MENU_PRIVASITY = "menu_privasity";
    /**
     * The constant reads FINA, while the logged string is "menu_find_page".
     */
    public static final String MENU_FINA_PAGE = "menu_find_page";
    public static final String MENU_NIGHT_MODE = "menu_night_mode";
    public static final String MENU_PICTURE_MODE = "menu_picture_mode";
    public static final String MENU_DOWNLOAD = "menu_download";
    public static final String MENU_HISTORY = "menu_history";
    public static final String MENU_INCOGNITO = "menu_incognito";
    public static final String MENU_SAVE_PAGE = "menu_save_page";
    public static final String MENU_TRANSLATE = "menu_translate";
    public static final String MENU_CLOSE = "menu_close";
    public static final String MENU_BACK = "menu_back";
    public static final String MENU_SETTINGS = "menu_settings";
    public static final String MENU_ADBLOCK = "menu_adblock";
    public static final String MENU_BOOKMARK = "menu_bookmark";
    public static final String MENU_EXIT = "menu_exit";

    public static final String SETTING_USER_AGREEMENT_DISAGREE = "setting_user_agreement_disagree";

    public static final String MENU_SHARE = "menu_share";

    public static final String MENU_SCREEN_SHOT = "menu_screen_shot";
    public static final String MENU_CLEAR_DATA = "menu_clear_data";
    public static final String MENU_TOOLS = "menu_tools";
    /***************************** menu end ***********************************/

    /***************************** sniffer start ***********************************/
    public static final String MENU_VIDEO = "menu_video";
    /**
     * Despite the SNIFFER prefix, the logged name is "video_download".
     */
    public static final String SNIFFER_VIDEO = "video_download";

    /***************************** sniffer end *********************************/


    /***************************** screen shot start ***********************************/
    public static final String SCREEN_SHOT_SHARE_CLICK = "screen_shot_share_click";
    public static final String SCREEN_SHOT_SAVE_CLICK = "screen_shot_save_click";
    public static final String SCREEN_SHOT_CUT_CLICK = "screen_shot_cut_click";
    public static final String SCREEN_SHOT_FULL_SCREEN_CLICK = "screen_shot_full_screen_click";
    public static final String SCREEN_SHOT_CHECK_CLICK = "screen_shot_check_click";
    public static final String SCREEN_SHOT_FULL_PAGE_CLICK = "screen_shot_full_page_click";
    /***************************** screen shot end ***********************************/


    /***************************** tick start ***********************************/
    public static final String CELL_TICK_DISPLAY_EVENT = "cell_tick_display";

    /**
     * The string puts "tab" before "request", in the opposite order to the constant name.
     */
    public static final String CELL_TICK_REQUEST_TAB_EVENT = "cell_tick_tab_request";

    public static final String TABOOLA_DISPLAY_EVENT = "taboola_display";

    public static final String CELL_TICK_CLICK = "cell_tick_click";

    public static final String TABOOLA_CLICK = "taboola_click";

    /***************************** tick end *********************************/

    /***************************** qr code start ***********************************/
    public static final String QRCODE_LIGHT_CLICK = "qrcode_light_click";
    public static final String QRCODE_PHOTO_CLICK = "qrcode_photo_click";
    /***************************** qr code end *********************************/

    /***************************** video player start ***********************************/
    public static final String VIDEO_PAGE_BACK = "video_page_back";
    public static final String VIDEO_PAGE_SCROLL_PROGRESS = "video_page_scroll_progress";
    public static final String VIDEO_PAGE_SCROLL_VOLUME = "video_page_scroll_volume";
    public static final String VIDEO_PAGE_SPEED = "video_page_speed";
    /**
     * The string orders the words as "lock_screen", unlike the constant name.
     */
    public static final String VIDEO_PAGE_SCREEN_LOCK = "video_page_lock_screen";
    public static final String VIDEO_PAGE_SCROLL_LIGHT = "video_page_scroll_light";
    public static final String VIDEO_PAGE_VOLUME = "video_page_volume";
    public static final String VIDEO_PAGE_SCROLL_SEEKBAR = "video_page_scroll_seekbar";
    public static final String VIDEO_PAGE_DOWNLOAD = "video_page_download";
    public static final String VIDEO_PAGE_QUICK_FORWARD = "video_page_quick_forward";
    public static final String VIDEO_PAGE_QUICK_BACK = "video_page_quick_back";
    public static final String VIDEO_PAGE_FULLSCREEN = "video_page_fullscreen";
    public static final String VIDEO_PAGE_NON_FULL_SCREEN = "video_page_non_fullscreen";
    public static final String VIDEO_PLAYER_SHOW = "video_player_show";

    /**
     * Unlike the constants above, these three values are short words without an event-style
     * prefix.
     */
    public static final String SEARCH_SOURCE_HISTORY = "history";
    public static final String SEARCH_SOURCE_CORRELATIVE = "correlative";
    /**
     * The constant is spelled INITATIVE, while its value is "initiative".
     */
    public static final String SEARCH_SOURCE_INITATIVE = "initiative";
    /***************************** video player end *********************************/


    public static void init(Context context) {
    }

    /**
     * Empty body: calling it records nothing.
     */
    public static void onStart(Context context) {
    }

    /**
     * Empty body, like onStart.
     */
    public static void onEnd(Context context) {
    }

    public static void logEvent(Context context, String name) {
        // Delegates with a fresh bundle, so events without parameters still carry the shared
        // fields.
        logEvent(context, name, new Bundle());
    }


    public static void logEvent(Context context, String name, Bundle params) {
        // A null bundle is accepted and replaced, so callers may pass null.
        if (params == null) {
            params = new Bundle();
        }

        // Writes into the caller's own Bundle. Any value the caller put under country, language,
        // device, mid or cid is overwritten, because putString replaces an existing key.
        addPublicParam(context, params);

        // No suffix is added here, so the name is logged exactly as given.
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    /**
     * Logs an event with the common parameters added.
     * @param context
     * @param name
     * @param params
     * @param forceEnable true：事件名保持不变.
     * false：事件名追加 "_privacy" 后缀.
     */
    public static void logEvent(Context context, String name, Bundle params, boolean forceEnable) {
        // Same null handling as the three-argument overload.
        if (params == null) {
            params = new Bundle();
        }

        addPublicParam(context, params);
        // Firebase limits event names to 40 characters, and this suffix adds 8.
        // "setting_user_agreement_disagree" (31 characters) becomes 39, so longer names may be
        // rejected in the suffixed form.
        String filterTag = forceEnable ? "" : "_privacy";
        FirebaseAnalytics.getInstance(context).logEvent(name + filterTag, params);
    }

    /**
     * The bundle must not be null. Both callers guarantee this before the call.
     */
    private static void addPublicParam(Context context, Bundle params) {
        Identity identity = Identity.getInstance(context);
        String cid = identity.getCid();
        String mid = identity.getMid();

        String country = PhoneInfo.getInstance(context).getCountry(context);
        // Locale.toString gives a form such as "en_US": language and country joined by an
        // underscore.
        String language = Locale.getDefault().toString();
        // Build.MODEL is the device model string reported by the manufacturer.
        String device = Build.MODEL;

        params.putString("country", country);
        params.putString("language", language);
        params.putString("device", device);

        // Both identity values are read afresh from the Identity singleton on every event.
        params.putString("mid", mid);
        params.putString("cid", cid);
    }


}
