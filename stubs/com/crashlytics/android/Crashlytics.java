// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics, not served by Maven
// Central): a Fabric kit that reports nothing; uncaught exceptions go on to the app's own handler.
package com.crashlytics.android;

import io.fabric.sdk.android.h;

public class Crashlytics extends h<Void> {
    @Override
    public String a() {
        return "0";
    }

    @Override
    public String b() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    protected Void e() {
        return null;
    }
}
