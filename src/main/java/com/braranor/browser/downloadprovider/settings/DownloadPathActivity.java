/*
 * Lets the user pick a download folder by browsing directories on external storage. The current
 * folder is held in mDownloadPath. updateDataList turns it into two lists: breadcrumb segments for
 * NavigationAdapter, and sorted subdirectories from FileLister for FilePathAdapter.
 * notifyDataSetChanged pushes both lists into the adapters after every move. Tapping a subfolder
 * descends into it, while tapping a breadcrumb or pressing back climbs, and the OK button stores
 * the folder in DownloadSettings. Each toolbar-back or bottom-bar click posts a BusEvent, 1795
 * when opened as a download source and 1794 otherwise, then closes the screen.
 */
package com.braranor.browser.downloadprovider.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.downloadprovider.R;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadPathActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private NavigationAdapter mNavigationAdapter;
    private FilePathAdapter mFilePathAdapter;
    private RecyclerView mNavigationRecyclerView;
    private RecyclerView mFileRecyclerView;
    private List<String> mNavigationList = new ArrayList<String>();
    private List<File> mFileList = new ArrayList<File>();
    private String mDownloadPath;
    private String mInternalStorageName;
    private String mInternalStoragePath;
    private boolean mIsDownloadSource;
    private ImageView mToolbarBack;
    private TextView mToolbarTitle;
    private TextView mFilePathCancel;
    private TextView mFilePathOk;

    /**
     * Opens the picker only while external storage is mounted; otherwise it shows a toast and
     * starts nothing. defaultPath may be null or empty, and browsing then begins at the external
     * storage root.
     */
    public static void startActivity(Context context, String defaultPath, boolean isDownloadSource) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //检测内置存储卡时发现异常
            ToastHelper.show(context, context.getResources().getString(R.string.inernal_storage_fail));
            return;
        }
        try {
            Intent intent = new Intent(context, DownloadPathActivity.class);
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("downloadPath", defaultPath);
            intent.putExtra("isDownload", isDownloadSource);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    private void initView() {
        // The order matters. initConfig must run before initIntent, because updateDataList
        // compares against mInternalStoragePath. initIntent must fill the lists before the
        // adapters are built over those same list objects.
        initConfig();
        initIntent();
        initToolbar();
        initNavigationView();
        initFileContentView();
        initBottombar();
    }

    private void initBottombar() {
        mFilePathCancel = (TextView) findViewById(R.id.file_path_cancel);
        mFilePathOk = (TextView) findViewById(R.id.file_path_ok);
        mFilePathOk.setOnClickListener(this);
        mFilePathCancel.setOnClickListener(this);
    }

    private void initConfig() {
        mInternalStorageName = getResources().getString(R.string.internal_storage);
        mInternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mDownloadPath = intent.getStringExtra("downloadPath");
            mIsDownloadSource = intent.getBooleanExtra("isDownload", false);
            updateDataList();
        }
    }

    private void initFileContentView() {
        mFileRecyclerView = (RecyclerView) findViewById(R.id.file_contents);
        mFileRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mFilePathAdapter = new FilePathAdapter(mFileList);
        mFileRecyclerView.setAdapter(mFilePathAdapter);
        mFilePathAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                File file = (File) adapter.getItem(position);
                // Rows come from FileLister and are directories, but a folder may have been
                // removed since it was listed, so it is checked again before descending.
                if (file != null && file.exists() && file.isDirectory()) {
                    mDownloadPath = file.getAbsolutePath();
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void initNavigationView() {
        mNavigationRecyclerView = (RecyclerView) findViewById(R.id.file_navigation);
        mNavigationRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mNavigationAdapter = new NavigationAdapter(mNavigationList);
        mNavigationRecyclerView.setAdapter(mNavigationAdapter);
        mNavigationRecyclerView.smoothScrollToPosition(mNavigationList.size() - 1);
        mNavigationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each breadcrumb after the tapped one is one level below it, so the path climbs
                // one parent per extra crumb. Example: with segments [Internal storage, Download,
                // Foo], a tap on position 1 runs the loop once (i = 2), turning .../Download/Foo
                // into .../Download.
                for (int i = mNavigationList.size() - 1; i > position; i--) {
                    File file = new File(mDownloadPath);
                    mDownloadPath = file.getParent();
                }
                notifyDataSetChanged();
            }
        });
    }

    private void notifyDataSetChanged() {
        updateDataList();
        if (mNavigationAdapter != null) {
            // The lists passed here are the same objects the adapters were built over, already
            // rewritten in place by updateDataList.
            mNavigationAdapter.setNewData(mNavigationList);
            mNavigationRecyclerView.smoothScrollToPosition(mNavigationList.size() - 1);
        }
        if (mFilePathAdapter != null) {
            mFilePathAdapter.setNewData(mFileList);
        }
    }

    private void initToolbar() {
        mToolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getResources().getString(R.string.download_path_save));
        mToolbarBack.setOnClickListener(this);
    }

    private void updateDataList() {
        // A missing or empty path falls back to the external storage root, so mDownloadPath is
        // non-null after this runs.
        if (TextUtils.isEmpty(mDownloadPath)) {
            mDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        String toShowPath = mDownloadPath;
        // The storage root is shown under its readable name, so <root>/Download becomes
        // <name>/Download.
        if (toShowPath.startsWith(mInternalStoragePath)) {
            toShowPath = toShowPath.replace(mInternalStoragePath, mInternalStorageName);
        }

        mNavigationList.clear();
        // Splitting on slashes yields one breadcrumb per segment. A path outside the storage root
        // starts with a slash, so its first segment is an empty string.
        mNavigationList.addAll(Arrays.asList(toShowPath.split("/")));

        mFileList.clear();
        mFileList.addAll(FileLister.listDirectories(mDownloadPath));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_download_path;
    }

    @Override
    public void onClick(View view) {
        // Every click handled here ends in finish(). Only OK saves the folder; back and cancel
        // leave the stored setting unchanged.
        if (mToolbarBack == view) {
            postMessage();
        } else if (mFilePathOk == view) {
            DownloadSettings.getInstance().setDownloadPath(mDownloadPath);
            // the screenshot save dialog listens for the picked folder
            sendBroadcast(new Intent("android.intent.action.DOWNLOAD_PATH").putExtra("path", mDownloadPath));
            postMessage();
        } else if (mFilePathCancel == view) {
            postMessage();
        }
        finish();
    }

    private void postMessage() {
        // 1794 is the code DownloadSettingActivity listens for to refresh its path row. 1795 is
        // sent instead when the caller passed isDownloadSource as true.
        AppBus.getInstance().post(new BusEvent(mIsDownloadSource ? 1795 : 1794));
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only at the storage root. Elsewhere it climbs one level if the
        // current folder still exists, and otherwise does nothing.
        if (mDownloadPath.equals(mInternalStoragePath)) {
            postMessage();
            finish();
        } else {
            File file = new File(mDownloadPath);
            if (file.exists() && file.isDirectory()) {
                mDownloadPath = file.getParent();
                notifyDataSetChanged();
            }
        }
    }
}
