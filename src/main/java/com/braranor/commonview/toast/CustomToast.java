/*
 * Displays a toast-style view by adding it straight to the WindowManager instead of using the
 * system Toast. The constructor inflates one of two layouts by type, sets the text and builds the
 * window parameters. show and cancel post their work to a shared main-thread handler. show adds
 * the view and schedules hideRunnable after 2000 or 3500 ms. Both hiding and cancelling remove the
 * view and null out the window manager, view, params and listener. A clickable toast is only shown
 * once setAction has supplied a listener.
 */
package com.braranor.commonview.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.R;

/**
 * desc   : 通过WindowManager显示的自定义Toast
 */
public class CustomToast implements ToastView {
    /**
     * Null until the first show; a non-null value tells show that an earlier show and hide may
     * still be pending.
     */
    private Runnable showRunnable;
    private Runnable hideRunnable;
    private WindowManager windowManager;
    private View contentView;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private int displayDuration;
    private final int type;

    /**
     * Static and bound to the main looper, so show and cancel can be called from any thread while
     * every window change runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only by the clickable type, where it also decides whether the toast appears at all.
     */
    private View.OnClickListener clickListener = null;

    private CustomToast(Context context, String text, int duration, int type) {
        this.type = type;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int layoutId = R.layout.toast_universal;
        switch (type) {
            case ToastView.TYPE_STYLE_CLICKABLE:
                layoutId = R.layout.toast_clickable;
                break;
            default:
                break;
        }

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = (TextView) contentView.findViewById(R.id.toast_prev);
        // A comma and space are appended to the given text in both layouts.
        textView.setText(text + ", ");

        // Any duration other than LENGTH_LONG, including unknown values, gives 2000 ms.
        displayDuration = (duration == ToastView.LENGTH_LONG) ? 3500 : 2000;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.gravity = Gravity.BOTTOM;
        // Anchored at the bottom of the screen and raised 80dp from the bottom edge.
        layoutParams.y = DensityUtils.dip2px(context, 80);

        // Neither FLAG_NOT_TOUCHABLE nor FLAG_NOT_FOCUSABLE is set, so the window accepts touches,
        // which the clickable action needs.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // If the context is an activity that is finishing, the view is not removed; the
                // references below are cleared in every case.
                if (CustomToast.this.context != null &&
                        CustomToast.this.context instanceof Activity) {
                    if (!((Activity) CustomToast.this.context).isFinishing())
                        windowManager.removeViewImmediate(contentView);
                } else
                    windowManager.removeViewImmediate(contentView);
                // Clearing these drops the toast's hold on the view, params and listener once it
                // is gone.
                layoutParams = null;
                windowManager = null;
                contentView = null;
                clickListener = null;
            }
        };
    }

    /**
     * The constructor is private, so this is the only way to build an instance.
     */
    public static CustomToast create(Context context, String name, int duration, int type) {
        return new CustomToast(context, name, duration, type);
    }


    @Override
    public void show() {
        // A second show drops this toast's own pending show and hide; other toasts' tasks stay.
        if (showRunnable != null) {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
        }

        // Built anew on each call. The hide delay starts when the view is actually added, not when
        // show is called.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                // A clickable toast with no listener returns early, so the view is neither added
                // nor scheduled to hide.
                if (type == TYPE_STYLE_CLICKABLE) {
                    //无click事件，无需显现吐司
                    if (clickListener == null) {
                        return;
                    }
                }
                // Detaches the view from any old parent or window first, since addView on a view
                // that still has a parent throws.
                if (contentView != null && contentView.getParent() instanceof ViewGroup)
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                else if (contentView != null && contentView.getParent() != null)
                    windowManager.removeViewImmediate(contentView);

                windowManager.addView(contentView, layoutParams);
                handler.postDelayed(hideRunnable, displayDuration);
            }
        };

        // Posted even when already on the main thread, so the view appears only after the current
        // message finishes.
        handler.post(showRunnable);
    }

    @Override
    public void cancel() {
        // Removal is posted to the main thread; the pending show and hide are dropped at once so
        // they cannot add or remove the view again. A toast already hidden, or never shown, is left
        // as it is.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView == null || contentView.getParent() == null) {
                        return;
                    }
                    if (context != null && context instanceof Activity) {
                        if (!((Activity) context).isFinishing())
                            windowManager.removeViewImmediate(contentView);
                    } else
                        windowManager.removeViewImmediate(contentView);
                    layoutParams = null;
                    windowManager = null;
                    contentView = null;
                    clickListener = null;
                }
            });
            //取消延迟的隐藏任务
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public ToastView setAction(String title, View.OnClickListener listener) {
        return setActionWithStyle(title, R.drawable.bg_settings_item_selector, listener);
    }

    public ToastView setActionWithStyle(String title, int clickView, View.OnClickListener listener) {
        // For the default type nothing changes and the same instance is returned, so chained calls
        // work for either type.
        if (type == TYPE_STYLE_CLICKABLE) {
            //存有click事件
            this.clickListener = listener;

            // Shows the action row and wires the listener to its text. Because show posts its
            // work, calling this right after show on the main thread still sets the listener
            // before the clickable check runs.
            LinearLayout relativeLayout = (LinearLayout) contentView.findViewById(R.id.item_root);
            relativeLayout.setVisibility(View.VISIBLE);
            TextView view = (TextView) relativeLayout.findViewById(R.id.toast_next);
            view.setText(title);
            view.setOnClickListener(listener);
        }
        return this;
    }
}
