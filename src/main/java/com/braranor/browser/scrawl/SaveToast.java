/*
 * Builds an overlay view with an underlined save link, shows it, and hides it again five seconds
 * later or as soon as the link is tapped. Tapping asks the opener to open the saved image and logs
 * an analytics event. The inflated view has no effect until a caller adds it to a layout, as the
 * opener does in its constructor.
 */
package com.braranor.browser.scrawl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.resources.base.R;

public class SaveToast implements OnClickListener {

    private View toastView = null;
    private Context context;
    /**
     * Created on the constructing thread, so the delayed hide runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private ScreenshotOpener listener;
    private TextView saveButton;

    public SaveToast(Activity context,ScreenshotOpener listener) {
        this.listener = listener;
        setUp(context);
    }

    private void setUp(Context ctx) {
        context = ctx;
        LayoutInflater loadView = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = loadView.inflate(R.layout.scrawl_save_toast, null);
        saveButton = (TextView) toastView.findViewById(R.id.save_btn);

        saveButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        saveButton.setTextColor(0xff408ffa);

        saveButton.setOnClickListener(this);

        toastView.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return toastView;
    }

    public void show() {
        toastView.setVisibility(View.VISIBLE);
        // Hides the view again 5000 ms after this call, unless a tap on the link hides it first.
        handler.postDelayed(hideRunnable, 5 * 1000);
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            toastView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            listener.openImage();
            toastView.setVisibility(View.GONE);
            UmeAnalytics.logEvent(context,"screen_shot_check_click");
        }
    }

}
