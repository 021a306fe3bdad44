/*
 * Shows a non-cancelable dialog with close, later and feedback buttons, built again from the
 * layout on every show() call. Close only dismisses. Later posts feedbackText and the package name
 * as app feedback, then dismisses. Feedback dismisses and opens FeedbackDialog. A successful post
 * opens a MessageDialog showing the same text, and a failed post is ignored. VideoTipController
 * creates this dialog with the current page URL as the text, when no videos were found.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.mini.ui.feedback.FeedbackDialog;
import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.net.StringCallback;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

public class AppFeedbackDialog {
    private Activity activity;
    private MaterialDialog dialog;
    private String feedbackText;

    private LinearLayout contentView;
    private ImageView closeButton;
    private TextView laterButton, feedbackButton;

    public AppFeedbackDialog(Activity activity, String feedbackText) {
        this.activity = activity;
        this.feedbackText = feedbackText;
    }

    /**
     * 显示APP反馈对话框
     */
    public void show() {
        // A finishing activity can no longer host a dialog, so show() does nothing in that case. A
        // later call builds a new view and a new dialog, and dismiss() only reaches the latest
        // one.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.az, null);
        closeButton = (ImageView) contentView.findViewById(R.id.d9);
        laterButton = (TextView) contentView.findViewById(R.id.q4);
        feedbackButton = (TextView) contentView.findViewById(R.id.ig);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is picked by comparing the clicked view with the three stored button
                // references. All three buttons share this one listener.
                if (view == closeButton) {
                    dismiss();
                } else if (view == laterButton) {
                    // The post starts before the dialog closes. Its result arrives later through
                    // the callback, after this dialog is gone.
                    postFeedback();
                    dismiss();
                } else if (view == feedbackButton) {
                    dismiss();
                    FeedbackDialog feedbackDialog = new FeedbackDialog(activity);
                    feedbackDialog.show();
                }
            }
        };

        closeButton.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);

        // 创建Dialog
        dialog = new MaterialDialog.Builder(activity).customView(contentView, false).cancelable(false).build();
        dialog.show();
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // Safe to call before show(), because the dialog is still null then. Also safe after it
        // has closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 提交反馈，即使提交失败也不提示用户错误
     */
    private void postFeedback() {
        // Capacity 3 matches the three fields put below.
        Map<String, String> params = new HashMap<>(3);
        params.put("package_name", activity.getPackageName());
        params.put("content", feedbackText);
        params.put("stars", "3");// 统一传输为3分
        // The system property "feedback.server.url" points the post at another server (e.g. a
        // loopback one).
        String server = System.getProperty("feedback.server.url", "https://api.appserver.example/");
        HttpRequest.getInstance().postForString(server + "v1/app_feedback/post", null, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // MessageDialog.show() checks for a finishing activity itself, so a late response
                // after the screen closes shows nothing.
                MessageDialog messageDialog = new MessageDialog(activity, feedbackText);
                messageDialog.show();
            }

            @Override
            public void onFailure(int code, String error) {
                // 不提示错误
            }
        });
    }
}
