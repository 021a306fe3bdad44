/*
 * A search panel that pairs a SearchbarView with a RecyclerView of download records. Text from the
 * bar triggers a DownloadManager query scoped to the current privacy space and the keyword. Source
 * 0 searches by name, and any other source searches by name and tag. Focus changes show or hide
 * the list and are forwarded to a SearchFocusListener. A row's child view opens a
 * share/delete/retag menu that acts on the stored selection, and both delete and retag post a
 * BusEvent afterwards.
 */
package com.braranor.browser.downloadprovider.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.adapter.SearchAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.popmenu.PopupMenuHelper;
import com.braranor.commonview.searchbar.SearchbarView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchListView extends LinearLayout implements DownloadRetagDialog.OnTagRefreshListener,
        PopupMenuHelper.OnPopItemClickListener, SearchbarView.SearchBarListener{

    private SearchAdapter adapter;
    private Context context;
    private RecyclerView recyclerView;
    private DownloadManager downloadManager;
    private SearchbarView searchBar;
    /**
     * privacySpaceId is read once at construction. keyword and source must be set through
     * setSearchParams before the first search, or the query runs with a null keyword and source 0.
     */
    private String searchText,privacySpaceId,keyword;
    private DownloadRetagDialog retagDialog;
    private SearchFocusListener focusListener;
    private List<EDownloadInfo> items = new ArrayList<>();
    /**
     * selectedPosition and selectedInfo are set together on a child click. The menu and dialog
     * callbacks rely on them because those callbacks receive no row information.
     */
    private int selectedPosition,source;
    private EDownloadInfo selectedInfo;

    public SearchListView(Context context) {
        super(context);
        initView(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_search_list_view,this);
        setOrientation(VERTICAL);
        // initData runs first, so downloadManager and privacySpaceId are ready before the search
        // bar listener can trigger refreshList.
        initData();
        initSearchBar();
        initList();
    }

    private void initSearchBar() {
        searchBar = (SearchbarView) findViewById(R.id.search_bar);
        searchBar.setOnSearchBarListener(this);
    }

    private void initList(){
        recyclerView = (RecyclerView) this.findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchAdapter(context,items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(i);
                if(info == null){
                    return;
                }
                File file = new File(info.getSave_path(),info.getFile_name());
                // Only a file that exists at save_path/file_name is opened. Tapping a row whose
                // file is missing does nothing.
                if(file.exists()){
                    DownloadUtils.openFile(context,file,info.getMime_type());
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(i);
                if(info != null){
                    selectedInfo = info;
                    selectedPosition = i;
                    showPopupMenu(view);
                }
            }
        });
    }

    private void initData() {
        downloadManager = DownloadManager.getInstance();
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    public void setSearchParams(String keyword, int source) {
        this.keyword = keyword;
        this.source = source;
    }

    public void setSearchViewVisible(boolean visible){
        recyclerView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showPopupMenu(View view){
        PopupMenu popupMenu = new PopupMenu(context,view);
        popupMenu.inflate(R.menu.download_edit_menu);
        Menu menu = popupMenu.getMenu();
        // The context is cast to Activity here and in the retag branch, so this view must be
        // created with an Activity context.
        PopupMenuHelper helper = new PopupMenuHelper((Activity) context);
        helper.setOnPopItemClickListener(this);
        helper.show(menu,view);
    }

    @Override
    public void onSearchContent(String text) {
        this.searchText = text;
        refreshList();
    }

    private void refreshList() {
        items.clear();
        // Empty or null search text leaves the list empty. For example, "abc" with source 0 calls
        // searchByName. The query result must not be null, because isEmpty is called on it
        // directly.
        if(!TextUtils.isEmpty(searchText)){
            List<EDownloadInfo> infos = null;
            if(source == 0){
                infos = downloadManager.searchByName(searchText,privacySpaceId,keyword);
            }else{
                infos = downloadManager.searchByNameAndTag(searchText,privacySpaceId,keyword);
            }
            if(!infos.isEmpty()){
                items.addAll(infos);
            }
        }
        // The same list instance is handed to the adapter on every refresh.
        adapter.setNewData(items);
    }

    @Override
    public void onFocusChange(boolean focused) {
        // Gaining focus shows the results and losing it hides them. The focus listener is notified
        // in both cases.
        if(focused){
            setSearchViewVisible(true);
        }else{
            setSearchViewVisible(false);
        }
        if(focusListener != null){
            focusListener.onSearchFocus(focused);
        }
    }

    public boolean isSearching() {
        return searchBar.isSearching();
    }

    @Override
    public void onPopItemClick(int menuId) {
        if (menuId == R.id.edit_share) {
            if (selectedInfo != null) {
                DownloadUtils.shareFile(context, selectedInfo.getSave_path(), selectedInfo.getFile_name());
            }
        } else if (menuId == R.id.edit_delete) {
            if (selectedInfo != null) {
                // The flag marks which record onDeleteConfirmed should remove. The dialog's
                // dismiss listener clears it again.
                selectedInfo.setActionSelected(true);
                showDeleteDialog();
            }
        } else if (menuId == R.id.edit_retag) {
            if (selectedInfo != null) {
                if (retagDialog == null) {
                    retagDialog = new DownloadRetagDialog((Activity) context);
                }
                retagDialog.setRefreshListener(this);
                retagDialog.bindDownloadInfo(selectedInfo);
                retagDialog.showDialog();
            }
        }

    }

    private void showDeleteDialog(){
        new MaterialDialog.Builder(context).title(R.string.delete_selected_notice)
                    .content(R.string.delete_selected_notice_confirm)
                    .positiveText(R.string.confirm_notice)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            onDeleteConfirmed(dialog);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (selectedInfo != null) {
                                selectedInfo.setActionSelected(false);
                            }
                        }
                    })
                    .checkBoxPrompt(context.getString(R.string.delete_local_files),
                    true, null).show();
    }

    private void onDeleteConfirmed(MaterialDialog dialog){
        boolean deleteDownloadedFile = dialog.isPromptCheckBoxChecked();
        EDownloadInfo info;
        // Removing through the iterator allows the list to be edited while it is scanned. Every
        // flagged record is deleted, and refreshList then reruns the query and rebuilds the list.
        Iterator<EDownloadInfo> it = items.iterator();
        while(it.hasNext()){
            info = it.next();
            if(info.isActionSelected()){
                deleteDownloadedFile(info, deleteDownloadedFile);
                it.remove();
            }
        }
        refreshList();
        // This posts the same BusEvent code that refreshTag posts after a change.
        AppBus.getInstance().post(new BusEvent(1796));
    }

    private void deleteDownloadedFile(EDownloadInfo downloadInfo, boolean deleteDownloadedFile) {
        // The download record is always removed, but its files are removed only when the checkbox
        // was checked. The video player entry is keyed by the full path built from save_path and
        // file_name.
        downloadManager.deleteDownload(context, downloadInfo.getId(), deleteDownloadedFile);
        DataProvider.getInstance().getIVideoProvider()
                .deleteVideoPlayer(new File(downloadInfo.getSave_path(), downloadInfo.getFile_name()).getPath());
    }

    @Override
    public void refreshTag(EDownloadInfo downloadInfo) {
        // The retagged record is saved, and only the row at selectedPosition is redrawn. That
        // position was captured when the menu opened, so it assumes the list has not changed
        // since.
        downloadManager.saveDownload(downloadInfo);
        if(adapter != null){
            adapter.notifyItemChanged(selectedPosition);
        }
        AppBus.getInstance().post(new BusEvent(1796));
    }

    public void setOnSearchViewListener(SearchFocusListener listener){
        this.focusListener = listener;
    }

    public interface SearchFocusListener{
        void onSearchFocus(boolean focused);
    }
}
