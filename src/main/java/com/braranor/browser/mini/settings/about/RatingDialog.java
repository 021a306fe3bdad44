/*
 * Runs a star-rating dialog and reports its outcome through RatingListener. Moving the bar below
 * the maximum star count reveals a feedback box, and a full rating hides it. On submit, a rating
 * below the maximum passes the rating and feedback text to onRatingSubmitted, a full rating calls
 * onRateInStore, and the dialog then closes. The views are inflated once in the constructor, and a
 * new MaterialDialog is built around them on each showDialog call.
 */
package com.braranor.browser.mini.settings.about;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class RatingDialog implements View.OnClickListener{
    private MaterialDialog dialog;
    private View dialogView;
    private TextView submitButton;
    private RatingBar ratingBar;
    private EditText feedbackInput;
    private ImageView closeButton;
    /**
     * Holds the last value reported by the bar. It starts at zero, so submitting without touching
     * the bar counts as below the maximum and goes to onRatingSubmitted.
     */
    private float rating = 0.0f;
    private Activity activity;
    private RatingListener listener;
    public interface RatingListener {
        void onRateInStore();
        void onRatingSubmitted(float rating, String feedback);
    }
    public RatingDialog(Activity act) {
        activity = act;
        initViews();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.cx, null);
        ratingBar = (RatingBar) dialogView.findViewById(R.id.pu);
        feedbackInput = (EditText) dialogView.findViewById(R.id.fn);
        closeButton = (ImageView)dialogView.findViewById(R.id.pv);
        submitButton = (TextView)dialogView.findViewById(R.id.pw);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                RatingDialog.this.rating = rating;
                // With a five-star bar, a rating of 4.5 shows the feedback box and 5.0 hides it.
                feedbackInput.setVisibility(rating < RatingDialog.this.ratingBar.getNumStars() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void showDialog() {
        dialog = new MaterialDialog.Builder(activity).customView(dialogView, false).build();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.ke);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
        } else if (v == submitButton){
            // Without a listener, a submit tap does nothing and the dialog stays open.
            if (listener != null) {
                float maxStarts = ratingBar.getNumStars();
                if (rating < maxStarts) {
                    String feedback = feedbackInput.getText().toString();
                    listener.onRatingSubmitted(rating, feedback);
                } else {
                    listener.onRateInStore();
                }
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

        }
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }
}
