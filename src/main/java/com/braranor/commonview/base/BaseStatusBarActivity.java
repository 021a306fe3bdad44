/*
 * Follows the same lifecycle as BaseActivity, but builds on BaseSwipeBackActivity and also tints
 * the status bar. onCreate sets the layout, keeps the application context, then passes
 * getStatusBarColor() to StatusBarUtils. Analytics start and end calls pair up in onStart and
 * onStop. hideSoftInput closes the keyboard for the focused view.
 */
package com.braranor.commonview.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;

import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.utils.StatusBarUtils;
import com.braranor.commontools.R;
import com.braranor.commonview.swipe.BaseSwipeBackActivity;

/**
 * desc   : 侧滑关闭Activity基类
 */
public abstract class BaseStatusBarActivity extends BaseSwipeBackActivity {

    protected Context mContext;

    /**
     * 返回当前Activity的布局资源文件id，以便onCreate初始化setContentView
     */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutResId());
        mContext = getApplicationContext();
        // Must run after mContext is assigned, because the default getStatusBarColor resolves its
        // color through mContext. Run earlier, it would receive a null context.
        StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
    }

    @Override
    protected void onStart() {
        super.onStart();
        UmeAnalytics.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UmeAnalytics.onEnd(this);
    }

    /**
     * Subclasses can override this to choose another tint. The default reads the
     * statusbar_toolbar_color resource.
     */
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.statusbar_toolbar_color);
    }

    public void hideSoftInput() {

        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 2); // HIDE_NOT_ALWAYS
        }

    }
}
