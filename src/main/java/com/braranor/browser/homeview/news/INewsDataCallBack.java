package com.braranor.browser.homeview.news;

import android.support.annotation.Keep;

/**
 * Generic result callback, where onSuccess carries a value of type T and onFailure an int code and
 * a message.
 */
@Keep
public interface INewsDataCallBack<T> {
    void onSuccess(T t);
    void onFailure(int ret, String msg);
}
