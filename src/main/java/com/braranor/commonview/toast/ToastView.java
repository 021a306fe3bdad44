package com.braranor.commonview.toast;

import android.view.View;

/**
 * desc   : 自定义Toast类，统一生成Toast样式
 *          吐司不会进入队列，再次显示时会移除尚未执行的任务。
 */
public interface ToastView {
    /**
     * Only LENGTH_LONG changes the display time; any other value gives the short time.
     */
    int LENGTH_SHORT = 0;
    int LENGTH_LONG = 1;

    /** Toast的两种样式，分别对应两个布局
     */
    int TYPE_STYLE_DEFAULT = 0; //mainly contains text.
    /**
     * Any value other than 2 uses the default layout.
     */
    int TYPE_STYLE_CLICKABLE = 2; //contains an additional clickable text

    /** 显示toast
     */
    void show();

    /** 取消
     */
    void cancel();

    /** 设置action信息
     * @param title action文本
     * @param listener action 点击监听
     * @return 当前ToastView
     */
    ToastView setAction(String title, View.OnClickListener listener);
}
