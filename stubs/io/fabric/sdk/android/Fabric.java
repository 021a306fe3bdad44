// Stand-in for Fabric's entry point (io.fabric.sdk.android:fabric, not served by Maven Central):
// with() only keeps the application context and the kits it is given; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;
    private final Context context;
    private final h[] kits;

    private Fabric(Context context, h[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, h... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(context.getApplicationContext(), kits);
                }
            }
        }
        return singleton;
    }
}
