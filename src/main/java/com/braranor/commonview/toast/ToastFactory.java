package com.braranor.commonview.toast;

import android.content.Context;

/**
 * desc   : Toast工厂
 */
public class ToastFactory {
    /**
     * Unused by the factory method below.
     */
    private static int noValue = -1;

    /**
     * 创建toast
     * @param context context
     * @param data data
     * @param duration duration
     * @param type type
     * @return 返回的是ToastView对象
     */
    public static ToastView makeToast(Context context, String data, int duration, int type){
        // Each call creates a new toast, because a CustomToast clears its state after it is
        // hidden.
        return CustomToast.create(context, data, duration, type);
    }
}
