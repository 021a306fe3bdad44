/*
 * Receives a web view's new left and top scroll offsets with the previous ones.
 */
package com.braranor.sumebrowser.core.apis;

public interface ScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
