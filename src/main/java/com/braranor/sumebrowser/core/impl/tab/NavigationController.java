/*
 * Keeps a tab's history as a list of TabContent entries, new tab pages and web pages, with
 * currentIndex pointing at the shown one. Loading a different URL pauses and stops the shown
 * entry, drops the entries after it and appends a new one from TabContentFactory. Back and forward
 * first use the shown entry's own history and only then move across entries, and each entry change
 * goes out through NavigationListener. Most other methods forward to the current entry or return a
 * default, while saveState and restoreState turn the titles and URLs into Parcel bytes and back.
 */
package com.braranor.sumebrowser.core.impl.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class NavigationController {

    /**
     * Told of the newly current entry after loadUrl, loadHomePage, goBack or goForward switches
     * entries; Tab's implementation relays it to its observers as onNavigationEntryAdded.
     */
    interface NavigationListener {
        void onEntryChanged(TabContent entry);
    }


    /**
     * Activity, owning tab and tab model are passed to TabContentFactory for every entry this
     * controller creates.
     */
    private final Activity activity;
    private final Tab tab;
    private final TabModelSelector tabModel;

    /**
     * Oldest entry first; entries after currentIndex are the forward history that addEntry
     * discards. The 9 is only an initial capacity, not a limit.
     */
    private final ArrayList<TabContent> entries = new ArrayList<TabContent>(9);

    /**
     * -1 while nothing has been added; getCurrentEntry treats any value outside the list as no
     * entry.
     */
    private int currentIndex = -1;

    private final NavigationListener listener;

    NavigationController(Activity activity, Tab parent, TabModelSelector tabModel, NavigationListener listener) {
        this.activity = activity;
        tab = parent;
        this.tabModel = tabModel;
        this.listener=listener;
    }

    /**
     * Destroys entries of both types, unlike addEntry, which destroys only web pages. currentIndex
     * is left as it is, so getCurrentEntry returns null afterwards because the list is empty.
     */
    public void destroyAll(){
        int size = entries.size();
        for(int i=0;i< size;i++){
            entries.get(i).destroy();
        }
        entries.clear();
    }

    public void loadUrl(LoadUrlParams params) {

        String  url=params.getUrl();
        // A null or empty URL is ignored, so the factory below only receives non-empty URLs.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        TabContent current=getCurrentEntry();
        // Asking again for the URL already shown reloads it inside the same entry with the new
        // params, for example new extra headers, instead of adding a history entry.
        if(current!=null && url.equals(current.getUrl())){
            current.loadUrl(params);
        }else {
            TabContent entry = TabContentFactory.createTab(params, tab, tabModel, activity);
            if (entry != null) {
                // The old entry is paused and stopped but kept in the list, so goBack can return
                // to it.
                if (current != null) {
                    current.onPause();
                    current.stopLoading();
                }
                addEntry(entry);
                listener.onEntryChanged(entry);
            }
        }
    }

    /**
     * Truncates forward history before appending. Example: entries A,B,C,D with currentIndex 1
     * lose D and then C, removed from the end so the lower indices stay valid; E is then appended,
     * giving A,B,E with currentIndex 2. Dropped new tab entries are not destroyed. On an empty
     * list currentIndex goes from -1 to 0.
     */
    private void addEntry(TabContent newEntry) {
        int oldSize=entries.size();
        if(currentIndex>=0 && currentIndex< oldSize -1){
            int i= oldSize -1;
            while (i >= currentIndex + 1) {
                TabContent entry=entries.remove(i);
                if(entry.getType()==TabContent.KWEB_PAGE) {
                    entry.destroy();
                }
                i--;
            }
        }
        entries.add(newEntry);
        currentIndex++;
    }

    /**
     * Does nothing when the shown entry is a new tab page or already has the home page URL; unlike
     * loadUrl, showing the same URL returns without reloading, and no extra headers are passed.
     */
    void loadHomePage() {
        String homepage= BrowserCore.getInstance().getWebSettings().getHomepageUrl();
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            if(entry.getType()==TabContent.KWEB_NEW_TAB || homepage.equals(entry.getUrl())){
                return;
            }
            entry.onPause();
            entry.stopLoading();
        }

        entry=TabContentFactory.createTab(homepage, tab, tabModel, activity);
        // createTab may return null for an empty home page URL; nothing is added then.
        if(entry!=null){
            addEntry(entry);
            listener.onEntryChanged(entry);
        }
    }

    /**
     * True when an earlier entry exists; with currentIndex 0 or -1 it falls back to the current
     * entry's own page history.
     */
    public boolean canGoBack() {
        boolean result = false;
        if (currentIndex > 0) {
            result = true;
        } else {
            TabContent entry = getCurrentEntry();
            if (entry != null && entry.canGoBack()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * In-entry history wins: the controller moves to the previous entry only when the current one
     * cannot go back itself. The entry left behind is paused but not stopped, and it stays in the
     * list so goForward can return to it.
     */
    public void goBack() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            if(entry.canGoBack()){
                entry.goBack();
            }else if(currentIndex>0){
                entry.onPause();
                currentIndex--;
                if(listener!=null){
                    entry=getCurrentEntry();
                    if(entry!=null){
                        entry.onResume();
                        listener.onEntryChanged(entry);
                    }
                }
            }
        }
    }

    /**
     * True when a later entry exists; otherwise it asks the current entry. On an empty list
     * size()-1 is -1, so an index of -1 falls through to the null check.
     */
    public boolean canGoForward() {
        boolean result=false;
        if(currentIndex<entries.size()-1){
            result=true;
        }else{
            TabContent entry=getCurrentEntry();
            if(entry!=null && entry.canGoForward()){
                result=true;
            }
        }

        return result;
    }

    /**
     * Mirrors goBack: the entry's own forward history is used first. Moving to the next entry
     * pauses and stops the current one and resumes the next.
     */
    public void goForward() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            if(entry.canGoForward()){
                entry.goForward();
            }else if (currentIndex < entries.size()-1) {
                entry.onPause();
                entry.stopLoading();
                currentIndex++;
                entry=getCurrentEntry();
                if(entry!=null){
                    entry.onResume();
                    listener.onEntryChanged(entry);
                }
            }
        }
    }

    /**
     * This and the forwarding methods below act on the current entry only and return a neutral
     * value when there is none: false, an empty string, null or -1.
     */
    public boolean isLoading() {
        boolean result=false;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.isLoading();
        }
        return result;
    }

    public void stopLoading(){
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.stopLoading();
        }
    }

    public void reload(){
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.reload();
        }
    }

    public void onResume() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.onResume();
        }
    }

    public void onPause(){
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.onPause();
        }
    }

    public void resumeTimers(){
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.resumeTimers();
        }
    }

    /**
     * An empty result makes Tab.getDisplayTitle fall back to the URL.
     */
    public String getTitle() {
        String result="";
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.getTitle();
        }
        return result;
    }
    public String getUrl() {
        String result="";
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.getUrl();
        }
        return result;
    }
    public String getRealUrl() {
        String result="";
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.getRealUrl();
        }
        return result;
    }
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        Bitmap bitmap=null;

        TabContent entry=getCurrentEntry();
        if(entry!=null){
            bitmap=entry.getBitmap(config, width, height);
        }
        return bitmap;
    }
    public Bitmap getFavicon() {
        Bitmap bitmap=null;

        TabContent entry=getCurrentEntry();
        if(entry!=null){
            bitmap=entry.getFavicon();
        }
        return bitmap;
    }

    int getSecurityLevel() {
        int level=-1;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            level=entry.getSecurityLevel();
        }
        return level;
    }

    void setFindListener(FindListener findListener){
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.setFindListener(findListener);
        }
    }

    void findString(String keyword) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.findString(keyword);
        }
    }

    void findNext(boolean forward) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.findNext(forward);
        }
    }

    void clearFindMatches() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.clearFindMatches();
        }
    }

    public void clearFormData() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.clearFormData();
        }
    }

    void saveWebArchive(String basename, boolean autoname, ResultCallback<String> listener) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.saveWebArchive(basename, autoname,listener);
        }
    }

    public void onUploadResult(int requestCode, int resultCode, Intent intent) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.onUploadResult(requestCode, resultCode,intent);
        }
    }

    public void setForceRoom(boolean forceRoom) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.setForceRoom(forceRoom);
        }
    }

    public void setSwipeRefresh(boolean swipeRefresh) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.setSwipeRefresh(swipeRefresh);
        }
    }

    /**
     * The bounds check covers both the initial -1 and an index left beyond the list, as after
     * destroyAll.
     */
    private TabContent getCurrentEntry(){
        TabContent entry=null;
        if(currentIndex>=0 && currentIndex<entries.size()){
            entry=entries.get(currentIndex);
        }
        return entry;
    }

    public View getView() {
        View view=null;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            view=entry.getView();
        }
        return view;
    }

    public View getProviderView() {
        View view=null;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            view=entry.getProviderView();
        }
        return view;
    }

    /**
     * Null both when there is no entry and when the entry returns null; Tab.hasVideos treats null
     * like an empty list.
     */
    public List<VideoInfo> getVideos() {
        TabContent entry=getCurrentEntry();
        return entry==null?null:entry.getVideos();
    }

    public void startHookVideos() {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.startHookVideos();
        }
    }

    /**
     * False on an empty list; otherwise a type check on the current entry.
     */
    public boolean isNewTabPage() {
        TabContent entry = getCurrentEntry();
        return entry != null && entry.getType() == TabContent.KWEB_NEW_TAB;
    }


    boolean isDesktopUserAgent() {
        boolean result=false;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.isDesktopUserAgent();
        }
        return result;
    }

    void setUseDesktopUserAgent(boolean useDesktop, boolean reloadOnChange) {
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            entry.setUseDesktopUserAgent(useDesktop, reloadOnChange);
        }
    }
    String getUserAgentString() {
        String result="";
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.getUserAgentString();
        }
        return result;
    }

    boolean canScroll() {
        boolean result=false;
        TabContent entry=getCurrentEntry();
        if(entry!=null){
            result=entry.canScroll();
        }
        return result;
    }

    /**
     * Writes a Bundle with keys index, size and item0 to item(size-1), each item holding only the
     * entry's title and URL, so an entry's own back and forward history is not saved. Tab stores
     * the resulting bytes in a TabState.Snapshot with version 2.
     */
    ByteBuffer saveState() {
        ByteBuffer buffer = null;

        Bundle state=new Bundle();
        int size=entries.size();
        state.putInt("index",currentIndex);
        state.putInt("size", size);
        TabContent entry;
        Bundle item;

        for(int i=0;i<size;i++){
            entry=entries.get(i);
            item=new Bundle();
            item.putString("title",entry.getTitle());
            item.putString("url", entry.getUrl());
            state.putBundle("item"+i, item);
        }

        // The Parcel comes from the platform pool and is recycled once marshall has produced its
        // byte array, which the ByteBuffer then wraps.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 1);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        buffer = ByteBuffer.wrap(bytes);

        return buffer;
    }

    /**
     * Reads capacity() bytes from the buffer's current position, so it expects a buffer at
     * position 0 and filled to capacity, like the one saveState wraps; a short read throws, and
     * the catch below drops the whole state. Restored entries are appended to the list, which is
     * empty when Tab calls this from its constructor.
     */
    void restoreState(ByteBuffer buffer) {
        if(buffer!=null){
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                byte[] bytes = new byte[buffer.capacity()];
                buffer.get(bytes);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                Bundle state = parcel.readBundle();
                // A null or empty Bundle leaves the list and currentIndex untouched.
                if (state != null&&!state.isEmpty()) {
                    // The saved index is limited to the last restored entry when entries that
                    // fail to restore make the list shorter.
                    currentIndex=state.getInt("index");
                    // A missing size reads as 0 and restores nothing.
                    int size=state.getInt("size",0);
                    TabContent entry;
                    String url;
                    String title;
                    Bundle item;
                    for(int i=0;i< size;i++){
                        item=state.getBundle("item"+i);
                        // Missing items are skipped, which shortens the list.
                        if(item!=null) {
                            title = item.getString("title");
                            url = item.getString("url");
                            int type = TabContentFactory.classifyUrl(url);
                            entry=null;
                            if (type == TabContent.KWEB_NEW_TAB) {
                                entry=TabContentFactory.createTab("ume://newtab/", tab, tabModel, activity);
                            } else if (type == TabContent.KWEB_PAGE) {
                                entry=TabContentFactory.createRestoredWebPage(title, url, activity, tab);
                            }
                            if(entry!=null) {
                                entries.add(entry);
                            }

                        }


                    }
                    // Example: if every item is dropped, the list is empty and min gives -1, so
                    // getCurrentEntry returns null; with index 3 saved and one of four items
                    // dropped, the index becomes 2.
                    currentIndex=Math.min(currentIndex, entries.size()-1);
                }
            } catch (Exception e) {
                // An unreadable saved state is ignored.
            } finally {
                // Recycled in finally so the pooled Parcel is returned even when reading fails.
                if (parcel != null) {
                    parcel.recycle();
                }
            }

        }
    }
}
