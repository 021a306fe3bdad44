/*
 * Full-screen error overlay with three panels: load failed for status 1 or 2, mobile data for 3
 * and no network for 4. showError makes it visible and swaps panel and background only when the
 * status changes; reset hides it and sets the status back to 0. Each action button reports the
 * current status to the listener and then resets, and the back icon reports onBack. getCurStatus
 * lets the controller read which screen is up.
 */
package com.braranor.browser.video.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.browser.video.listener.VideoErrorListener;
import com.braranor.browser.video.R;

public class JsVideoErrorView extends FrameLayout {

    private View rootView;
    private LinearLayout loadFailedLayout;
    private TextView retryLoadFailedButton;
    private LinearLayout nonWifiLayout;
    private TextView playButton;
    private LinearLayout noNetworkLayout;
    private TextView retryNoNetworkButton;
    private ImageView errorBackButton;
    private VideoErrorListener controlListener;
    private int errorStatus;

    public JsVideoErrorView(Context context) {
        super(context);
        init();
    }

    public JsVideoErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsVideoErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Being clickable, the overlay consumes taps instead of letting them reach the controls
        // underneath.
        setClickable(true);
        setFocusable(true);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.video_controller_error, this);
        loadFailedLayout = (LinearLayout) findViewById(R.id.layout_load_failed);
        retryLoadFailedButton = (TextView) findViewById(R.id.tv_retry_load_failed);
        // The status is passed before reset because reset sets it to 0. Without a listener the
        // click does nothing and the overlay stays up.
        retryLoadFailedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onErrorAction(errorStatus);
                    reset();
                }
            }
        });
        nonWifiLayout = (LinearLayout) findViewById(R.id.layout_non_wifi);
        playButton = (TextView) findViewById(R.id.tv_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onErrorAction(errorStatus);
                    reset();
                }
            }
        });
        noNetworkLayout = (LinearLayout) findViewById(R.id.layout_no_network);
        retryNoNetworkButton = (TextView) findViewById(R.id.tv_retry_no_network);
        retryNoNetworkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onErrorAction(errorStatus);
                    reset();
                }
            }
        });
        errorBackButton = (ImageView) findViewById(R.id.iv_error_back);
        errorBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onBack();
                }
            }
        });

        // Starts hidden with status 0, so the first showError always builds its panel.
        reset();
    }

    // Status: 1 and 2 load failed, 3 mobile data (non-Wi-Fi), 4 no network.
    public void showError(int status) {
        setVisibility(VISIBLE);
        // Showing the same status again only makes the view visible and keeps the panels in place.
        // An unknown status is stored but changes no panel.
        if (errorStatus != status) {
            errorStatus = status;
            switch (status) {
                case 1:
                case 2:
                    rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_bg_load_failed));
                    loadFailedLayout.setVisibility(VISIBLE);
                    // Only the load-failed screen offers its own back button; the other two hide
                    // it.
                    errorBackButton.setVisibility(VISIBLE);
                    nonWifiLayout.setVisibility(GONE);
                    noNetworkLayout.setVisibility(GONE);
                    break;
                case 3:
                    rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_bg_non_wifi));
                    nonWifiLayout.setVisibility(VISIBLE);
                    loadFailedLayout.setVisibility(GONE);
                    errorBackButton.setVisibility(GONE);
                    noNetworkLayout.setVisibility(GONE);
                    break;
                case 4:
                    rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_bg_non_wifi));
                    noNetworkLayout.setVisibility(VISIBLE);
                    nonWifiLayout.setVisibility(GONE);
                    errorBackButton.setVisibility(GONE);
                    loadFailedLayout.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Status 0 means no error; checkPlayback relies on that through getCurStatus.
     */
    public void reset() {
        setVisibility(GONE);
        errorStatus = 0;
    }

    public void setOnVideoControlListener(VideoErrorListener listener) {
        this.controlListener = listener;
    }

    public int getCurStatus() {
        return errorStatus;
    }
}
