// Stand-in for Fabric's task dependency type (Fabric SDK, not served by Maven Central), listed by
// the decompiled kit base h.java.
package io.fabric.sdk.android.services.concurrency;

public interface i {
}
