/*
 * Groups fixed integer constants under five nested holder classes, so callers name a value by its
 * group and field, as in ResourceIds.Id.title or ResourceIds.Layout.dialog_web. Every field is a
 * static final int set from a literal, which makes it a compile-time constant: the compiler copies
 * the number into each class that reads it, and reading one does not load this class. Changing a
 * value here therefore reaches already compiled callers only after they are rebuilt. Nothing here
 * computes, checks or links the values at run time.
 */
package com.cyratra.android.plus;

/**
 * Holds no state of its own; every member is a nested static class. The same simple name can
 * appear in more than one group with a different number, so the group prefix is what tells such
 * values apart.
 */
public final class ResourceIds {

    /**
     * Declaration order is not value order here: time (2131231029) is declared before
     * ic_chevron_right (2131230918), so no code should rely on the order of the fields.
     */
    public static final class Drawable {
        /**
         * frame1 through frame5 hold five consecutive values, 2131230907 to 2131230911, but
         * nothing ties them together, so a loop over them should list each name rather than add an
         * offset to frame1.
         */
        public static final int frame1 = 2131230907;
        public static final int frame2 = 2131230908;
        public static final int frame3 = 2131230909;
        public static final int frame4 = 2131230910;
        public static final int frame5 = 2131230911;
        /**
         * The notification_* block from notification_action_background to
         * notify_panel_notification_icon_bg runs through twelve consecutive values, 2131230947 to
         * 2131230958.
         */
        public static final int notification_action_background = 2131230947;
        public static final int notification_bg = 2131230948;
        public static final int notification_bg_low = 2131230949;
        public static final int notification_bg_low_normal = 2131230950;
        public static final int notification_bg_low_pressed = 2131230951;
        public static final int notification_bg_normal = 2131230952;
        public static final int notification_bg_normal_pressed = 2131230953;
        public static final int notification_icon_background = 2131230954;
        public static final int notification_template_icon_bg = 2131230955;
        public static final int notification_template_icon_low_bg = 2131230956;
        public static final int notification_tile_bg = 2131230957;
        public static final int notify_panel_notification_icon_bg = 2131230958;
        public static final int round_corners_transparent = 2131230990;
        /**
         * Drawable.time shares its simple name with Id.time (2131297041) but has a different
         * value, so the two cannot be swapped if only the simple name is in scope.
         */
        public static final int time = 2131231029;
        public static final int ic_chevron_right = 2131230918;
        public static final int ic_chevron_left = 2131230917;
        public static final int placeholder = 2131230982;
        public static final int round_corners_blue = 2131230989;
        public static final int ic_icon_attribution = 2131230919;
        public static final int ic_cancel = 2131230916;
        public static final int gradient = 2131230914;
    }

    /**
     * Largest group. Entries after web_dialog_web_view are declared out of value order;
     * application_name, for example, is 2131296337 although the field just before it is
     * 2131297159.
     */
    public static final class Id {
        public static final int action0 = 2131296289;
        public static final int action_btn = 2131296297;
        public static final int action_container = 2131296298;
        public static final int action_divider = 2131296300;
        public static final int action_image = 2131296301;
        public static final int action_text = 2131296311;
        public static final int actions = 2131296313;
        public static final int application_name_divider = 2131296338;
        public static final int async = 2131296339;
        public static final int blocking = 2131296343;
        public static final int bottom = 2131296357;
        public static final int cancel_action = 2131296371;
        public static final int chronometer = 2131296396;
        public static final int colored_rect = 2131296405;
        public static final int colored_rect_right = 2131296406;
        public static final int content_container = 2131296412;
        public static final int content_contrast = 2131296413;
        public static final int content_description = 2131296414;
        public static final int end = 2131296509;
        public static final int end_padder = 2131296510;
        public static final int forever = 2131296561;
        public static final int icon = 2131296597;
        public static final int icon_group = 2131296601;
        public static final int info = 2131296611;
        public static final int italic = 2131296615;
        public static final int left = 2131296689;
        public static final int line1 = 2131296691;
        public static final int line3 = 2131296692;
        public static final int media_actions = 2131296747;
        public static final int next_container = 2131296796;
        public static final int next_img = 2131296797;
        public static final int none = 2131296799;
        public static final int normal = 2131296800;
        public static final int notification_background = 2131296801;
        public static final int notification_main_column = 2131296803;
        public static final int notification_main_column_container = 2131296804;
        public static final int prev_container = 2131296848;
        public static final int prev_img = 2131296849;
        public static final int progressBar = 2131296852;
        public static final int right = 2131296880;
        public static final int right_icon = 2131296881;
        public static final int right_side = 2131296882;
        public static final int root = 2131296885;
        public static final int start = 2131297015;
        public static final int status_bar_latest_event_content = 2131297017;
        public static final int text = 2131297033;
        public static final int text2 = 2131297034;
        public static final int top = 2131297065;
        /**
         * The three web_dialog_* ids are consecutive values, 2131297157 to 2131297159.
         */
        public static final int web_dialog_dismiss_button = 2131297157;
        public static final int web_dialog_progress_bar = 2131297158;
        public static final int web_dialog_web_view = 2131297159;
        public static final int application_name = 2131296337;
        public static final int title_multi_line = 2131297050;
        public static final int time_txt = 2131297045;
        public static final int description = 2131296447;
        public static final int next_layout = 2131296798;
        public static final int time_divider = 2131297043;
        public static final int hint_right = 2131296568;
        public static final int brand = 2131296361;
        public static final int title_single_line = 2131297051;
        public static final int application_icon = 2131296336;
        public static final int item_root = 2131296632;
        /**
         * Id.sponsored (2131297005) differs from Misc.sponsored (2131689886), so the group must be
         * named wherever both could apply.
         */
        public static final int sponsored = 2131297005;
        public static final int ll_container_attribution = 2131296698;
        public static final int content_img = 2131296418;
        public static final int title_two_lines = 2131297053;
        public static final int title = 2131297046;
        public static final int content_img_right = 2131296419;
        public static final int time_img = 2131297044;
        public static final int prev_layout = 2131296850;
        public static final int hint = 2131296567;
        public static final int items_container = 2131296643;
        public static final int top_notification_container = 2131297067;
        public static final int bottom_notification_container = 2131296358;
        public static final int notification_index = 2131296802;
        public static final int action_tv = 2131296312;
        public static final int content_image = 2131296415;
        public static final int content_image_container = 2131296416;
        public static final int branding = 2131296362;
        public static final int content_image_container_right = 2131296417;
        public static final int action_next_container = 2131296308;
        public static final int content_title = 2131296420;
        public static final int action_iv = 2131296302;
        public static final int action_next_text = 2131296310;
        public static final int action_next_icon = 2131296309;
        /**
         * Id.time is declared last, after time_txt, time_divider and time_img, and a search for
         * the bare name also finds Drawable.time.
         */
        public static final int time = 2131297041;
    }

    /**
     * Declared in rising value order up to tbn_expanded_title_margin_top (2131165466). The last
     * six entries fall back to lower values, such as tbn_collapsed_stream_image_height at
     * 2131165446.
     */
    public static final class Dimen {
        /**
         * The five compat_* values are consecutive, 2131165267 to 2131165271.
         */
        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int notification_action_icon_size = 2131165409;
        public static final int notification_action_text_size = 2131165410;
        public static final int notification_big_circle_margin = 2131165411;
        public static final int notification_content_margin_start = 2131165412;
        public static final int notification_large_icon_height = 2131165413;
        public static final int notification_large_icon_width = 2131165414;
        public static final int notification_main_column_padding_top = 2131165415;
        public static final int notification_media_narrow_margin = 2131165416;
        public static final int notification_right_icon_size = 2131165417;
        public static final int notification_right_side_padding_top = 2131165418;
        public static final int notification_small_icon_background_padding = 2131165419;
        public static final int notification_small_icon_size_as_large = 2131165420;
        public static final int notification_subtext_size = 2131165421;
        public static final int notification_top_pad = 2131165422;
        public static final int notification_top_pad_large_text = 2131165423;
        public static final int single_collapsed_v1_action_next_icon_size = 2131165434;
        public static final int tbn_collapsed_stream_brand_font_size = 2131165440;
        public static final int tbn_collapsed_stream_colored_rect_width = 2131165441;
        public static final int tbn_collapsed_stream_content_margin_bottom = 2131165442;
        public static final int tbn_collapsed_stream_content_margin_left = 2131165443;
        public static final int tbn_collapsed_stream_content_margin_right = 2131165444;
        public static final int tbn_collapsed_stream_content_margin_top = 2131165445;
        public static final int tbn_collapsed_stream_logo_height = 2131165448;
        public static final int tbn_collapsed_stream_logo_width = 2131165449;
        public static final int tbn_collapsed_stream_text_linespacing = 2131165450;
        public static final int tbn_collapsed_stream_text_margin_right = 2131165451;
        public static final int tbn_collapsed_stream_text_margin_top = 2131165452;
        public static final int tbn_collapsed_stream_title_font_size = 2131165453;
        public static final int tbn_expanded_colored_rect_height = 2131165454;
        public static final int tbn_expanded_desc_font_size = 2131165455;
        public static final int tbn_expanded_desc_margin_left = 2131165456;
        public static final int tbn_expanded_desc_margin_right = 2131165457;
        public static final int tbn_expanded_desc_margin_top = 2131165458;
        public static final int tbn_expanded_nav_container_height = 2131165460;
        public static final int tbn_expanded_nav_container_width = 2131165461;
        public static final int tbn_expanded_nav_touch_area_width = 2131165462;
        public static final int tbn_expanded_title_font_size = 2131165463;
        public static final int tbn_expanded_title_margin_left = 2131165464;
        public static final int tbn_expanded_title_margin_right = 2131165465;
        public static final int tbn_expanded_title_margin_top = 2131165466;
        public static final int tbn_collapsed_stream_image_height = 2131165446;
        public static final int tbn_collapsed_stream_image_width = 2131165447;
        public static final int tbn_expanded_img_height = 2131165459;
        public static final int single_collapsed_v1_thumbnail_size = 2131165435;
        public static final int single_collapsed_v2_thumbnail_size = 2131165436;
        public static final int row_height_expanded_multiple_thumbnails = 2131165429;
    }

    /**
     * Mixes unrelated names with no shared prefix. sponsored and sponsored_right hold the adjacent
     * values 2131689886 and 2131689887 but are declared in reverse order.
     */
    public static final class Misc {
        public static final int com_crashlytics_android_build_id = 2131689551;
        public static final int divider_circle = 2131689609;
        public static final int status_bar_notification_info_overflow = 2131689914;
        public static final int sponsored_right = 2131689887;
        public static final int sponsored = 2131689886;
    }

    /**
     * The layout_* and later entries are declared out of value order. broken_notification_layout,
     * at 2131427371, is the smallest value in the group yet sits near the end, and
     * layout_notification_collapserd_v2 must be written exactly as it is spelled here.
     */
    public static final class Layout {
        public static final int dialog_web = 2131427394;
        public static final int notification_action = 2131427517;
        public static final int notification_action_tombstone = 2131427518;
        public static final int notification_media_action = 2131427519;
        public static final int notification_media_cancel_action = 2131427520;
        /**
         * The notification_template_* entries are consecutive, from 2131427521 to 2131427531.
         */
        public static final int notification_template_big_media = 2131427521;
        public static final int notification_template_big_media_custom = 2131427522;
        public static final int notification_template_big_media_narrow = 2131427523;
        public static final int notification_template_big_media_narrow_custom = 2131427524;
        public static final int notification_template_custom_big = 2131427525;
        public static final int notification_template_icon_group = 2131427526;
        public static final int notification_template_lines_media = 2131427527;
        public static final int notification_template_media = 2131427528;
        public static final int notification_template_media_custom = 2131427529;
        public static final int notification_template_part_chronometer = 2131427530;
        public static final int notification_template_part_time = 2131427531;
        public static final int layout_notification_collapserd_v2 = 2131427453;
        public static final int layout_multiple_notification_collapsed = 2131427447;
        public static final int layout_multiple_notification_expanded = 2131427448;
        public static final int layout_notification_collapsed_v1 = 2131427452;
        public static final int layout_notification_expanded = 2131427454;
        public static final int layout_notification_item = 2131427456;
        public static final int broken_notification_layout = 2131427371;
        public static final int layout_notification_hint_collapsed = 2131427455;
        public static final int placeholder_notification_arrow = 2131427534;
        public static final int layout_progress_activity = 2131427461;
    }
}
