/*
 * Gives activities a shared lifecycle. onCreate sets the layout id a subclass returns and keeps
 * the application context. onStart and onStop report the activity to UmeAnalytics as a matched
 * pair. hideSoftInput closes the keyboard for whichever view currently has focus.
 */
package com.braranor.commonview.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.braranor.commontools.analytics.UmeAnalytics;

/**
 * desc   : Activity基类 不带侧滑关闭功能
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it is null before that. It holds the application context, which
     * outlives the activity.
     */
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

    public void hideSoftInput() {

        // With no focused view there is no window token to pass, so the call is skipped and the
        // keyboard is left as it is.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 2); // HIDE_NOT_ALWAYS
        }

    }
}
