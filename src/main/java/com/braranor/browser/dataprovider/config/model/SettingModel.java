/*
 * A Gson model for the settings config response, which carries two feature flags.
 */
package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

@Keep
public class SettingModel extends BaseModel {
    private boolean video_sniffing;
    /**
     * Gson builds the object through its no-arg constructor, so if the response omits this key it
     * stays true while video_sniffing stays false.
     */
    private boolean taboola_notification = true;

    public boolean isVideo_sniffing() {
        return video_sniffing;
    }

    public void setVideo_sniffing(boolean video_sniffing) {
        this.video_sniffing = video_sniffing;
    }

    public boolean isTaboola_notification() {
        return taboola_notification;
    }

    public void setTaboola_notification(boolean taboola_notification) {
        this.taboola_notification = taboola_notification;
    }
}
