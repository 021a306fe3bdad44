/*
 * Shows a bookmark list with folder navigation, a long-press action menu, and an edit mode for
 * selecting many rows, deleting them and undoing the delete. Tapping a folder pushes it onto
 * mFolderStacks and lists its children, and onBackPress pops it; every reload lists the folder on
 * top of the stack, or id 0 when the stack is empty. Each load wraps bookmarks in fresh unchecked
 * CheckedBookmark rows in mBmList, so selections never survive a reload. The public setOnBottom
 * methods drive edit actions from outside, and results go back through BookmarkOperatorListener
 * and ItemSelectionListener.
 */
package com.braranor.bookmark.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.otto.Subscribe;
import com.braranor.bookmark.EditActivity;
import com.braranor.bookmark.adapter.BookmarkAdapter;
import com.braranor.bookmark.animation.AnimationHelper;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.bookmark.data.CheckedBookmark;
import com.braranor.bookmark.listener.ItemSelectionListener;
import com.braranor.bookmark.listener.OnBookmarkSelectListener;
import com.braranor.bookmark.view.FolderAddDialog;
import com.braranor.browser.res.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.ShareUtils;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.Bookmark;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarkFragment extends BaseFragment implements
        PopupMenuHelper.OnPopItemClickListener {

    /**
     * Told the row count after every load and told when a bulk delete finishes.
     */
    private BookmarkOperatorListener mBookmarkOperatorListener;

    private BookmarkAdapter mAdapter;

    /**
     * Receives the checked-row count and whether every row is checked, each time a selection
     * changes in edit mode.
     */
    private ItemSelectionListener mSelectedListener;

    /**
     * Shown only when the current load yields no rows, and hidden otherwise.
     */
    private LinearLayout mEmptyText;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private LayoutAnimationController mAnimationController;

    /**
     * Bookmark store used for folder listing, search, delete, insert and folder creation, always
     * with mCurPrivacyId as the privacy space.
     */
    private BookmarkManager mDataProvider;

    private PopupMenuHelper mPopupManager;

    /**
     * Set by the long-press handler just before the popup opens, and read by onPopItemClick when a
     * menu item is picked.
     */
    private Bookmark mLongClickItem;
    /**
     * Read once in initConfig, so a privacy space change after that is not seen by this fragment's
     * queries.
     */
    private String mCurPrivacyId;
    /**
     * Folders opened from the root, innermost last; an empty list means the root (id 0) is
     * showing.
     */
    private List<Bookmark> mFolderStacks = new ArrayList<>();

    // 0:浏览模式 1:编辑模式
    private int mModel;

    /**
     * Kept so that a bus event with code 1025 can change the target folder of the dialog while it
     * is open.
     */
    private FolderAddDialog mFolderDialog;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    /**
     * Rows currently shown; loadData clears and refills this same list and passes it to the
     * adapter.
     */
    private List<CheckedBookmark> mBmList = new ArrayList();

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.layout_bookmark_fragment, container, false);
        return mRootView;
    }

    /**
     * initConfig has to run before any load, because loadData reads mDataProvider and
     * mCurPrivacyId that it sets. The adapter starts with no data, and the first real load runs
     * 100 ms later on the main thread through ReloadRunnable.
     */
    @Override
    public void initView() {
        // Clearing the stack makes a newly built view start at the root folder.
        mFolderStacks.clear();
        initConfig();

        mEmptyText = (LinearLayout) mRootView.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_bookmark);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BookmarkAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        HandlerUtils.postOnMainThreadDelay(new ReloadRunnable(), 100);

        initAdapterListener();
    }

    private void initAdapterListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter != null) {
                    CheckedBookmark cb = (CheckedBookmark) adapter.getItem(position);
                    if (cb != null) {
                        // In browse mode a tap opens the item; a type of 1 marks a folder, which
                        // is entered, and anything else is opened as a URL.
                        if (mModel == 0) {
                            Bookmark bm = cb.getBookmark();
                            if (bm != null) {
                                if (bm.getType() == 1) {
                                    openFolder(bm);
                                } else {
                                    openUrl(bm);
                                }
                            }
                        } else {
                            // In edit mode a tap only toggles the check mark and redraws that one
                            // row.
                            cb.setChecked(!cb.isChecked());
                            mAdapter.notifyItemChanged(position);

                            if (mSelectedListener != null) {
                                int isSelectedSize = getIsSelectedSize();
                                // All-selected is true when the checked count equals the row
                                // count; for example 3 checked out of 3 rows gives (3, true), and
                                // 2 of 3 gives (2, false).
                                mSelectedListener.onItemSelected(isSelectedSize, isSelectedSize == mBmList.size());
                            }
                        }
                    }
                }
            }
        });

        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter != null) {
                    CheckedBookmark cb = (CheckedBookmark) adapter.getItem(position);
                    if (cb != null) {
                        Bookmark bm = cb.getBookmark();
                        if (bm != null) {
                            mLongClickItem = bm;
                            final int type = bm.getType();
                            PopupMenu popup = new PopupMenu(mContext, view);
                            popup.inflate(R.menu.bookmark_menu);
                            Menu menu = popup.getMenu();
                            // The shared menu resource also holds history items, so that group is
                            // hidden and the bookmark edit group is shown.
                            menu.setGroupVisible(R.id.history_pop_item, false);
                            menu.setGroupVisible(R.id.bookmarks_popup_edit, true);
                            // Opening, background opening, adding to home and sharing appear only
                            // for type 0 entries; folders get just the edit group.
                            menu.findItem(R.id.menu_open_tab).setVisible(type == 0);
                            menu.findItem(R.id.menu_open_tab_background).setVisible(type == 0);
                            menu.findItem(R.id.menu_add_home).setVisible(type == 0);
                            menu.findItem(R.id.menu_share).setVisible(type == 0);
                            mPopupManager = new PopupMenuHelper((Activity) mContext);
                            mPopupManager.setOnPopItemClickListener(BookmarkFragment.this);
                            mPopupManager.show(menu, view);
                            // Returns true once the popup is shown, and also true when no bookmark
                            // was found at that position.
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Counts checked rows by walking the adapter's data, and returns 0 when there is no adapter.
     */
    private int getIsSelectedSize() {
        int size = 0;
        if (mAdapter != null) {
            final List<CheckedBookmark> bmList = mAdapter.getData();
            for (CheckedBookmark bd : bmList) {
                if (bd.isChecked()) {
                    ++size;
                }
            }
        }

        return size;
    }

    /**
     * The folder is pushed before loading so that later reloads and onBackPress work from this
     * folder.
     */
    private void openFolder(Bookmark bm) {
        pullStacks(bm);
        long id = bm.getId();
        loadData(id);
    }

    private void openUrl(Bookmark bm) {
        String url = bm.getUrl();
        String title = bm.getTitle();
        // A URL that passes the validity check gets a header added by URLUtils before opening;
        // other strings are passed on unchanged.
        if (URLUtils.isValidUrl(url)) {
            url = URLUtils.addUrlHeader(url);
        }

        BrowserUtils.openUrl(mContext, url, true);

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        // The last argument is true only when the current privacy space id is the string "0".
        UmeAnalytics.logEvent(mContext.getApplicationContext(), "bookmark_click", bundle,
                "0".equalsIgnoreCase(mCurPrivacyId));
    }

    /**
     * Id of the folder currently shown, or 0 (the root) when no folder has been opened.
     */
    private long getTopStacks() {
        return mFolderStacks != null && !mFolderStacks.isEmpty() ? mFolderStacks.get(mFolderStacks.size() - 1).getId() : 0;
    }

    private Bookmark getTopStackBm() {
        return mFolderStacks != null && !mFolderStacks.isEmpty() ? mFolderStacks.get(mFolderStacks.size() - 1) : null;
    }

    /**
     * Does nothing on an empty stack, so backing out at the root just stays at the root.
     */
    private void popStacks() {
        if (mFolderStacks != null && !mFolderStacks.isEmpty()) {
            mFolderStacks.remove(mFolderStacks.size() - 1);
        }
    }

    private void pullStacks(Bookmark bookmark) {
        if (mFolderStacks != null) {
            mFolderStacks.add(bookmark);
        }
    }

    /**
     * Depth of the open folder, 0 at the root; for example after opening A and then B inside it,
     * this returns 2.
     */
    public int getStackSize() {
        return mFolderStacks != null ? mFolderStacks.size() : 0;
    }

    @Override
    public void onPopItemClick(int id) {
        // Every action works on the item saved by the last long press; with none saved, the click
        // is ignored.
        if (mLongClickItem != null) {
            if (id == R.id.menu_open_tab) {
                openUrl(mLongClickItem);
            } else if (id == R.id.menu_open_tab_background) {
                TabModelSelector tabModelSelector = BrowserCore.getInstance().getTabModel();
                // Opens the URL in a new tab with the current tab passed as its parent, from the
                // selector's current tab model.
                tabModelSelector.createTab(mLongClickItem.getUrl(),
                        TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND,
                        tabModelSelector.getCurrentTab(), false);
            } else if (id == R.id.menu_delete) {
                // Delete goes through deleteFolder for both folders and URL entries, and then the
                // folder on top of the stack is listed again.
                mDataProvider.deleteFolder(mLongClickItem.getId(), mCurPrivacyId);
                loadData(getTopStacks());
            } else if (id == R.id.menu_edit) {
                // The last argument tells the edit screen whether the item is a folder (type 1).
                EditActivity.startActivity(mContext, mLongClickItem.getTitle(), mLongClickItem.getUrl(),
                        mLongClickItem.getFolderId(), mLongClickItem.getType() == 1);
            } else if (id == R.id.menu_share) {
                ShareUtils.sharePage(mContext, mLongClickItem.getTitle(), mLongClickItem.getUrl(),
                        mContext.getString(R.string.share_link_chooser_title));
            } else if (id == R.id.menu_add_home) {
                addWebsite(mLongClickItem.getTitle(), mLongClickItem.getUrl());
            }
        }
    }

    /**
     * Empty input and an invalid URL both give the same edit_empty message and add nothing.
     */
    private void addWebsite(String title, String url) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, mContext.getString(R.string.edit_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!URLUtils.isValidUrl(url)) {
            Toast.makeText(mContext, mContext.getString(R.string.edit_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        IWebsiteProvider websiteProvider = DataProvider.getInstance().getWebsiteProvider();

        // The duplicate check and the insert read the privacy space id from DataProvider each
        // time, not from mCurPrivacyId.
        if (websiteProvider.
                isWebsiteExist(url, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId())) {
            Toast.makeText(mContext, mContext.getString(R.string.edit_already_exist),
                    Toast.LENGTH_SHORT).show();
        } else {
            websiteProvider.addWebsite(title, url,
                    "",
                    true,
                    DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());

            // After a successful add, a bus event with code 1030 is posted so that other
            // subscribers can react.
            AppBus.getInstance().post(new BusEvent(1030));
            Toast.makeText(mContext, mContext.getString(R.string.add_successzed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks every row when none are checked, unchecks every row when all are checked, and
     * otherwise checks the rest. For example with 5 rows: 0 checked makes 5 checked and reports
     * (5, true); 5 checked makes 0 and reports (0, false).
     */
    public void setOnBottomSelectedAll() {
        int isSelectedSize = getIsSelectedSize();
        final int dataSize = mBmList.size();
        if (isSelectedSize == 0) {
            for (CheckedBookmark cb : mBmList) {
                cb.setChecked(true);
            }

            notifyDataSetChanged(dataSize, true);
        } else if (isSelectedSize == dataSize) {
            for (CheckedBookmark cb : mBmList) {
                cb.setChecked(false);
            }
            notifyDataSetChanged(0, false);
        } else {
            for (CheckedBookmark cb : mBmList) {
                if (!cb.isChecked()) {
                    cb.setChecked(true);
                }
                notifyDataSetChanged(dataSize, true);
            }
        }

    }

    /**
     * Redraws all rows and passes the given count and flag to the selection listener unchanged,
     * without recounting.
     */
    private void notifyDataSetChanged(int selectedSize, boolean isAllSelected) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mSelectedListener != null) {
            mSelectedListener.onItemSelected(selectedSize, isAllSelected);
        }
    }

    /**
     * Lists the direct contents of the given folder id, where 0 is the root, in the current
     * privacy space.
     */
    private void loadData(long folderId) {
        List<Bookmark> bookmarkList = mDataProvider.getFolderBookmarks(folderId, mCurPrivacyId);
        loadData(bookmarkList);
    }

    /**
     * True when the current load produced no rows.
     */
    public boolean isNull() {
        return mBmList == null || mBmList.isEmpty();
    }

    /**
     * Registers on the app bus; onDestroyView unregisters to match.
     */
    private void initConfig() {
        AppBus.getInstance().register(this);

        mDataProvider = BookmarkManager.getInstance(mContext.getApplicationContext());
        mAnimationController = AnimationHelper.createLayoutAnimation();
        mCurPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    @Override
    public void onBackPress() {
        popStacks();
        loadData(getTopStacks());
    }

    /**
     * opType 1 returns to the current folder's listing, opType 2 empties the list, and any other
     * value lists search results for keyWord.
     */
    @Override
    public void updateSearchData(String keyWord, int opType) {
        if (opType == 1) {
            loadData(getTopStacks());
        } else if (opType == 2) {
            loadData((List<Bookmark>) null);
        } else {
            loadData(mDataProvider.searchBookmarks(keyWord, mCurPrivacyId, true));
        }
    }

    /**
     * A null or empty list leaves mBmList empty, which shows the empty view and reports 0 to the
     * operator listener.
     */
    private void loadData(List<Bookmark> bookmarkList) {
        mBmList.clear();
        if (bookmarkList != null && !bookmarkList.isEmpty()) {
            final int size = bookmarkList.size();
            for (int i = 0; i < size; i++) {
                // Every row starts unchecked, so a reload during edit mode drops any earlier
                // selection.
                CheckedBookmark cb = new CheckedBookmark(bookmarkList.get(i), false);
                mBmList.add(cb);
            }
        }

        if (mAdapter != null) {
            mAdapter.setNewData(mBmList);
        }

        // mEmptyText must already be bound by initView before this runs.
        mEmptyText.setVisibility(mBmList.isEmpty() ? View.VISIBLE : View.GONE);

        if (mBookmarkOperatorListener != null) {
            mBookmarkOperatorListener.operatorEdit(mBmList.size());
        }
    }

    public boolean isEdit() {
        return mModel == 1;
    }

    /**
     * Switches the adapter into select mode and leaves the check states as they are.
     */
    public void setOnBottomEdit() {
        mModel = 1;
        if (mAdapter != null) {
            mAdapter.setSelectMode(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void update(BusEvent busEvent) {
        if (busEvent != null) {
            try {
                int what = busEvent.getCode();
                if (what == 1025) {
                    Object params = busEvent.getData();
                    if (params instanceof HashMap) {
                        HashMap<String, String> data = (HashMap<String, String>) params;
                        String title = data.get("title");
                        String bookmarkId = data.get("bookmarkId");
                        // The dialog is updated only when both map entries are non-empty and a
                        // dialog has been created. A non-numeric bookmarkId makes Long.valueOf
                        // throw, and the empty catch below drops the event.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(bookmarkId) && mFolderDialog != null) {
                            mFolderDialog.setFolder(Long.valueOf(bookmarkId), title);
                        }
                    }
                } else if (what == 1026) {
                    loadData(getTopStacks());
                } else if (what == 1032) {
                    loadData(getTopStacks());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The dialog starts on the folder being shown; at the root it uses id 0 with the bookmark_root
     * string as its name.
     */
    public void setOnBottomAddFolder() {
        Bookmark bm = getTopStackBm();
        long id = 0;
        String name = null;
        if (bm == null) {
            name = mContext.getString(R.string.bookmark_root);
        } else {
            id = bm.getId();
            name = bm.getTitle();
        }

        mFolderDialog = new FolderAddDialog(mContext);
        mFolderDialog.setFolder(id, name);
        mFolderDialog.setSelectListener(new OnBookmarkSelectListener() {
            @Override
            public void onSelect(String name, long folderId) {
                // An empty name shows a hint and leaves the dialog's outcome at that.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, R.string.filename_hint, Toast.LENGTH_SHORT).show();
                } else {
                    // A duplicate name in the chosen folder is rejected with a message. Otherwise
                    // the folder is created and the list reloads.
                    if (mDataProvider.isBookmarkInFolder(name, folderId, mCurPrivacyId)) {
                        Toast.makeText(mContext, R.string.bookmarks_folder_exist, Toast.LENGTH_SHORT).show();
                    } else {
                        mDataProvider.addBookmark(name, folderId, mCurPrivacyId);
                        loadData(getTopStacks());
                    }
                }
            }
        });

        mFolderDialog.show();
    }

    /**
     * For each checked row, the bookmark and the items getFolderBookmarks lists under its id are
     * saved before deleteFolder removes it. The undo action on the snackbar inserts each saved
     * bookmark that is absent and reloads. Any exception stops the rest of the method, and the
     * empty catch below discards it.
     */
    public void setOnBottomDelete() {
        try {
            if (mAdapter != null) {
                final List<Bookmark> restoredBookmarks = new ArrayList<>();
                final List<CheckedBookmark> cbs = mAdapter.getData();
                for (CheckedBookmark cb : cbs) {
                    if (cb.isChecked()) {
                        Bookmark bm = cb.getBookmark();
                        restoredBookmarks.add(bm);
                        // Children have to be read before the delete, because afterwards the store
                        // would have nothing to return for them.
                        restoredBookmarks.addAll(mDataProvider.getFolderBookmarks(bm.getId(), mCurPrivacyId));
                        mDataProvider.deleteFolder(bm.getId(), mCurPrivacyId);
                    }
                }

                if (mBookmarkOperatorListener != null) {
                    // The operator listener is told the delete is done before the list is
                    // reloaded.
                    mBookmarkOperatorListener.operatorDone();
                }
                loadData(getTopStacks());

                // The snackbar is anchored to the list view and restyled to a white background,
                // black message text and a blue action.
                Snackbar snackBar = Snackbar.make(mRecyclerView, R.string.bookmark_already_delete, Snackbar.LENGTH_LONG);
                snackBar.setAction(R.string.bookmark_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!restoredBookmarks.isEmpty()) {
                            for (Bookmark bookmark : restoredBookmarks) {
                                // insertIfAbsent lets a bookmark that still exists, or that is
                                // saved twice, stay a single entry.
                                mDataProvider.insertIfAbsent(bookmark);
                            }
                            loadData(getTopStacks());
                        }

                    }
                });
                snackBar.setActionTextColor(ContextCompat.getColor(mContext, R.color.blue_14A8ED));
                snackBar.getView().setBackgroundColor(Color.WHITE);
                ((TextView) snackBar.getView().findViewById(android.support.design.R.id.snackbar_text)).setTextColor(Color.BLACK);
                snackBar.show();

            }
        } catch (Exception e) {

        }
    }

    public void setBookmarkOperatorListener(BookmarkOperatorListener bookmarkOperatorListener) {
        mBookmarkOperatorListener = bookmarkOperatorListener;
    }

    /**
     * Returns to browse mode and clears every check mark before redrawing, so a later edit mode
     * starts with nothing checked.
     */
    public void setOnBottomCancel() {
        mModel = 0;
        if (mAdapter != null) {
            mAdapter.setSelectMode(mModel);

            final List<CheckedBookmark> cbs = mAdapter.getData();
            for (CheckedBookmark cb : cbs) {
                if (cb.isChecked()) {
                    cb.setChecked(false);
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    public interface BookmarkOperatorListener {
        void operatorDone();

        void operatorEdit(int bookmarkSize);
    }

    public void setSelectedListener(ItemSelectionListener selectedListener) {
        mSelectedListener = selectedListener;
    }

    /**
     * Lists the folder on top of the stack; initView posts it so the first load runs after the
     * view is set up.
     */
    public class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            long id = getTopStacks();
            loadData(id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppBus.getInstance().unregister(this);
    }
}
