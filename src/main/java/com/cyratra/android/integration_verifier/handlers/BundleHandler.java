/*
 * Base for handlers that act on a result Bundle; ResultDispatcher routes each result to the
 * handler whose id matches.
 */
package com.cyratra.android.integration_verifier.handlers;

import android.os.Bundle;

public abstract class BundleHandler {
    private int id;

    public BundleHandler(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract void handle(Bundle bundle);
}
