/*
 * Stand-in for the MagicIndicator tab-strip library (not served by any registry), under the package
 * that the app names. Small own implementation of the members the app calls.
 */
package com.braranor.commonview.tablayout;

import android.content.Context;

/** Supplies the titles and the indicator of a CommonNavigator. */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
