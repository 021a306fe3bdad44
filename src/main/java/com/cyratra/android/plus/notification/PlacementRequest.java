/*
 * Bundles a list of placements with a content id and with shown and dismissed flags, which are
 * independent and set by callers after creation.
 */
package com.cyratra.android.plus.notification;

import com.cyratra.android.api.TBPlacement;

import java.util.ArrayList;

/**
 * PlacementRequest holds one or more placements, plus a contentId and
 * flags telling whether the content was shown or dismissed.
 */
public class PlacementRequest {

    /**
     * The reference is final, but the list is the caller's own object and can still change.
     */
    private final ArrayList<TBPlacement> placements;
    /**
     * Null until setContentId is called; both flags start false and may both be true.
     */
    private String contentId;
    private boolean shown;
    private boolean dismissed;

    public PlacementRequest(ArrayList<TBPlacement> placements) {
        this.placements = placements;
    }

    public ArrayList<TBPlacement> getPlacements() {
        return placements;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
