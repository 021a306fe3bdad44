/*
 * Copies resource ids from the module's generated R class into constants grouped by kind: view
 * ids, animations, images, layouts and one background drawable. Overlay code can then refer to
 * them as AppResources.IdRes.name and similar. Each value is read from R when its nested class is
 * initialized.
 */
package com.braranor.browser.video;

/**
 * Resource ids used by the player's overlay views, grouped by kind.
 */
public final class AppResources {

    /**
     * The private constructor prevents instances; the class only groups the constants.
     */
    private AppResources() {
    }

    /**
     * View ids include three back and three forward ids, each set with its container, plus a seek
     * bar and sub/add icons.
     */
    public static final class IdRes {
        public static final int ll_time_back_container = R.id.ll_time_back_container;
        public static final int ll_time_forward_container = R.id.ll_time_forward_container;
        public static final int iv_back_01 = R.id.iv_back_01;
        public static final int iv_back_02 = R.id.iv_back_02;
        public static final int iv_back_03 = R.id.iv_back_03;
        public static final int iv_forward_01 = R.id.iv_forward_01;
        public static final int iv_forward_02 = R.id.iv_forward_02;
        public static final int iv_forward_03 = R.id.iv_forward_03;
        public static final int system_ui_seek_bar = R.id.system_ui_seek_bar;
        public static final int iv_system_sub = R.id.iv_system_sub;
        public static final int iv_system_add = R.id.iv_system_add;
    }

    /**
     * Three animations per direction; their _01 to _03 suffixes line up with the IdRes back and
     * forward view ids.
     */
    public static final class AnimRes {
        public static final int video_quick_time_back_01 = R.anim.video_quick_time_back_01;
        public static final int video_quick_time_back_02 = R.anim.video_quick_time_back_02;
        public static final int video_quick_time_back_03 = R.anim.video_quick_time_back_03;
        public static final int video_quick_time_forward_01 = R.anim.video_quick_time_forward_01;
        public static final int video_quick_time_forward_02 = R.anim.video_quick_time_forward_02;
        public static final int video_quick_time_forward_03 = R.anim.video_quick_time_forward_03;
    }

    /**
     * Brightness and volume add/sub images plus one for the no-volume case, all read from
     * R.drawable.
     */
    public static final class ImageRes {
        public static final int system_ui_brightness_add = R.drawable.system_ui_brightness_add;
        public static final int system_ui_brightness_sub = R.drawable.system_ui_brightness_sub;
        public static final int system_ui_volume_add = R.drawable.system_ui_volume_add;
        public static final int system_ui_volume_sub = R.drawable.system_ui_volume_sub;
        public static final int system_ui_scroll_no_volume = R.drawable.system_ui_scroll_no_volume;
    }

    /**
     * Layouts for the time overlay and the system overlay.
     */
    public static final class LayoutRes {
        public static final int video_overlay_time = R.layout.video_overlay_time;
        public static final int video_overlay_system = R.layout.video_overlay_system;
    }

    /**
     * This group also reads from R.drawable, like ImageRes; the two groups are split only by name
     * here.
     */
    public static final class DrawableRes {
        public static final int shape_voice_light_bg = R.drawable.shape_voice_light_bg;
    }
}
