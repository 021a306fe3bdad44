/*
 * Places the view a page hands over inside a black container added to the window's decor view,
 * puts the window in fullscreen mode, and undoes both on hide. It keeps at most one such view:
 * customView and its callback are set together in showCustomView and cleared together in
 * hideCustomView, which is how each method knows whether one is showing.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a page's fullscreen view (such as a playing video) over the whole activity.
 */
public class CustomViewHelper {

    private final Activity activity;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ProgressBar progressView;

    public CustomViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while a view is up is refused at once by telling its own callback the
        // view is hidden; the view already shown stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(activity);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(fullscreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FLAG_FULLSCREEN hides the status bar while the view covers the window; hideCustomView
        // clears it again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customView = view;
        customViewCallback = callback;
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        fullscreenContainer.removeAllViews();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        // The fields are cleared before the callback runs, so a showCustomView made from inside
        // that callback is accepted.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * A small transparent picture, shown in place of a video that has no poster.
     */
    public Bitmap getDefaultVideoPoster() {
        // A new bitmap is created on every call.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    public View getVideoLoadingProgressView() {
        // Built on the first request; the same instance is returned after that.
        if (progressView == null) {
            progressView = new ProgressBar(activity);
            progressView.setIndeterminate(true);
        }
        return progressView;
    }
}
