// Stand-in sibling of the decompiled Fabric kit base h.java (Fabric SDK, not served by Maven
// Central): the executor owner h hands its kit task to.
package io.fabric.sdk.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ExecutorService e() {
        return executor;
    }
}
