/*
 * Lists offline-saved pages for the current privacy space and lets the user open or delete them.
 * initView first reads the provider and the privacy-space id. It then binds the RecyclerView to
 * the shared mOfflineList and posts loadData to the main thread after 100 ms. loadData refills
 * that list from the provider and toggles the empty text. A tap opens the page's local file
 * through BrowserUtils and logs an analytics event, a long press offers deleting one page, and the
 * toolbar delete clears every record after confirmation. Both delete paths remove local files
 * before provider records and end with loadData.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.OfflinePage;
import com.braranor.browser.dataprovider.offline.IOfflineProvider;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.adapter.OfflineAdapter;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.SdCardUtils;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe     离线下载管理界面
 */

public class OfflineFragment extends BaseFragment {
    /**
     * Set in initConfig; list reads and bulk deletion are scoped by mPrivacyId, single deletion by
     * the page itself.
     */
    private IOfflineProvider mOfflineProvider;
    private OfflineAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;

    /**
     * The adapter is built on this same list object, so loadData refills it in place rather than
     * replacing it.
     */
    private List<OfflinePage> mOfflineList = new ArrayList<>();// 离线数据集合
    /**
     * Placeholder until initConfig overwrites it with the current privacy-space id.
     */
    private String mPrivacyId = "0";

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup collection) {
        mRootView = inflater.inflate(R.layout.layout_offline_fragment,collection,false);
        return mRootView;
    }

    @Override
    public void initView() {
        // Must run first: loadData, the click handlers and deleteAll all use mOfflineProvider and
        // mPrivacyId.
        initConfig();
        mEmptyText = mRootView.findViewById(R.id.offline_empty_view);
        initRecyclerView();
        // The first load is posted to the main thread after a 100 ms delay, by which time
        // mEmptyText and mAdapter already exist.
        HandlerUtils.postOnMainThreadDelay(new LoadDataTask(),100);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        mRecyclerView = mRootView.findViewById(R.id.offline_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OfflineAdapter(mOfflineList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                OfflinePage page = (OfflinePage) adapter.getItem(position);
                if (page != null) {
                    // The stored path becomes a file URI, and the custom scheme prefix is put in
                    // front of it before it is passed to BrowserUtils.openUrl.
                    String url = Uri.fromFile(new File(page.getFilePath())).toString();
                    BrowserUtils.openUrl(mContext,"ume://"+url,false);

                    Bundle bundle = new Bundle();
                    bundle.putString("title",page.getFileName());
                    bundle.putString("url",page.getUrl());
                    UmeAnalytics.logEvent(mContext,"offline_click",bundle);
                }
            }
        });

        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The PopupMenu only inflates the menu resource; PopupMenuHelper displays it, and
                // the cast requires mContext to be an Activity.
                android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(mContext, view);
                popupMenu.inflate(R.menu.offline_menu);
                Menu menu = popupMenu.getMenu();
                PopupMenuHelper helper = new PopupMenuHelper((Activity) mContext);
                helper.setOnPopItemClickListener(new PopupMenuHelper.OnPopItemClickListener() {
                    @Override
                    public void onPopItemClick(int itemId) {
                        if (itemId == R.id.offline_delete && mAdapter != null) {
                            // The position is captured when the long press happens and is read
                            // again from the adapter when the menu item is chosen.
                            deleteItem((OfflinePage) mAdapter.getItem(position));
                        }
                    }
                });
                helper.show(menu, view);
                // Returning true consumes the long click.
                return true;
            }
        });
    }

    /**
     * 删除单个文件
     * @param page
     */
    private void deleteItem(OfflinePage page) {
        // The file on disk is removed along with the provider record, as in deleteAll.
        if (page != null && page.getFilePath() != null) {
            File file = new File(page.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
        // This reloads from the provider rather than removing the row, so the list and empty view
        // match the stored data.
        mOfflineProvider.deleteItem(page);
        loadData();
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        DataProvider dataProvider = DataProvider.getInstance();
        mOfflineProvider = dataProvider.getOfflineProvider();
        // The id is read once here; a space switched later is not picked up until the view is
        // initialised again.
        mPrivacyId = dataProvider.getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private class LoadDataTask implements Runnable {

        @Override
        public void run() {
            loadData();
        }
    }

    /**
     * 加载离线数据列表
     */
    private void loadData() {
        // The list is cleared first; if the provider returns null or an empty list, it stays empty
        // and the empty text becomes visible.
        mOfflineList.clear();
        List<OfflinePage> pages = mOfflineProvider.getAllData(mPrivacyId);
        if (pages != null && !pages.isEmpty()) {
            mOfflineList.addAll(pages);
        }

        if (mOfflineList.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }

        if (mAdapter != null) {
            mAdapter.setNewData(mOfflineList);
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * 删除所有离线下载的文件
     */
    @Override
    public void onToolbarDelete() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.delete)
                .content(R.string.delete_all_files)
                .negativeText(R.string.cancel)
                .positiveText(R.string.delete)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button deletes; any other button just closes the
                        // dialog.
                        if (which == DialogAction.POSITIVE) { // Delete All
                            deleteAll();
                        } else {
                            if(dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * 删除后移除数据重新加载数据
     */
    private void deleteAll() {
        try {
            // Files on disk are deleted only when external storage is available, but the provider
            // records below are cleared either way.
            if (SdCardUtils.isExternalStorageAvailable()) {
                // Iterates the pages currently shown, which are the ones last loaded for
                // mPrivacyId.
                int size = mOfflineList.size();
                for (int index = 0; index < size; index++) {
                    OfflinePage offlinePage = mOfflineList.get(index);
                    if (offlinePage != null) {
                        File file = new File(offlinePage.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            // Clears every record of this privacy space, then reloads so the list comes back
            // empty.
            mOfflineProvider.deleteAll(mPrivacyId);
            loadData();
        } catch (Exception e) {

        }

    }

    public static OfflineFragment newInstance() {
        return new OfflineFragment();
    }
}
