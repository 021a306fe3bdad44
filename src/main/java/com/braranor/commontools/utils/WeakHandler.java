package com.braranor.commontools.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its owner weakly, so pending messages do not keep it alive.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> ref;

    public WeakHandler(T owner) {
        // Always bound to the main looper, whatever thread creates it, so messages are handled on
        // the UI thread.
        super(Looper.getMainLooper());
        ref = new WeakReference<>(owner);
    }

    /**
     * get() returns null once the owner has been collected; check it before every use.
     */
    public WeakReference<T> getRef() {
        return ref;
    }
}
