/*
 * Receives a value of type T; saveWebArchive uses it with String.
 */
package com.braranor.sumebrowser.core.apis;

public interface ResultCallback<T> {
    void onReceiveValue(T value);
}
