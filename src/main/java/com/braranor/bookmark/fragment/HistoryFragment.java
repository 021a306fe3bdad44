/*
 * Shows the browsing history of the current privacy space as an expandable, grouped list, and
 * swaps in a flat search-result list while a search is active. initView sets up config, views and
 * listeners in order, then posts a ReloadTask that fetches history from BookmarkManager, hands it
 * to the expandable adapter and toggles the empty view. mHistoryList is shared by the reload,
 * search and delete paths, so it holds whichever list was loaded last, and onSearchClick indexes
 * into it. Every deletion path (row collapse, popup menu, clear-all) deletes through
 * BookmarkManager and then reloads the list.
 */
package com.braranor.bookmark.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.braranor.bookmark.adapter.HistoryAdapter;
import com.braranor.bookmark.adapter.HistoryExpandableAdapter;
import com.braranor.bookmark.animation.AnimationEndCallback;
import com.braranor.bookmark.animation.AnimationHelper;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.res.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.ShareUtils;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements HistoryExpandableAdapter.OnHistoryItemDeleteListener,HistoryAdapter.OnSearchClickListener{
    private TextView mEmptyView;
    private ExpandableListView mExpandableListView;
    private HistoryExpandableAdapter mAdapter;
    private HistoryAdapter mSearchAdapter;
    private RecyclerView mSearchRecyclerView;

    /**
     * Holds the list last loaded: full history after a reload or delete, or search results after a
     * keyword search. Reload and delete paths replace the reference, while loadSearchData refills
     * the same instance.
     */
    private ArrayList<Bookmark> mHistoryList = new ArrayList<>();

    private PopupMenuHelper mPopManager;

    private BookmarkManager mDataProvider;


    /**
     * Read once in initConfig. It scopes every history query and search, and is compared with "0"
     * to build the flag passed to the click analytics event.
     */
    private String mPrivacyId;

    private LayoutAnimationController mAnimationController;


    public static HistoryFragment newInstance(){
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup container) {
        // The root is kept in mRootView because every init method below looks up its views through
        // it.
        mRootView = inflater.inflate(R.layout.history_fragment_container, container, false);
        return mRootView;
    }

    @Override
    public void initView() {
        // initConfig must run first, because initExpandView hands mAnimationController to the list
        // and openItem and ReloadTask use mDataProvider. Running it later would leave those null.
        initConfig();
        initEmptyView();
        initExpandView();
        initSearchView();
        // The first history load is posted to the main thread 100 ms later instead of running
        // inline. The empty view and both lists it touches are all created by the calls above.
        HandlerUtils.postOnMainThreadDelay(new ReloadTask(),100);
    }

    private void initSearchView(){
        mSearchRecyclerView = (RecyclerView) mRootView.findViewById(R.id.history_search);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSearchAdapter = new HistoryAdapter(mContext);
        mSearchAdapter.setOnSearchClickListener(this);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
    }

    private void initEmptyView(){
        mEmptyView = (TextView) mRootView.findViewById(R.id.history_empty_view);
    }

    private void initExpandView(){
        mExpandableListView = (ExpandableListView) mRootView.findViewById(R.id.history_list);
        mAdapter = new HistoryExpandableAdapter(mContext);
        mAdapter.setOnDeleteListener(this);
        mExpandableListView.setAdapter(mAdapter);
        // The layout animation built in initConfig plays when the list lays out its rows,
        // including after reloads.
        mExpandableListView.setLayoutAnimation(mAnimationController);
        initExpandListener();
    }

    /**
     * Opens the entry's URL and records the visit through touchBookmark. It then logs a
     * "history_click" event carrying the title and URL. A null bookmark does nothing.
     */
    private void openItem(Bookmark bookmark){
        if (bookmark != null) {
            String url = bookmark.getUrl();
            String title = bookmark.getTitle();
            BrowserUtils.openUrl(mContext,url,false);
            mDataProvider.touchBookmark(bookmark);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            // The last argument is true only when the privacy id equals "0", ignoring case.
            UmeAnalytics.logEvent(mContext.getApplicationContext(), "history_click", bundle, "0".equalsIgnoreCase(mPrivacyId));
        }
    }

    private void initExpandListener(){
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mAdapter != null) {
                    Bookmark bookmark = (Bookmark) mAdapter.getChild(groupPosition, childPosition);
                    openItem(bookmark);
                }
                // Returning true marks the click as handled even when mAdapter is null.
                return true;
            }
        });

        mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the flat row position into a packed group/child position. A long press
                // on a group header gives childPosition -1, which is skipped, so only history
                // entries get the menu.
                long packedValue = mExpandableListView.getExpandableListPosition(position);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedValue);
                int childPosition = ExpandableListView.getPackedPositionChild(packedValue);
                if (mAdapter != null && childPosition != -1) {
                    Bookmark bookmark = (Bookmark) mAdapter.getChild(groupPosition, childPosition);
                    showLongClickDialog(bookmark, view);
                }
                // The long press is consumed for headers too, so no further long-click handling
                // happens on them.
                return true;
            }
        });
    }


    private void initConfig(){
        mDataProvider = BookmarkManager.getInstance(mContext.getApplicationContext());

        mAnimationController = AnimationHelper.createLayoutAnimation();

        // Fixed for the fragment's lifetime. A later privacy-space switch is not picked up unless
        // the view is re-initialised.
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Type 2 shows the empty search list, and type 1 goes back to the grouped list and reloads.
     * Any other type runs a keyword search. For example, type 0 with "news" calls
     * searchBookmarks("news", mPrivacyId, false) and shows the results.
     */
    @Override
    public void updateSearchData(String keyword,int type) {
        if (type == 2) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.GONE);
            // Passing null clears mHistoryList and shows the empty view, so the search list starts
            // blank.
            loadSearchData(null);
            return;
        } else if(type == 1){
            mSearchRecyclerView.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);
            HandlerUtils.postOnMainThread(new ReloadTask());
            return;
        }
        loadSearchData(mDataProvider.searchBookmarks(keyword, mPrivacyId, false));
    }

    /**
     * Refills mHistoryList in place and gives that list to the search adapter. A null or empty
     * result shows the empty view. Any exception is printed and swallowed, leaving the views as
     * they were.
     */
    private void loadSearchData(List<Bookmark> searchResults){
        try{
            mHistoryList.clear();
            if(searchResults != null && !searchResults.isEmpty()){
                mHistoryList.addAll(searchResults);
            }
            if(mSearchAdapter != null){
                mSearchAdapter.setItems(mHistoryList);
            }

            if (!mHistoryList.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void deleteHistoryItem(final View view, final int groupPosition, final int childPosition) {
        if(view != null){
            AnimationHelper.collapseView(view, new AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    try {
                        if(mAdapter != null){
                            Bookmark bookmark = (Bookmark) mAdapter.getChild(groupPosition, childPosition);
                            if(bookmark!=null) {
                                mDataProvider.deleteBookmark(bookmark);
                                // The old list object is emptied before the reference is pointed
                                // at the fresh list from getHistory.
                                mHistoryList.clear();
                                mHistoryList = mDataProvider.getHistory(mPrivacyId);
                                mAdapter.setBookmarks(mHistoryList);
                            }
                        }
                    } catch (Exception e) {
                        // Failures are only logged at info level, and the list is not refreshed.
                        UmeLogger.i("sume error = %s", e.getMessage());
                    }
                }
            });
        }
    }



    /**
     * PopupMenu is used only to inflate the menu and pick its groups: the history group is shown
     * and the edit group hidden. PopupMenuHelper does the actual display. mContext must be an
     * Activity for the cast below.
     */
    public void showLongClickDialog(final Bookmark bookmark ,View view){
        PopupMenu popupMenu = new PopupMenu(mContext,view);
        popupMenu.inflate(R.menu.bookmark_menu);
        Menu menu = popupMenu.getMenu();
        menu.setGroupVisible(R.id.history_pop_item, true);
        menu.setGroupVisible(R.id.bookmarks_popup_edit, false);

        mPopManager = new PopupMenuHelper((Activity)mContext);
        mPopManager.setOnPopItemClickListener(new PopupMenuHelper.OnPopItemClickListener() {
            @Override
            public void onPopItemClick(int itemId) {
                if (itemId == R.id.history_delete_item) {
                    mDataProvider.deleteBookmark(bookmark);
                    // After deletion the list is reloaded on the main thread, so the removed entry
                    // disappears.
                    HandlerUtils.postOnMainThread(new ReloadTask());
                } else if (itemId == R.id.history_add_item) {
                    mDataProvider.copyBookmark(bookmark);
                    // After the bookmark is copied, event 1026 is posted on the app bus.
                    BusEvent event = new BusEvent(1026);
                    AppBus.getInstance().post(event);
                } else if (itemId == R.id.history_share_item) {
                    ShareUtils.sharePage(mContext, bookmark.getTitle(), bookmark.getUrl(), mContext.getString(R.string.share_link_chooser_title));
                }
            }
        });
        mPopManager.show(menu,view);
    }

    /**
     * Asks for confirmation, then fades the grouped list from fully opaque to transparent. Only
     * when the fade ends is history fetched again and each entry deleted with its own
     * deleteBookmark call: ten entries mean ten calls. A reload follows. Any exception there is
     * silently dropped. Cancel does nothing beyond closing the dialog.
     */
    public void clearAll(){
        new MaterialDialog.Builder(mContext)
        .title(R.string.history_delete_all_title)
        .content(R.string.history_clearall_dlg_content)
        .positiveText(R.string.delete)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Animation anim = AnimationHelper.createFadeAnimation(1, 0, new AnimationEndCallback() {
                    @Override
                    public void onAnimationEnd() {
                        try {
                            List<Bookmark> bookmarkList = mDataProvider.getHistory(mPrivacyId);
                            for(Bookmark bookmark : bookmarkList){
                                mDataProvider.deleteBookmark(bookmark);
                            }
                            HandlerUtils.postOnMainThread(new ReloadTask());
                        } catch (Exception e) {
                        }
                    }
               });
               // The list view itself is faded, so deletion waits for this animation to finish.
               mExpandableListView.startAnimation(anim);
            }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        }).show();
    }

    @Override
    public void onSearchClick(int position){
        if(mHistoryList != null && mHistoryList.size() > position){
            openItem(mHistoryList.get(position));
        }
    }

    /**
     * Reloads the full history: empties the old list, fetches a new one, passes it to the
     * expandable adapter and sets the empty view's visibility. The search adapter is not updated
     * here.
     */
    private class ReloadTask implements Runnable {

        @Override
        public void run() {
            try {
                mHistoryList.clear();
                mHistoryList = mDataProvider.getHistory(mPrivacyId);
                if(mAdapter != null) {
                    mAdapter.setBookmarks(mHistoryList);
                    if(!mAdapter.isHistoryEmpty()){
                        // Only the first group is expanded, and only when the adapter reports
                        // history is not empty.
                        mExpandableListView.expandGroup(0);
                    }
                }
                if (!mHistoryList.isEmpty()) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
