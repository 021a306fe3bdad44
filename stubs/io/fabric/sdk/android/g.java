// Stand-in sibling of the decompiled Fabric kit base h.java (Fabric SDK, not served by Maven
// Central): runs a kit's start-up work (h.e()) on the given executor and hands the result to h.a.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.i;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

class g<Result> {
    private final h<Result> kit;

    g(h<Result> kit) {
        this.kit = kit;
    }

    void a(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (kit.b_()) {
                    kit.a(kit.e());
                }
            }
        });
    }

    Collection<i> c() {
        return Collections.emptyList();
    }
}
