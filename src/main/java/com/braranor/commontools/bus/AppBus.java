/*
 * Holds one shared Otto bus built in a static initializer. Its post calls Bus.post directly when
 * HandlerUtils.ensureOnMainThread returns true, and otherwise hands that call to
 * HandlerUtils.postOnMainThread.
 */
package com.braranor.commontools.bus;

import com.squareup.otto.Bus;
import com.braranor.commontools.utils.HandlerUtils;

public class AppBus extends Bus {

    private static AppBus instance;

    static {
        instance = new AppBus();
    }

    public static AppBus getInstance() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (HandlerUtils.ensureOnMainThread()) {
            super.post(event);
        } else {
            HandlerUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // AppBus.super reaches Bus.post; an unqualified post here would re-enter this
                    // override.
                    AppBus.super.post(event);
                }
            });
        }
    }
}
