// Stand-in for Fabric's kit dependency annotation (Fabric SDK, not served by Maven Central): the
// kits a kit depends on, read by the decompiled kit base h.java to order kits.
package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b {
    Class[] a();
}
