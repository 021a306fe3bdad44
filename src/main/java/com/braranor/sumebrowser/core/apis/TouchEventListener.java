package com.braranor.sumebrowser.core.apis;

/**
 * Held by AWebView for its owner; no callback is declared on it.
 */
public interface TouchEventListener {
}
