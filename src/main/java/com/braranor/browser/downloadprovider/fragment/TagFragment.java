/*
 * Shows completed downloads filtered by a tag and a file type passed in as arguments. It has a
 * normal mode (mModel 0) and an edit mode (mModel 1) for multiple selection. initView reads the
 * download manager and privacy id, then the arguments, then builds the list and empty view, and
 * posts LoadTagDataTask after 200 ms. That task refills mDataList in place, and the adapter shares
 * that list. Selection lives in each EDownloadInfo's action-selected flag, and mSeletedSize caches
 * the count reported to mListener. The host switches modes through the fraTo* methods, and bulk
 * deletion and retagging post a bus event after updating DownloadManager.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.adapter.DownloadAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.ui.DownloadRetagDialog;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @describe   下载tag界面
 */

public class TagFragment extends BaseTagFragment implements View.OnClickListener, DownloadRetagDialog.OnTagRefreshListener, PopupMenuHelper.OnPopItemClickListener{
    private final static String TAG_FILETAG = "file_tag";
    private final static String TAG_FILETYPE = "file_type";

    /**
     * Filter values from the arguments; both become empty strings when no arguments were set.
     */
    private String mFileTag;
    private String mFileType;

    private RecyclerView mRecyclerView;
    private List<EDownloadInfo> mDataList = new ArrayList<>();// 下载数据列表
    /**
     * 0 means normal mode, where taps act on the download; 1 means edit mode, where taps toggle
     * selection.
     */
    private int mModel;
    private DownloadAdapter mAdapter;
    /**
     * Cached count of selected items; fraToSelectedAll relies on it matching the flags in
     * mDataList.
     */
    private int mSeletedSize = 0;
    private TextView mEmptyView;
    private DownloadManager mDownloadManager;
    /**
     * Item whose overflow button was tapped last; onPopItemClick acts on it after the menu closes.
     */
    private EDownloadInfo mCurrentInfo;
    private DownloadRetagDialog mTagDialog;
    private String mPrivacyId;

    public static TagFragment newInstance(String fileType, String tag) {
        TagFragment fragment = new TagFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_FILETAG,tag);
        bundle.putString(TAG_FILETYPE,fileType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup collection) {
        mRootView = inflater.inflate(R.layout.layout_tag_item,collection,false);
        return mRootView;
    }

    @Override
    public void initView() {
        initConfig();
        initArgument();
        initRecyclerView();
        initEmptyView();
        // Runs last so the argument filters, adapter and empty view exist before the first query.
        initData();
    }

    private void initData() {
        HandlerUtils.postOnMainThreadDelay(new Runnable() {
            @Override
            public void run() {
                // run is called directly, so the query runs on the main thread inside the posted
                // callback.
                new LoadTagDataTask().run();
            }
        },200);
    }

    /**
     * 初始化Fragment传入的参数
     */
    private void initArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFileTag = bundle.getString(TAG_FILETAG);
            mFileType = bundle.getString(TAG_FILETYPE);
        } else {
            mFileTag = "";
            mFileType = "";
        }
    }

    private void initConfig() {
        mModel = 0;
        mDownloadManager = DownloadManager.getInstance();
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private void initRecyclerView() {
        mRecyclerView = mRootView.findViewById(R.id.tag_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new DownloadAdapter(mContext, mDataList);
        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EDownloadInfo downloadInfo = (EDownloadInfo)adapter.getItem(position);
                if (null != downloadInfo) {
                    // In edit mode a tap only flips the selection flag, redraws that row and
                    // reports the new count.
                    if (mModel == 1) {
                        downloadInfo.setActionSelected(!downloadInfo.isActionSelected());
                        mAdapter.notifyItemChanged(position);
                        updateSelectedCount();
                    } else {
                        int status = downloadInfo.getCurrent_status();
                        // Only running, paused and successful states react; a running download is
                        // paused, a paused one is restarted, and other statuses are ignored.
                        switch (DownloadManager.getInstance().toDownloadStatus(status)) {
                            case RUNNING: // 下载中
                                mDownloadManager.pauseDownload(mContext, downloadInfo.getDownloadId());
                                break;
                            case PAUSED: // 下载暂停
                                mDownloadManager.restartDownload(mContext, downloadInfo.getDownloadId());
                                break;
                            case SUCCESSFUL: // 下载成功
                                File file = new File(downloadInfo.getSave_path(), downloadInfo.getFile_name());
                                if (file.exists()) {
                                    DownloadUtils.openFile(mContext, file, downloadInfo.getMime_type());
                                } else {
                                    // The record says success but the file is gone, so the user is
                                    // offered removal of the record.
                                    showFailureConfirmDialog(downloadInfo, R.string.notification_download_failure, position);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored for onPopItemClick, because this fragment itself is the popup listener
                // and receives only the item id.
                mCurrentInfo = (EDownloadInfo)adapter.getItem(position);
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.inflate(R.menu.download_edit_menu);
                Menu menu = popupMenu.getMenu();
                PopupMenuHelper popupMenuHelper = new PopupMenuHelper((Activity) mContext);
                popupMenuHelper.setOnPopItemClickListener(TagFragment.this);
                popupMenuHelper.show(menu, view);
            }
        });
    }

    private void updateSelectedCount() {
        int size = 0;
        for (EDownloadInfo info : mDataList) {
            if (info.isActionSelected()) {
                size++;
            }
        }
        mSeletedSize = size;
        if (mListener != null) {
            // The second argument is true when every item is selected; for example, 3 flagged out
            // of 3 items reports (3, true), and 2 out of 3 reports (2, false).
            mListener.selectedCount(mSeletedSize, (mSeletedSize == mDataList.size()));
        }
    }

    private void updateUnselectedStatus() {
        for (EDownloadInfo info : mDataList) {
            if (info.isActionSelected()) {
                info.setActionSelected(false);
            }
        }
        // The count is reset directly because every flag was just cleared; no listener is notified
        // here.
        mSeletedSize = 0;
    }

    @Override
    public void fraToEdit() {
        mModel = 1; // 编辑模式
        if (mListener!= null) {
            mListener.onModelChanged(mModel);
            // Entering edit mode starts with nothing selected, so the host is told zero items and
            // not all selected.
            mListener.selectedCount(0, false);
        }
        if (mAdapter != null) {
            mAdapter.setEditMode(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fraToCancel() {
        mModel = 0;
        // Selections are cleared before the adapter redraws, so no row still shows as checked in
        // normal mode.
        updateUnselectedStatus();
        if (mListener != null) {
            mListener.onModelChanged(mModel);
        }
        if (mAdapter != null) {
            mAdapter.setEditMode(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fraToDelete() {
        editToDelete();
    }

    @Override
    public void fraToSelectedAll() {
        int size = mDataList.size();
        // Acts as a toggle: if everything is already selected, all items are cleared; otherwise
        // all are selected. For example, with 5 items and 2 selected, all 5 become selected and
        // (5, true) is reported. An empty list takes the clearing branch and reports (0, false).
        if (mSeletedSize == size) {
            for (EDownloadInfo info : mDataList) {
                info.setActionSelected(false);
            }
            mSeletedSize = 0;
            notifyDataSetChanged(mSeletedSize, false);
        } else {
            for (EDownloadInfo info : mDataList) {
                if (!info.isActionSelected()) {
                    info.setActionSelected(true);
                }
            }
            mSeletedSize = size;
            notifyDataSetChanged(mSeletedSize, true);
        }
    }

    private void notifyDataSetChanged(int seletedCount, boolean isSelectedAll) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.selectedCount(seletedCount, isSelectedAll);
        }
    }

    private void initEmptyView() {
        mEmptyView = mRootView.findViewById(R.id.tag_item_empty_view);
        updateEmptyView();
    }

    @Override
    public boolean onBackPress() {
        boolean backResult = true;
        if (mModel == 1) {
            // Back in edit mode leaves edit mode and returns true so the caller does not handle it
            // further; in normal mode false is returned.
            fraToCancel();
        } else {
            backResult = false;
        }
        return backResult;
    }

    @Override
    public void updateSearchData(String filterType, int filterFile) {

    }

    @Override
    public void refreshTag(EDownloadInfo info) {
        if (info != null) {
            // Called by the retag dialog after it changes the tag; the record is saved, then the
            // bus event is posted.
            mDownloadManager.saveDownload(info);
            AppBus.getInstance().post(new BusEvent(1796));
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showFailureConfirmDialog(final EDownloadInfo info, int titleRes, int position) {
        new MaterialDialog.Builder(mContext).title(titleRes)
                .content(getResources().getString(R.string.local_file_lost)).positiveText(getString(R.string.delete_record))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // false is passed for the flag that deleteDownloads fills from the
                        // delete-local-files checkbox, and the list is then reloaded from the
                        // manager.
                        mDownloadManager.deleteDownload(mContext, info.getId(), false);
                        new LoadTagDataTask().run();
                    }
                }).negativeText(getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    @Override
    public void onPopItemClick(int itemId) {
        if (itemId == R.id.edit_share) {
            if (mCurrentInfo != null)
                DownloadUtils.shareFile(mContext, mCurrentInfo.getSave_path(), mCurrentInfo.getFile_name());
        } else if (itemId == R.id.edit_delete) {
            if (mCurrentInfo != null) {
                // The single item is marked selected so it goes through the same
                // confirm-and-delete path as a bulk selection.
                mCurrentInfo.setActionSelected(true);
                editToDelete();
            }
        }
        else if (itemId == R.id.edit_retag) {
            if (mCurrentInfo != null) {
                // The dialog is created on first use and reused; its listener and bound item are
                // set again each time.
                if (mTagDialog == null) {
                    mTagDialog = new DownloadRetagDialog(getActivity());
                }
                mTagDialog.setRefreshListener(this);
                mTagDialog.bindDownloadInfo(mCurrentInfo);
                mTagDialog.showDialog();
            }
        }
    }

    private void editToDelete() {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_selected_notice)
                .content(R.string.delete_selected_notice_confirm)
                .positiveText(R.string.confirm_notice)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteDownloads(dialog);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // In normal mode this undoes the selection made by the single-item popup
                        // delete if the dialog is cancelled. In edit mode the user's selection is
                        // kept.
                        if (mModel == 0) {
                            updateUnselectedStatus();
                        }
                    }
                })
                .checkBoxPrompt(getString(R.string.delete_local_files),
                        true, null) // 复选框
                .show();
    }

    /**
     * 删除下载
     */
    private void deleteDownloads(MaterialDialog dialog) {
        boolean deleteLocalFiles;

        deleteLocalFiles = dialog.isPromptCheckBoxChecked();
        // The iterator's remove lets selected items leave mDataList while it is being walked,
        // keeping the list in step with the manager.
        Iterator<EDownloadInfo> iterator = mDataList.iterator();
        while(iterator.hasNext()) {
            EDownloadInfo info = iterator.next();
            if (info.isActionSelected()) {
                mDownloadManager.deleteDownload(mContext, info.getId(), deleteLocalFiles);
                iterator.remove();
            }
        }

        // Leaves edit mode, clears leftover flags and redraws the adapter with the shortened list.
        fraToCancel();
        AppBus.getInstance().post(new BusEvent(1796));
    }

    @Override
    public void updateTagData() {
        new LoadTagDataTask().run();
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LoadTagDataTask implements Runnable {
        @Override
        public void run() {
            mDataList.clear();
            List<EDownloadInfo> dataList;
            // A file type equal to the localized select-all string means no type filter, so only
            // the tag is applied.
            if (mContext.getString(R.string.edit_selected_all).equals(mFileType)) {
                dataList = mDownloadManager.queryCompleted(mPrivacyId, mFileTag);
            } else {
                dataList = mDownloadManager.queryCompletedByFileTypeAndTag(mPrivacyId, mFileType, mFileTag);
            }
            if (dataList != null && !dataList.isEmpty()) {
                mDataList.addAll(dataList);
            }
            // The empty view is updated from the refilled list before the adapter redraws.
            updateEmptyView();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
