/*
 * Static helpers shared by the preference classes. They choose a row layout from XML attributes,
 * and add or remove a preference as an activity-destroy listener on its PreferenceManager. The
 * listener helpers call the manager's register and unregister methods by reflection and swallow
 * any failure.
 */
package com.braranor.dialog.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.commons.R;

import java.lang.reflect.Method;

class PreferenceHelper {

    static void applyCustomLayout(Context context, Preference preference, AttributeSet attrs) {
        boolean hasLayout = false;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Casts to XmlResourceParser to read each attribute's namespace, so attrs must
                // come from XML inflation; only a layout attribute in the android namespace
                // counts.
                if (((XmlResourceParser) attrs).getAttributeNamespace(i).equals("http://schemas.android.com/apk/res/android")
                        && attrs.getAttributeName(i).equals("layout")) {
                    hasLayout = true;
                    break;
                }
            }
        }

        boolean useStockLayout = false;
        if (attrs != null) {
            // Reads the useStockLayout styleable flag, default false; the TypedArray is recycled
            // in finally even if reading fails.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Preference, 0, 0);
            try {
                useStockLayout = typedArray.getBoolean(R.styleable.Preference_useStockLayout, false);
            } finally {
                typedArray.recycle();
            }
        }

        // The custom row layout is applied only when the XML sets neither its own layout nor
        // useStockLayout.
        if (!hasLayout && !useStockLayout)
            preference.setLayoutResource(R.layout.md_preference_custom);
    }

    static void registerDestroyListener(Preference preference, PreferenceManager.OnActivityDestroyListener listener) {
        try {
            PreferenceManager mgr = preference.getPreferenceManager();
            // getDeclaredMethod searches only the manager's runtime class, and setAccessible lets
            // a non-public method be called. If lookup or invocation fails, the exception is
            // ignored and no listener is registered.
            Method m = mgr.getClass().getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            m.setAccessible(true);
            m.invoke(mgr, listener);
        } catch (Exception ignored) {
        }
    }

    static void unregisterDestroyListener(Preference preference, PreferenceManager.OnActivityDestroyListener listener) {
        try {
            PreferenceManager mgr = preference.getPreferenceManager();
            // Uses the same reflective lookup as registration; a failure leaves any registration
            // in place.
            Method m = mgr.getClass().getDeclaredMethod("unregisterOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            m.setAccessible(true);
            m.invoke(mgr, listener);
        } catch (Exception ignored) {
        }
    }
}
