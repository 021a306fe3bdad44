/*
 * Reports the outcome of a content load: the loaded TBContent, or the failure.
 */
package com.cyratra.android.plus.notification;

interface ContentCallback {

    void onContentLoaded(TBContent content);

    void onError(Throwable throwable);

}
