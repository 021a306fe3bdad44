/*
 * A short-lived, portrait-only launcher screen that lays out its view and then hands the intent it
 * was started with to BrowserActivity before finishing itself. The intent is retargeted rather
 * than rebuilt, so its action, data and extras carry over unchanged.
 */
package com.braranor.browser.mini;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.braranor.commontools.R;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.StatusBarUtils;
import com.braranor.commonview.base.BaseActivity;

public class MainActivity extends BaseActivity {

    RelativeLayout mRelativeLayout;

    public static void startActivity(Context c) {
        try {
            Intent i = new Intent(c, MainActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. An
            // ActivityNotFoundException is swallowed, so the call fails silently.
            if (!(c instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(i);
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent), true);
        initView();
        // Runs after initView. The activity finishes inside this same call, so it never stays on
        // screen past onCreate.
        lunchBrowser();
    }

    private void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(com.mini.web.browser.R.id.q_);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        // The top margin is a third of the screen height, for example 640 px on a screen 1920 px
        // tall.
        params.setMargins(0, DensityUtils.screenHeight(this)/3, 0, 0);
        mRelativeLayout.setLayoutParams(params);
    }

    @Override
    public int getLayoutResId() {
        return com.mini.web.browser.R.layout.a_;
    }

    private void lunchBrowser() {
        Intent intent = getIntent();
        // The null branch builds a bare intent with no action or data. Otherwise setClass keeps
        // everything the launcher received.
        if (intent == null) {
            intent = new Intent(MainActivity.this, BrowserActivity.class);
        } else {
            intent.setClass(this, BrowserActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
