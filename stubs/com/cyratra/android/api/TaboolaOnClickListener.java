package com.cyratra.android.api;

/**
 * Stand-in for the content SDK's click listener (ad/recommendation service, not served).
 * Return true to let the SDK open the item itself, false when the app has handled the click.
 */
public interface TaboolaOnClickListener {
    boolean onItemClick(String publisher, String placementName, String url, boolean isAd);
}
