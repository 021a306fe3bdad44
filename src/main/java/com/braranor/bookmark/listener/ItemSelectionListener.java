/*
 * Callback reporting a position together with its new selected flag.
 */
package com.braranor.bookmark.listener;

public interface ItemSelectionListener {

    void onItemSelected(int position, boolean isSelected);

}
