/*
 * Common interface of the entries NavigationController keeps in a tab's history; the controller
 * forwards its calls to the current entry and uses getType to tell the two entry kinds apart.
 */
package com.braranor.sumebrowser.core.impl.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.braranor.sumebrowser.core.apis.FindListener;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;

import java.util.List;

public interface TabContent {

    /**
     * Type codes returned by getType and by TabContentFactory.classifyUrl, which uses -1 for an
     * empty URL with no type.
     */
    int KWEB_PAGE = 2;
    int KWEB_NEW_TAB = 1;

    View getView();

    View getProviderView();

    String getTitle();

    String getUrl();

    String getRealUrl();

    Bitmap getBitmap(Bitmap.Config config, int maxWidth, int maxHeight);

    Bitmap getFavicon();

    void onResume();

    void onPause();

    boolean isLoading();

    /**
     * NavigationController calls this instead of creating an entry when the requested URL equals
     * getUrl.
     */
    void loadUrl(LoadUrlParams param);

    void stopLoading();

    void reload();

    void resumeTimers();

    /**
     * Reports the entry's own history; the controller checks it before moving between entries.
     */
    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void destroy();

    void clearFindMatches();

    void clearFormData();

    boolean isDesktopUserAgent();

    String getUserAgentString();

    boolean canScroll();

    void setUseDesktopUserAgent(boolean useDesktop, boolean reloadOnChange);

    int getType();

    int getSecurityLevel();

    void setFindListener(FindListener findListender);

    void findString(String keyword);

    void findNext(boolean forward);

    void saveWebArchive(String basename, boolean autoname, ResultCallback<String> listener);

    void onUploadResult(int requestCode, int resultCode, Intent data);

    List<VideoInfo> getVideos();

    void startHookVideos();

    void setForceRoom(boolean forceRoom);
    void setSwipeRefresh(boolean swipeRefresh);
}
