/*
 * Shows a login prompt for HTTP authentication on a page. It writes the result back into the given
 * PageState: the entered username and password on confirm, or a reset on cancel. Any error while
 * building or showing the dialog is logged and not rethrown.
 */
package com.braranor.sumebrowser.core.impl.c;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.braranor.commontools.logger.UmeLogger;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.PageState;

public class HttpAuthDialog {

    public static void show(Activity activity, final PageState pageState) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dlg_httpauth, null);
            final EditText usernameField = (EditText) dialogView.findViewById(R.id.et_username);
            final EditText passwordField = (EditText) dialogView.findViewById(R.id.et_password);

            StringBuilder builder = new StringBuilder(activity.getString(R.string.http_auth_title));
            builder.append(" ").append(pageState.getUrl()).append(" ").append(pageState.getTitle());

            MaterialDialog.Builder builderDialog = new MaterialDialog.Builder(activity)
                    .title(builder.toString())
                    .customView(dialogView, false)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .autoDismiss(true)
                    .cancelable(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                // Fields are read at click time, not when the dialog is built, so
                                // empty fields pass empty strings.
                                pageState.put(usernameField.getText().toString(), passwordField.getText().toString());
                                dialog.dismiss();
                            } else if (which == DialogAction.NEGATIVE) {
                                pageState.reset();
                                dialog.dismiss();
                            }
                        }
                    });
            builderDialog.show();
        } catch (Exception e) {
            UmeLogger.e("handleHttpAuth error=%s", e.toString());
        }
    }

}
