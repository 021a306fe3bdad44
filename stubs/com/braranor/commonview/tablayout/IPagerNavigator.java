/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

/** What a MagicIndicator shows: gets the pager's page events. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();
}
