package com.braranor.sumebrowser.core;

/**
 * Engine figures for screens outside the engine.
 */
public class CoreServiceManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CoreServiceManager instance = new CoreServiceManager();

    public static CoreServiceManager getInstance() {
        return instance;
    }

    public CoreServiceManager getCallbackInstance() {
        return this;
    }

    /**
     * Ads blocked so far, as counted in the web settings.
     */
    public long getBlockedAdCount() {
        // Reads the count from the web settings on every call; nothing is cached here.
        return BrowserCore.getInstance().getWebSettings().getAdBlockCount();
    }
}
