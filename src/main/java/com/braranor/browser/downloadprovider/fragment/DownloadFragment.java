/*
 * Shows a list of download records, optionally narrowed to one source category given to
 * newInstance, and lets the user pause, resume, open, share, retag and delete them.
 * updateDownloadData asks the presenter for records on a pool thread, and updateData refills
 * mDownloadList on the main thread and then refreshes the tag chips, sort counts, empty view and
 * adapter from it. mModel is the shared mode flag: 0 is normal mode, where a tap acts on the
 * download, and 1 is edit mode, where a tap toggles the selection flag kept on each EDownloadInfo
 * and the bottom bar shows the count. bomToEdit enters edit mode and editToCancel leaves it, and
 * each keeps the host listener, the bottom bar and the adapter in step. Progress hooks from the
 * base class reload running rows and redraw only those positions.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadStatusChecks;
import com.braranor.browser.downloadprovider.TagActivity;
import com.braranor.browser.downloadprovider.adapter.DownloadAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.ClickThrottle;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.ui.BottombarView;
import com.braranor.browser.downloadprovider.ui.DownloadRetagDialog;
import com.braranor.browser.downloadprovider.ui.FlowLayoutView;
import com.braranor.browser.downloadprovider.ui.ForbidScrollView;
import com.braranor.browser.downloadprovider.ui.SearchListView;
import com.braranor.browser.downloadprovider.ui.SortView;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.HandlerUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Fragment listing downloads, optionally limited to the source category passed in its arguments
 * <p>
 */

public class DownloadFragment extends BaseDownloadFragment
        implements BottombarView.BottomClickListener, FlowLayoutView.FlowListener, SearchListView.SearchFocusListener
        , SortView.OnSortClickListener, DownloadRetagDialog.OnTagRefreshListener, PopupMenuHelper.OnPopItemClickListener {

    /**
     * Argument key set by newInstance; a non-empty value becomes mSortTitle and hides the sort
     * view.
     */
    private static final String SOURCE_KEY = "source";
    /**
     * Read once in initConfig and passed to loadDownloads and to the sort count update.
     */
    private String mPrivacyId;
    /**
     * Source filter passed to loadDownloads and the search bar; it is "" when no source argument
     * was given.
     */
    private String mSortTitle;
    /**
     * Mode flag: 1 is edit mode and 0 is normal mode; the code here sets no other value.
     */
    private int mModel;
    private DownloadAdapter mAdapter;
    /**
     * Backing rows for every loop in this class; updateData clears and refills this same instance
     * and hands it to the adapter.
     */
    private List<EDownloadInfo> mDownloadList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private BottombarView mBottombarView;
    private FlowLayoutView mFlowLayoutView;
    private SearchListView mSearchListView;
    private SortView mSortView;
    private ForbidScrollView mScrollView;
    private TextView mDownloadListTitle;
    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    /**
     * Row last reached through a child view click; the popup items act on it, and the delete
     * dialog clears its selection on dismiss.
     */
    private EDownloadInfo mCurrentInfo;
    private DownloadRetagDialog mTagDialog;
    /**
     * Tag filter for loadDownloads, "" when no tag is chosen; while it is non-empty,
     * updateFlowLayout leaves the chips unchanged.
     */
    private String mTag = "";
    /**
     * Selected row count, recomputed by updateDownloadSelected and reset to 0 by editToCancel.
     */
    private int mSelectedSize = 0;

    /**
     * With this type deleteDownloads removes every row; with TYPE_DELETE_SELECTED it removes only
     * rows whose selection flag is set.
     */
    private static final int TYPE_DELETE_ALL = 0;
    private static final int TYPE_DELETE_SELECTED = 1;
    private DownloadListener2 mDownloadListener;

    /**
     * Host callback: receives the new mode (0 or 1) whenever edit mode is entered or left, and
     * every search focus change.
     */
    public interface DownloadListener2 {
        void onEditModelChanged(int model);

        void onFocusChange(boolean hasFocus);
    }

    public static DownloadFragment newInstance(String source) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE_KEY, source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup container) {
        // Kept in mRootView because each init method below looks up its views in it.
        mRootView = inflater.inflate(R.layout.layout_download_frament, container, false);
        return mRootView;
    }

    public void setModel(boolean isEditModel) {
        mModel = isEditModel ? 1 : 0;
    }

    @Override
    public void initView() {
        // initSortView must run before initSearchView, because it sets the mSortTitle that
        // setSearchParams reads; all views are bound before updateDownloadData starts a load whose
        // results update them.
        initConfig();
        initSortView();
        initFlowView();
        initSearchView();
        initRecyclerView();
        initBottombar();
        initEmptyView();
        initProgressBar();

        updateDownloadData();
    }

    private void initConfig() {
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private void initEmptyView() {
        mEmptyView = (TextView) mRootView.findViewById(R.id.download_empty_view);
    }

    private void initProgressBar() {
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressbar);
    }

    private void initSearchView() {
        mSearchListView = (SearchListView) mRootView.findViewById(R.id.download_search_bar);
        mSearchListView.setSearchParams(mSortTitle, 0);
        mSearchListView.setOnSearchViewListener(this);
    }

    private void initFlowView() {
        mFlowLayoutView = (FlowLayoutView) mRootView.findViewById(R.id.download_tags);
        mFlowLayoutView.setOnFlowLayoutEvent(this);
        // Adding tags is hidden, which is why the onFlowAdd callbacks below are empty.
        mFlowLayoutView.setSource(3);
        mFlowLayoutView.setAddVisible(false);
    }

    private void initSortView() {
        mScrollView = (ForbidScrollView) mRootView.findViewById(R.id.download_scroll_view);
        mSortView = (SortView) mRootView.findViewById(R.id.download_sort);
        mSortView.setOnSortClickListener(this);
        Bundle bundle = getArguments();
        // Example: newInstance("x") gives mSortTitle "x" and a hidden sort view; a null or ""
        // source gives "" and a visible sort view.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(SOURCE_KEY))) {
            mSortTitle = bundle.getString(SOURCE_KEY);
            mSortView.setVisibility(View.GONE);
        } else {
            mSortTitle = "";
            mSortView.setVisibility(View.VISIBLE);
        }
    }

    private void initBottombar() {
        mBottombarView = (BottombarView) mRootView.findViewById(R.id.download_bottombar);
        mBottombarView.setOnBottomClickListener(this);
        mBottombarView.setSource(0);
    }

    private void initRecyclerView() {
        mDownloadListTitle = (TextView) mRootView.findViewById(R.id.my_download);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.download_list);
        mRecyclerView.requestFocus();
        // The list refuses vertical scrolling, so it never scrolls on its own and any scrolling
        // has to come from the layout around it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Starts with no data; updateData supplies the rows through setNewData.
        mAdapter = new DownloadAdapter(mContext, null);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        initRecyclerViewClickEvent();
    }

    private void initRecyclerViewClickEvent() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int postion) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(postion);
                if (info != null) {
                    // In edit mode a tap only toggles the row and recounts; it is not throttled
                    // and never touches the download.
                    if (mModel == 1) {
                        info.setActionSelected(!info.isActionSelected());
                        mAdapter.notifyItemChanged(postion);
                        updateDownloadSelected();
                    } else if (!ClickThrottle.isRapidClick()) {
                        int status = info.getCurrent_status();
                        switch (DownloadManager.getInstance().toDownloadStatus(status)) {
                            case RUNNING:
                                mDownloadPresenter.pauseDownload(mContext, info.getDownloadId());
                                break;
                            case PAUSED:
                                mDownloadPresenter.resumeDownload(mContext, info.getDownloadId());
                                break;
                            case SUCCESSFUL: {
                                // The file is looked up under save path plus file name; if it is
                                // gone, the failure dialog opens with the
                                // notification_download_failure title instead of opening the file.
                                File file = new File(info.getSave_path(), info.getFile_name());
                                if (file.exists()) {
                                    mDownloadPresenter.openFile(mContext, file, info.getMime_type());
                                } else {
                                    showFailureConfirmDialog(info, R.string.notification_download_failure, postion);
                                }
                            }
                            break;
                            case FAILURE:
                                showFailureConfirmDialog(info, R.string.file_download_failed, postion);
                                break;
                            // Statuses other than the four handled ones ignore the tap.
                            default:
                                break;
                        }
                    }
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int postion) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(postion);
                if (info != null) {
                    // Stored before the switch so that the popup items and the delete dialog act
                    // on this row.
                    mCurrentInfo = info;
                    final int status = info.getCurrent_status();
                    switch (DownloadManager.getInstance().toDownloadStatus(status)) {
                        case RUNNING:
                        case PAUSED:
                            // Running and paused rows skip the menu and go straight to the delete
                            // confirmation with only this row's flag newly set.
                            mCurrentInfo.setActionSelected(true);
                            editToDelete();
                            break;

                        case SUCCESSFUL:
                        case FAILURE:
                            showPopMenuView(view);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(position);
                if (info != null) {
                    // The long-pressed row is preselected before entering edit mode, so bomToEdit
                    // counts it. Returning true consumes the event.
                    info.setActionSelected(true);
                }
                // Runs even when the position has no item, so a long press enters edit mode either
                // way.
                bomToEdit();
                return true;
            }
        });
    }

    private void showPopMenuView(View anchor) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(mContext, anchor);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.download_edit_menu);
        Menu menu = popup.getMenu();
        // The cast requires mContext to be an Activity. The PopupMenu is used only to inflate the
        // menu; the helper shows the items and reports clicks to onPopItemClick.
        PopupMenuHelper helper = new PopupMenuHelper((Activity) mContext);
        helper.setOnPopItemClickListener(this);
        helper.show(menu, anchor);
    }

    /**
     * updateDownloadSelected runs before the adapter redraw, so a row preselected by a long press
     * is counted and the bar shows 1 at once.
     */
    private void bomToEdit() {
        mModel = 1;
        switchBotEditView(true);
        if (mDownloadListener != null) {
            mDownloadListener.onEditModelChanged(mModel);
        }
        updateDownloadSelected();
        if (mAdapter != null) {
            mAdapter.setEditMode(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles select-all. mSelectedSize is not recomputed between the two blocks: with 1 of 3
     * selected, the first block selects all and the second is skipped because 1 is not 3; with 3
     * of 3, only the second block runs and clears every flag.
     */
    private void editToSelectedAll() {
        final int total = mDownloadList.size();
        if (mSelectedSize < total) {
            for (EDownloadInfo info : mDownloadList) {
                if (!info.isActionSelected()) {
                    info.setActionSelected(true);
                }
            }
        }

        // An empty list also matches here (0 equals 0), but the loop then has nothing to clear.
        if (mSelectedSize == total) {
            for (EDownloadInfo info : mDownloadList) {
                if (info.isActionSelected()) {
                    info.setActionSelected(false);
                }
            }
        }

        updateDownloadSelected();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void editToDelete() {
        // The checkbox starts checked and is read in deleteDownloads to decide whether local files
        // are removed as well.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).title(R.string.delete_selected_notice)
                .content(R.string.delete_selected_notice_confirm)
                .positiveText(R.string.confirm_notice)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        deleteDownloads(dialog, TYPE_DELETE_SELECTED);
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the flag set on the child-click row, so that a closed dialog does
                        // not leave that row selected.
                        if (mCurrentInfo != null) {
                            mCurrentInfo.setActionSelected(false);
                        }
                    }
                }).checkBoxPrompt(getString(R.string.delete_local_files), true, null);
        builder.show();
    }

    private void editToCancel() {
        switchBotEditView(false);
        mModel = 0;
        if (mDownloadListener != null) {
            mDownloadListener.onEditModelChanged(mModel);
        }

        // The flags are cleared and the count reset before the bar refresh, so the bar receives 0
        // and not-all-selected.
        updateDownloadList();
        mSelectedSize = 0;
        updateBottombarView(mSelectedSize, false);
        if (mAdapter != null) {
            mAdapter.setEditMode(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection flag on every row without redrawing; callers notify the adapter
     * themselves.
     */
    public void updateDownloadList() {
        for (EDownloadInfo info : mDownloadList) {
            if (info.isActionSelected()) {
                info.setActionSelected(false);
            }
        }
    }

    private void updateDownloadSelected() {
        int count = 0;
        for (EDownloadInfo info : mDownloadList) {
            if (info.isActionSelected()) {
                count++;
            }
        }
        mSelectedSize = count;
        // An empty list never counts as all selected: 0 of 0 gives false, while 2 of 2 gives true.
        boolean isAllSelected = mSelectedSize != 0 && mSelectedSize == mDownloadList.size();
        updateBottombarView(mSelectedSize, isAllSelected);
    }

    /**
     * Returns true when every row's status is abnormal according to DownloadStatusChecks, and
     * therefore also for an empty list. Every other row is reloaded and redrawn, and any such row
     * makes the result false.
     */
    @Override
    protected boolean onRefreshProgressIfNeeded() {
        boolean updateAllDone = true;
        final int size = mDownloadList.size();
        EDownloadInfo info = null;
        for (int i = 0; i < size; i++) {
            info = mDownloadList.get(i);
            if (!DownloadStatusChecks.isStatusAbnormal(info.getCurrent_status())) {
                refreshTargetInfo(info, i);
                updateAllDone = false;
            }
        }
        return updateAllDone;
    }

    /**
     * The presenter reload only decides whether to redraw: the row at position is redrawn only
     * when loadDownload returns a record, and that record is not put into mDownloadList.
     */
    private void refreshTargetInfo(EDownloadInfo info, int position) {
        if (info != null) {
            int downloadId = info.getDownloadId();
            EDownloadInfo downloadEntity = mDownloadPresenter.loadDownload(downloadId);
            if (downloadEntity != null) {
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Matches rows by getId. When nothing matches, the loop ends holding the last row, so the
     * check below repeats the comparison: with ids 5 and 7 and downloadId 9, info ends as id 7, 7
     * minus 9 is not 0, and the loaded record is inserted at the top.
     */
    @Override
    protected void onDownloadItemInQueue(int downloadId) {
        EDownloadInfo info = null;
        int size = mDownloadList.size();
        int position = 0;
        for (int i = 0; i < size; i++) {
            position = i;
            info = mDownloadList.get(i);
            if (info.getId() - downloadId == 0) {
                break;
            }
        }
        // A null info means the list was empty; in that case the record is inserted as well and
        // the whole list is redrawn.
        if (info == null || info.getId() - downloadId != 0) {
            EDownloadInfo downloadEntity = mDownloadPresenter.loadDownload(downloadId);
            mDownloadList.add(0, downloadEntity);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            refreshTargetInfo(info, position);
        }

    }

    /**
     * Matches rows by getDownloadId and only redraws a row already in the list; unlike
     * onDownloadItemInQueue it never inserts.
     */
    @Override
    protected void onDownloadItemOutQueue(int downloadId) {
        EDownloadInfo info = null;
        int size = mDownloadList.size();
        int position = 0;
        for (int i = 0; i < size; i++) {
            position = i;
            info = mDownloadList.get(i);
            if (info.getDownloadId() - downloadId == 0) {
                break;
            }
        }

        if (info != null && info.getDownloadId() - downloadId == 0) {
            refreshTargetInfo(info, position);
        }
    }

    /**
     * Same row reload as onRefreshProgressIfNeeded, but it returns nothing and does nothing while
     * the adapter is missing.
     */
    @Override
    protected void onRefreshUI() {
        if (mAdapter != null) {
            final int size = mDownloadList.size();
            EDownloadInfo info = null;
            for (int i = 0; i < size; i++) {
                info = mDownloadList.get(i);
                if (!DownloadStatusChecks.isStatusAbnormal(info.getCurrent_status())) {
                    refreshTargetInfo(info, i);
                }
            }
        }

    }

    @Override
    public boolean onBackPress() {
        // While searching, back is consumed without any action; otherwise it leaves edit mode, or
        // returns false so the host handles it.
        boolean handled = true;
        if (!mSearchListView.isSearching()) {
            if (mModel == 1) {
                editToCancel();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void onToolbarDelete() {
        // Enters edit mode with no new preselection; rows are counted from whatever flags are
        // already set.
        bomToEdit();
    }

    private void deleteDownloads(MaterialDialog dialog, int type) {
        // Read once, so every deleted row follows the same choice about removing its local file.
        boolean deleteLocalFile = dialog.isPromptCheckBoxChecked();
        Iterator<EDownloadInfo> infos = mDownloadList.iterator();
        while (infos.hasNext()) {
            EDownloadInfo info = infos.next();
            if (type == TYPE_DELETE_SELECTED && !info.isActionSelected()) {
                continue;
            }
            deleteDatabase(info, deleteLocalFile);
            // Removal goes through the iterator so that rows can be dropped during the loop
            // without a ConcurrentModificationException.
            infos.remove();
        }
        updateNormalView();
        // editToCancel follows the removal, leaving edit mode and clearing the flags left on the
        // remaining rows.
        editToCancel();
        // Posts a bus event with code 1796 after the deletion; refreshTag posts the same code.
        AppBus.getInstance().post(new BusEvent(1796));
    }

    private void updateNormalView() {
        updateEmptyView(mDownloadList.isEmpty());
    }

    public void onNewIntent(Intent intent) {
        // Passes the intent on to checkResumeDownloadDialog.
        checkResumeDownloadDialog(intent);
    }

    @Override
    public void onPopItemClick(int itemId) {
        // Share and delete act on mCurrentInfo from the last child click, and do nothing if no row
        // was ever set.
        if (itemId == R.id.edit_share) {
            if (mCurrentInfo != null) {
                DownloadUtils.shareFile(mContext, mCurrentInfo.getSave_path(), mCurrentInfo.getFile_name());
            }
        } else if (itemId == R.id.edit_delete) {
            if (mCurrentInfo != null) {
                mCurrentInfo.setActionSelected(true);
                editToDelete();
            }
        } else if (itemId == R.id.edit_retag) {
            if (mCurrentInfo != null) {
                // One retag dialog is created lazily and reused; it is rebound to the current row
                // before each showing, and reports back through refreshTag.
                if (mTagDialog == null) {
                    mTagDialog = new DownloadRetagDialog(getActivity());
                }
                mTagDialog.setRefreshListener(this);
                mTagDialog.bindDownloadInfo(mCurrentInfo);
                mTagDialog.showDialog();
            }
        }
    }

    public void updateDownloadData() {
        // Runs on a pool thread with the current privacy id, source and tag, so repeated calls can
        // run at the same time; updateData moves back to the main thread.
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                if (mDownloadPresenter != null) {
                    mDownloadPresenter.loadDownloads(mPrivacyId, mSortTitle, mTag);
                }
            }
        });
    }

    @Override
    public boolean onFlowClick(String tag, String title) {
        boolean consumeEvent = false;
        // With no source, a tag click clears mTag, leaves edit mode, opens TagActivity with the
        // title and returns false; with source "x" and tag "a", it sets mTag to "a", reloads and
        // returns true.
        if (TextUtils.isEmpty(mSortTitle)) {
            mTag = "";
            if (mModel == 1) {
                editToCancel();
            }
            TagActivity.startActivity(mContext, title);
        } else {
            consumeEvent = true;
            // A null tag becomes "" here.
            mTag = tag == null ? "" : tag;
            updateDownloadData();
        }
        return consumeEvent;
    }

    /**
     * Empty, like the two callbacks below.
     */
    public void onFlowAdd(String tag) {

    }

    @Override
    public void onFlowDelete(String tag) {

    }

    @Override
    public void onFlowAddStart(boolean isEmpty) {

    }

    @Override
    public void refreshTag(EDownloadInfo targetInfo) {
        // Saves the retagged record and posts the 1796 event; this list is not reloaded here.
        if (targetInfo != null) {
            if (mDownloadPresenter != null) {
                mDownloadPresenter.updateDownload(targetInfo);
                AppBus.getInstance().post(new BusEvent(1796));
            }
        }
    }

    @Override
    public void onSortClick() {
        // Changing the sort leaves edit mode so that no selection survives into other data.
        if (mModel == 1) {
            editToCancel();
        }
    }

    @Override
    public void onSearchFocus(boolean focus) {
        // The host is told about the focus change before edit mode is left.
        if (mDownloadListener != null) {
            mDownloadListener.onFocusChange(focus);
        }
        if (focus) {
            if (mModel == 1) {
                editToCancel();
            }
            // While searching, the whole scroll area is hidden; when focus goes, it is shown again
            // and the empty view is re-evaluated for the current list.
            mScrollView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            updateEmptyView(mDownloadList.isEmpty());
        }
    }

    @Override
    public void onBottomSelectedAll() {
        editToSelectedAll();
    }

    @Override
    public void onBottomDelete() {
        editToDelete();
    }

    public void setOnDownloadListener(DownloadListener2 downloadListener) {
        mDownloadListener = downloadListener;
    }

    @Override
    public void updateData(List<EDownloadInfo> info) {
        // The list is replaced on the main thread, together with the view updates.
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The list instance is kept and only its contents are replaced, so the field stays
                // the same object that every loop and the adapter use.
                mDownloadList.clear();
                mDownloadList.addAll(info);
                updateFlowLayout(info);
                updateSortView();
                updateNormalView();
                if (mAdapter != null) {
                    mAdapter.setNewData(mDownloadList);
                }
                // Runs after the list and views are updated.
                updateIsRefresh();
            }
        });

    }

    /**
     * Builds the chip list only while no tag filter is set, so a filtered load keeps the chips
     * from the last unfiltered one. Tags are de-duplicated in first-seen order and empty ones are
     * skipped: "a", "", "b", "a" gives "a", "b".
     */
    private void updateFlowLayout(List<EDownloadInfo> info) {
        if (TextUtils.isEmpty(mTag)) {
            List<String> items = new ArrayList<>();
            String itemTag = null;
            for (EDownloadInfo t : info) {
                itemTag = t.getTag();
                if (!TextUtils.isEmpty(itemTag) && !items.contains(itemTag)) {
                    items.add(itemTag);
                }
            }
            mFlowLayoutView.setItems(items);
        }
    }

    public void updateSortView() {
        if (mDownloadPresenter != null) {
            // Counts are taken from the presenter for the current privacy space, not from
            // mDownloadList.
            mSortView.updateSortCounts(mDownloadPresenter, mPrivacyId);
        }
    }

    @Override
    public void showProgressbar(final boolean show) {
        // Posted because callers may be on a background thread.
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void updateBottombarView(int selectedCount, boolean isAllSelected) {
        // Gets the selected count and the all-selected flag that updateDownloadSelected and
        // editToCancel compute.
        mBottombarView.refresh(selectedCount, isAllSelected);
    }

    public void switchBotEditView(boolean show) {
        mBottombarView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateEmptyView(boolean isEmpty) {
        // An empty list shows the empty text and hides the title and the tag chips; a non-empty
        // list does the opposite.
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mDownloadListTitle.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mFlowLayoutView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * messageId sets only the title; the body is always the local_file_lost text. Retry and delete
     * record both go through getConfirmRunnable.
     */
    public void showFailureConfirmDialog(EDownloadInfo info, int messageId, final int pos) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(messageId)
                .content(getResources().getString(R.string.local_file_lost))
                .positiveText(getString(R.string.retry_download))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getConfirmRunnable(info, true, pos).run();
                    }
                })
                .negativeText(getString(R.string.delete_record))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getConfirmRunnable(info, false, pos).run();
                    }
                });
        builder.show();
    }

    /**
     * Drops the record without its local file, restarts the download when isReDownload is set, and
     * reloads the list; it does nothing while the presenter is missing.
     */
    private Runnable getConfirmRunnable(final EDownloadInfo info, final boolean isReDownload, final int pos) {
        return new Runnable() {
            @Override
            public void run() {
                if (mDownloadPresenter != null) {
                    deleteDatabase(info, false);
                    if (isReDownload) {
                        mDownloadPresenter.startDownload(getActivity(), info);
                    }
                    updateDownloadData();
                }
            }
        };
    }

    /**
     * Updates the status with containFile and then calls deleteVideo on save path plus file name;
     * it is skipped while the presenter is missing.
     */
    private void deleteDatabase(EDownloadInfo info, boolean containFile) {
        if (mDownloadPresenter != null) {
            mDownloadPresenter.updateStatus(mContext, info.getId(), containFile);
            mDownloadPresenter.deleteVideo(new File(info.getSave_path(), info.getFile_name()).getPath());
        }
    }


}
