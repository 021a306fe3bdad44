/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

import android.view.View;

import java.util.List;

/** The mark under the selected title of a CommonNavigator. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The title views, laid out; their left/right are in the indicator's coordinates. */
    void onPositionDataProvide(List<View> titleViews);
}
