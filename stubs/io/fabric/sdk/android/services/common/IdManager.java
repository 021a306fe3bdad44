// Stand-in for Fabric's IdManager (Fabric SDK, not served by Maven Central); the decompiled kit base
// h.java only keeps a reference to it.
package io.fabric.sdk.android.services.common;

public class IdManager {
}
