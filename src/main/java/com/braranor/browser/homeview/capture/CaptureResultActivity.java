/*
 * Shows a scan result text, passed in under the "scan_result" extra, below a titled toolbar. The
 * page closes through onBackClick.
 */
package com.braranor.browser.homeview.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.browser.homeview.R;
import com.braranor.commonview.base.BaseActivity;

/**
 *
 * a page show scan result
 */
public class CaptureResultActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_capture_result;
    }

    public static void startActivity(Context context, String data){
        Intent starter = new Intent(context, CaptureResultActivity.class);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added in that case.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra("scan_result", data);
        context.startActivity(starter);
    }

    private TextView mResultView;
    private TextView mBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolBar();

        mResultView = (TextView) findViewById(R.id.tv_scan_result);
        if(getIntent() != null){
            String result = getIntent().getStringExtra("scan_result");
            // A missing or empty extra shows as blank text.
            mResultView.setText(TextUtils.isEmpty(result) ? "" : result);
        }
    }

    private void initToolBar() {
        mBackView = (TextView)findViewById(R.id.title);
        // The view found by the "title" id shows the result heading.
        mBackView.setText(R.string.qr_code_result);
    }

    /**
     * This takes a View so it can serve as a click handler, and it only finishes the page.
     */
    public void onBackClick(View view){
        finish();
    }

}
