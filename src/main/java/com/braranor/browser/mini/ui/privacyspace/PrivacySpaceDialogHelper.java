/*
 * Shows a dialog near the bottom of the screen that asks for a six-character id to open an
 * existing privacy space. It also offers buttons to cancel or to go to NewPrivacySpaceActivity
 * instead. The confirm button and the keyboard's editor action both call tryOpenPrivacySpace. That
 * method validates the length, asks the provider to open the space, and on success hides the
 * keyboard, dismisses the dialog and posts bus event 261. A failed attempt shows a toast and
 * leaves the dialog up for a retry. Exceptions while building the dialog are caught and printed,
 * so a failure means no dialog rather than a crash.
 */
package com.braranor.browser.mini.ui.privacyspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.KeyboardUtils;
import com.afollestad.materialdialogs.MaterialDialog;

public class PrivacySpaceDialogHelper {

    /**
     * Returns without doing anything for a null or finishing activity, so no dialog is attached to
     * a window that is going away.
     */
    public static void show2(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Inflated without a parent because the dialog becomes the host through customView.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.g3, null);
            final EditText passwordEdit = (EditText) contentView.findViewById(R.id.g0);
            final TextView confirmButton = (TextView) contentView.findViewById(R.id.de);
            final TextView cancelButton = (TextView) contentView.findViewById(R.id.cd);
            final TextView newButton = (TextView) contentView.findViewById(R.id.nt);

            // The dialog is built with cancelable(false) and a custom content view; the listeners below
            // close over this instance to dismiss it.
            final MaterialDialog dialog = new MaterialDialog.Builder(activity).cancelable(false).customView(contentView, false).build();
            Window window = dialog.getWindow();
            if (window != null) {
                // With BOTTOM gravity, y offsets the window up from the bottom edge. Here it is
                // 24dp converted to pixels for the device's density.
                WindowManager.LayoutParams param = window.getAttributes();
                param.gravity = Gravity.BOTTOM;
                param.y = DensityUtils.dip2px(activity.getApplicationContext(), 24.0F);
                window.setAttributes(param);
            }
            // One listener serves all three buttons and tells them apart by comparing the clicked
            // view against the captured references.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == confirmButton) {
                        // The application context is passed for the toasts, so they do not depend
                        // on the activity's lifetime.
                        tryOpenPrivacySpace(activity.getApplicationContext(), dialog, passwordEdit);
                    } else if (view == cancelButton) {
                        KeyboardUtils.hideKeyboard(passwordEdit);
                        dialog.dismiss();
                    }  else if (view == newButton) {
                        // The new-space screen is started before the dismiss, and unlike cancel,
                        // this path does not hide the keyboard.
                        openNewPrivacySpace(activity);
                        dialog.dismiss();
                    }
                }
            };
            confirmButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            newButton.setOnClickListener(listener);

            // Any editor action, whatever its actionId, runs the same check as the confirm button
            // and consumes the event.
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    tryOpenPrivacySpace(activity.getApplicationContext(), dialog, passwordEdit);
                    return true;
                }
            });

            dialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context. Any exception from the
     * start is swallowed with no feedback.
     */
    public static void openNewPrivacySpace(Context context) {
        try {
            Intent intent = new Intent(context, NewPrivacySpaceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {

        }
    }

    /**
     * Example: "1234567" has seven characters and shows the invalid-length toast. Six characters
     * that the provider cannot open show the not-exist toast. In both cases the dialog stays open
     * with the text intact.
     */
    private static void tryOpenPrivacySpace(Context context, MaterialDialog dialog, EditText passwordEdit) {
        try {
            String id = passwordEdit.getText().toString();
            if (id.length() == 6) {
                if (DataProvider.getInstance().getPrivacySpaceProvider().openPrivacySpace(id)) {
                    KeyboardUtils.hideKeyboard(passwordEdit);
                    dialog.dismiss();
                    // The same event code 261 is posted by NewPrivacySpaceActivity after it
                    // creates a space.
                    AppBus.getInstance().post(new BusEvent(261));
                } else {
                    Toast.makeText(context, com.braranor.commontools.R.string.privacy_space_hint_id_not_exist, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, com.braranor.commontools.R.string.privacy_space_hint_invalid_length, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

}
