/*
 * Shows a single message in a non-cancelable dialog that only its close or OK button can close.
 * Both buttons simply dismiss it. AppFeedbackDialog uses it after feedback has been posted.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDialog {
    private Activity activity;
    private MaterialDialog dialog;
    private String message;

    private LinearLayout contentView;
    private ImageView closeButton;
    private TextView messageView, okButton;

    public MessageDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Does nothing while the activity is finishing. Each call inflates a fresh view and builds
        // a new dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.b0, null);
        closeButton = (ImageView) contentView.findViewById(R.id.d9);
        messageView = (TextView) contentView.findViewById(R.id.q5);
        okButton = (TextView) contentView.findViewById(R.id.hm);
        messageView.setText(message);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and OK do the same thing. Both are checked so that any other view sharing
                // this listener is ignored.
                if (view == closeButton) {
                    dismiss();
                } else if (view == okButton) {
                    dismiss();
                }
            }
        };

        closeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // 创建Dialog
        dialog = new MaterialDialog.Builder(activity).customView(contentView, false).cancelable(false).build();
        dialog.show();
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // Safe before show() or after the dialog has closed. The dialog is null or not showing in
        // those cases.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
