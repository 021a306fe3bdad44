/*
 * Shows a short system toast; both methods end in one Toast.makeText call made with the
 * application context rather than the caller's.
 */
package com.braranor.commonview.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * desc   : Short system toasts.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
