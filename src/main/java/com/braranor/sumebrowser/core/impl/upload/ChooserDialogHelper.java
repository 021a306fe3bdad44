/*
 * Shows a two-button geolocation dialog and passes the user's choice straight to the web view's
 * GeolocationPermissions callback.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.webkit.GeolocationPermissions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;

/**
 * Asks the user whether a site may use the location.
 */
public class ChooserDialogHelper {

    /**
     * The answer goes to the callback for this request only; closing the dialog denies.
     */
    public static void showGeolocationPrompt(Activity activity, final String origin,
                                             final GeolocationPermissions.Callback callback) {
        // cancelable(false) blocks back-press and outside-touch dismissal, so the dialog closes
        // through its buttons and the onAny handler answers the request.
        new MaterialDialog.Builder(activity)
                .title(R.string.sumebrowser_geolocation_title)
                .content(activity.getString(R.string.sumebrowser_geolocation_content, origin))
                .positiveText(R.string.sumebrowser_geolocation_allow)
                .negativeText(R.string.sumebrowser_geolocation_deny)
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button allows; any other action denies. retain is
                        // false, so the web view does not keep the decision beyond this request.
                        callback.invoke(origin, which == DialogAction.POSITIVE, false);
                    }
                })
                .show();
    }
}
