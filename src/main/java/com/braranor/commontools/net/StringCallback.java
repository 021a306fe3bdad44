/*
 * Receives a response body or downloaded file path, or an error code and message.
 */
package com.braranor.commontools.net;

public interface StringCallback{
    void onSuccess(String result);
    void onFailure(int errCode, String errMsg);
}
