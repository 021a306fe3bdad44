/*
 * A rounded panel shows a level as a horizontal progress bar between a "decrease" icon and an
 * "increase" icon. Construction inflates the child layout into the panel, applies the background
 * and density-scaled padding, looks up the three children and starts hidden. show(type, max,
 * progress) picks the icon pair for volume or brightness, fills the bar and makes the panel
 * visible. hide() removes it from layout again.
 */
package com.braranor.browser.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.braranor.browser.video.AppResources;
import com.braranor.commontools.utils.DensityUtils;

public class JsVideoSystemOverlay extends LinearLayout {
    private ImageView subIcon;
    private ImageView addIcon;

    private ProgressBar seekBar;

    public enum SystemType {
        VOLUME, BRIGHTNESS
    }

    public JsVideoSystemOverlay(Context context) {
        super(context);
        init(context);
    }

    public JsVideoSystemOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JsVideoSystemOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts 8 dp to pixels for the current screen density, so the padding keeps the same
        // physical size on low- and high-density screens.
        int wrapSpace = DensityUtils.dip2px(context, 8f);

        setBackgroundResource(AppResources.DrawableRes.shape_voice_light_bg);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setPadding(wrapSpace, wrapSpace, wrapSpace, wrapSpace);

        // Inflates the children directly into this panel, which is passed as the root. It must run
        // before the findViewById calls below, or they would return null.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.video_overlay_system, this);

        seekBar = (ProgressBar) findViewById(AppResources.IdRes.system_ui_seek_bar);
        subIcon = (ImageView) findViewById(AppResources.IdRes.iv_system_sub);
        addIcon = (ImageView) findViewById(AppResources.IdRes.iv_system_add);
        // Starts GONE, so the panel takes no layout space until the first show call.
        hide();
    }

    public void show(SystemType type, int max, int progress) {
        // If type is neither value, the icons keep whatever images they last had, and only the bar
        // is updated.
        if (type == SystemType.BRIGHTNESS) {
            addIcon.setImageResource(AppResources.ImageRes.system_ui_brightness_add);
            subIcon.setImageResource(AppResources.ImageRes.system_ui_brightness_sub);
        } else if (type == SystemType.VOLUME) {
            addIcon.setImageResource(AppResources.ImageRes.system_ui_volume_add);
            // At zero volume the decrease icon becomes the no-volume image. For example, progress
            // 0 of max 15 shows the muted image, while progress 1 shows the normal decrease icon.
            subIcon.setImageResource(progress == 0 ? AppResources.ImageRes.system_ui_scroll_no_volume :
                    AppResources.ImageRes.system_ui_volume_sub);
        }
        // Max is set before progress because ProgressBar clamps progress to the current max.
        // Setting 12 while an old max of 10 was still in place would store 10.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
