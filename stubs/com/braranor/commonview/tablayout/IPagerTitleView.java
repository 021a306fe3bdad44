/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

/** One tab title of a CommonNavigator. Percents run from 0 to 1 during a page scroll. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
