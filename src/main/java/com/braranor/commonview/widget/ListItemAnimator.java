package com.braranor.commonview.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * desc   : Item animator of the tab grid: the default add/remove/move animations, without the
 *          cross-fade on a changed item, so a refreshed snapshot does not flicker.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    public ListItemAnimator() {
        // Changed items are rebound in place without a cross-fade; adds, removes and moves still
        // animate.
        setSupportsChangeAnimations(false);
    }
}
