package com.braranor.sumebrowser.core.apis;

/**
 * The engine's cookie access (CookieBridge).
 */
public interface JsMessageHandler {
    /**
     * The cookie header for the URL, or null when none is stored.
     */
    String getCookie(String url);

    /**
     * Removes every cookie.
     */
    void clearCookies();
}
