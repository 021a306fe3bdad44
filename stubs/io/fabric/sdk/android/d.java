// Stand-in sibling of the decompiled Fabric kit base h.java (Fabric SDK, not served by Maven
// Central): the context a kit runs in (the app context; the kit id and path are not used here).
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class d extends ContextWrapper {
    d(Context base, String componentName, String componentPath) {
        super(base);
    }
}
