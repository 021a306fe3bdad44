/*
 * Re-exposes four package-private static methods of TaboolaPlus as public static methods, so code
 * outside this package can call reInit, restore, initTaboolaApi and getApplicationContext. Each
 * method passes its arguments straight through and adds no checks or state of its own.
 */
package com.cyratra.android.plus;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyratra.android.plus.content.LanguagesConfig;
import com.cyratra.android.plus.content.PlacementsConfig;

import java.util.HashMap;

public class TaboolaPlusBridge {

    public static void reInit(@NonNull TaboolaPlus.RetrievedListener retrievedListener, @Nullable TaboolaPlus.FailureListener failureListener){
        TaboolaPlus.reInit(retrievedListener, failureListener);
    }

    public static void restore(@NonNull TaboolaPlus.RetrievedListener retrievedListener, @Nullable TaboolaPlus.FailureListener failureListener){
        TaboolaPlus.restore(retrievedListener, failureListener);
    }

    /**
     * Takes a HashMap, narrower than the Map the target accepts; passing null bundleParams is
     * allowed because the target checks for it.
     */
    public static void initTaboolaApi(Context context, PlacementsConfig placements, LanguagesConfig languages, HashMap<String, String> bundleParams){
        TaboolaPlus.initTaboolaApi(context, placements, languages, bundleParams);
    }

    /**
     * Returns whatever setApplicationContext last stored, which may be null if it was never
     * called.
     */
    public static Context getApplicationContext(){
        return TaboolaPlus.getApplicationContext();
    }
}
