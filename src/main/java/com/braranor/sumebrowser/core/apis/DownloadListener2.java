/*
 * Set on a web view to receive a download's URL, headers and size.
 */
package com.braranor.sumebrowser.core.apis;

public interface DownloadListener2 {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
