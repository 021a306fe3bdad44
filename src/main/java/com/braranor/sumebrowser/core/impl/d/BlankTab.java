/*
 * Implements TabContent as an inert tab: each method either does nothing or returns a fixed
 * neutral value such as null, 0, false or an empty string. It is package-private and lets
 * subclasses like NewTab override only the few methods whose values differ.
 */
package com.braranor.sumebrowser.core.impl.d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.tab.TabContent;

import java.util.List;

class BlankTab implements TabContent {

    BlankTab() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void loadUrl(LoadUrlParams param) {

    }

    /**
     * Returns null, so callers that attach the tab's view get nothing to display unless a subclass
     * overrides this.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public View getProviderView() {
        return null;
    }

    /**
     * Type 0 marks a plain blank tab, and NewTab overrides this to return 1.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Title, URL and real URL return empty strings rather than null, so string operations on them
     * do not fail.
     */
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getRealUrl() {
        return "";
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        return null;
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public int getSecurityLevel() {
        return 0;
    }

    /**
     * Both navigation checks answer false, so callers that check first never reach the empty
     * goBack and goForward.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {

    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void goForward() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void resumeTimers() {

    }

    /**
     * Never reports loading, which makes stopLoading and reload harmless no-ops.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void stopLoading() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void setFindListener(FindListener listener) {

    }

    @Override
    public void findString(String str) {

    }

    @Override
    public void findNext(boolean next) {

    }

    @Override
    public void clearFindMatches() {

    }

    @Override
    public void clearFormData() {

    }

    @Override
    public boolean isDesktopUserAgent() {
        return false;
    }

    @Override
    public void setUseDesktopUserAgent(boolean use, boolean reload) {

    }

    @Override
    public String getUserAgentString() {
        return "";
    }

    @Override
    public boolean canScroll() {
        return false;
    }

    /**
     * The callback is never invoked, so a caller waiting on it gets no result.
     */
    @Override
    public void saveWebArchive(String fileName, boolean autoName, ResultCallback<String> callback) {

    }

    @Override
    public void onUploadResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setForceRoom(boolean enable) {

    }

    @Override
    public void setSwipeRefresh(boolean enable) {

    }

    /**
     * Returns null rather than an empty list, so a caller that iterates the result needs a null
     * check.
     */
    @Override
    public List<VideoInfo> getVideos() {
        return null;
    }

    @Override
    public void startHookVideos() {
    }
}
