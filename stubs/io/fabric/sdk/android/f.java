// Stand-in sibling of the decompiled Fabric kit base h.java (Fabric SDK, not served by Maven
// Central): the kit start-up callback type that h keeps.
package io.fabric.sdk.android;

public interface f<T> {
}
