/*
 * Creates an AspectImageDialog and shows it centered and full width, with 30dp padding on the left
 * and right. Both show and dismiss check that the activity is still alive first.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Activity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.braranor.commontools.utils.DensityUtils;

/**
 * 图片Dialog管理器
 */
public class ImageDialogController {
    private Activity activity;
    private AspectImageDialog dialog;

    public ImageDialogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示图片提示对话框
     */
    public void show() {
        // A finishing or destroyed activity cannot show a window, so nothing happens then. Each
        // call replaces the stored dialog with a new one.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        dialog = new AspectImageDialog(activity);

        // 调整窗口尺寸
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The 30dp left and right padding add up to the 60dp that AspectImageDialog takes off
            // the screen width when sizing the image.
            window.getDecorView().setPadding(DensityUtils.dip2px(activity, 30), 0, DensityUtils.dip2px(activity, 30), 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        dialog.show();
    }

    /**
     * 关闭图片对话框
     */
    public void dismiss() {
        // Only the most recently shown dialog is dismissed. The call is skipped once the activity
        // is finishing or destroyed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
