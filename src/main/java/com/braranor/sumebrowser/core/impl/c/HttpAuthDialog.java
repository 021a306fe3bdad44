package com.braranor.sumebrowser.core.impl.c;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.braranor.commontools.logger.UmeLogger;
import com.braranor.dialog.DialogAction;
import com.braranor.dialog.MaterialDialog;
import com.braranor.sumebrowser.core.R2;
import com.braranor.sumebrowser.core.apis.PageState;

public class HttpAuthDialog {

    public static void show(Activity activity, final PageState pageState) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R2.layout.dlg_httpauth, null);
            final EditText usernameField = (EditText) dialogView.findViewById(R2.id.et_username);
            final EditText passwordField = (EditText) dialogView.findViewById(R2.id.et_password);

            StringBuilder builder = new StringBuilder(activity.getString(R2.StringResources.http_auth_title));
            builder.append(" ").append(pageState.getUrl()).append(" ").append(pageState.getTitle());

            MaterialDialog.a builderDialog = new MaterialDialog.a(activity)
                    .a(builder.toString())
                    .a(dialogView, false)
                    .e(R2.StringResources.confirm)
                    .g(R2.StringResources.cancel)
                    .a(true)
                    .c(false)
                    .d(new MaterialDialog.h() {
                        @Override
                        public void a(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                pageState.put(usernameField.getText().toString(), passwordField.getText().toString());
                                dialog.dismiss();
                            } else if (which == DialogAction.NEGATIVE) {
                                pageState.reset();
                                dialog.dismiss();
                            }
                        }
                    });
            builderDialog.c();
        } catch (Exception e) {
            UmeLogger.e("handleHttpAuth error=%s", e.toString());
        }
    }

}
