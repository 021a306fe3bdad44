/*
 * Hosts the download list screen: a toolbar over a DownloadFragment, both given the title from the
 * launching intent. The fragment reports edit-mode and focus changes back through callbacks, which
 * switch the toolbar edit icon or hide it. The back key goes to the fragment first, and the
 * activity finishes only if the fragment does not consume it. While alive the activity listens on
 * the app bus and asks the fragment to reload its data on event code 1796.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.braranor.browser.downloadprovider.fragment.DownloadFragment;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;

/**
 *          任务下载管理UI入口
 */
public class SortActivity extends BaseStatusBarActivity implements View.OnClickListener, DownloadFragment.DownloadListener2 {

    private TextView mToolbarTitle;
    private ImageView mToolbarEdit;
    private ImageView mToolbarBack;

    private DownloadFragment mDownloadFragment;
    private String mTitle;

    public static void startActivity(Context context, String title) {
        try {
            Intent intent = new Intent(context, SortActivity.class);
            intent.putExtra("title", title);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; a missing activity is silently ignored.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent must run before the toolbar and fragment setup, because both read mTitle.
        initConfig();
        initIntent();
        initToolbarView();
        initFragment();
    }

    private void initConfig() {
        AppBus.getInstance().register(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            mTitle = "";
        } else {
            mTitle = intent.getStringExtra("title");
        }
    }

    private void initToolbarView() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarEdit = (ImageView) findViewById(R.id.toolbar_edit);
        mToolbarBack = (ImageView) findViewById(R.id.toolbar_back);

        mToolbarTitle.setText(mTitle);

        mToolbarEdit.setVisibility(View.VISIBLE);

        mToolbarEdit.setOnClickListener(this);
        mToolbarBack.setOnClickListener(this);

        // Sets the tag to 0 up front, because onClick unboxes the tag as an int and a null tag
        // would throw.
        setToolbarEditStatus(0);
    }

    private void initFragment() {
        mDownloadFragment = DownloadFragment.newInstance(mTitle);
        mDownloadFragment.setOnDownloadListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.download_fragment, mDownloadFragment).commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_sort_ui;
    }

    @Override
    public void onClick(View v) {
        if (v == mToolbarEdit) {
            if (mDownloadFragment != null) {
                // Tag 1 means edit mode is on, so the button acts like back and lets the fragment
                // leave edit mode; otherwise it asks the fragment to delete.
                int status = (int) mToolbarEdit.getTag();
                if (status == 1) {
                    onBackPressed();
                } else {
                    mDownloadFragment.onToolbarDelete();
                }
            }
        } else if (v == mToolbarBack) {
            onBackPressed();
        }
    }

    private void setToolbarEditStatus(int status) {
        mToolbarEdit.setTag(status);
        mToolbarEdit.setImageResource(status == 1 ? R.drawable.icon_edit_enable : R.drawable.icon_edit_normal);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back, for example to exit edit mode.
        if (mDownloadFragment != null && mDownloadFragment.onBackPress()) {
            return;
        } else {
            super.finish();
        }
    }

    @Override
    public void onEditModelChanged(int status) {
        setToolbarEditStatus(status);
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
        // The edit button is hidden while the fragment reports focus, and shown again when it
        // loses it.
        mToolbarEdit.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    @Subscribe
    public void updateData(BusEvent busEvent) {
        if (busEvent.getCode() == 1796) {
            mDownloadFragment.updateDownloadData();
        }
    }
}
