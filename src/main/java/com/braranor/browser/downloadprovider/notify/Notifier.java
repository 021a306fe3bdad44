/*
 * Lets callers post progress and completion notifications by download id and drop the cached
 * builder for an id.
 */
package com.braranor.browser.downloadprovider.notify;

import android.content.Context;

public interface Notifier {
    void showNotification(Context context, int downloadId);

    void showCompletedNotification(Context context, int downloadId);

    void removeBuilder(int downloadId);
}
