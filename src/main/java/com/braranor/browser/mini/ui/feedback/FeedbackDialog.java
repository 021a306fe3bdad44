/*
 * Shows a one-field text dialog. When the user confirms non-blank text, the text is posted to the
 * feedback endpoint through RestProxy, along with the package name and a fixed rating. show()
 * builds the dialog, and its input callback trims the text and passes it to send(). A thank-you
 * toast appears only when the response is successful and the activity is not finishing by then.
 */
package com.braranor.browser.mini.ui.feedback;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.mini.web.browser.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Free-text feedback form; the text is posted to the app feedback API.
 */
public class FeedbackDialog {
    private final Activity activity;

    public FeedbackDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A dialog cannot be shown on an activity that is already finishing, so nothing is built
        // in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.mini_feedback_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(activity.getString(R.string.mini_feedback_hint), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Trimming turns whitespace-only input into an empty string, which send()
                        // then drops.
                        send(input.toString().trim());
                    }
                })
                .positiveText(R.string.mini_feedback_send)
                .negativeText(com.braranor.commontools.R.string.cancel)
                .show();
    }

    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The capacity of 3 matches the three fixed entries put below.
        Map<String, String> params = new HashMap<>(3);
        params.put("package_name", activity.getPackageName());
        params.put("content", text);
        // The dialog collects no rating, so every request carries this same constant stars value.
        params.put("stars", "3");
        RestProxy.getInstance().getRequestApi().postFeedbackServer(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response arrives on a later callback, possibly after the activity started
                // finishing, so the toast is skipped then.
                if (response.isSuccessful() && !activity.isFinishing()) {
                    Toast.makeText(activity, R.string.mini_feedback_thanks, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
