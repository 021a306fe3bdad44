/*
 * Wraps one HomeView behind the HomePage interface and passes each call straight through, adding
 * no state of its own beyond the context. The HomeView is built in the constructor, and getView
 * hands its view to the host to place in a layout. release frees the home page and drops the
 * context.
 */
package com.braranor.browser.mini.ui.home;

import android.content.Context;
import android.view.View;

import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.homeview.HomePage;
import com.braranor.browser.homeview.HomeView;

public class HomeViewManager {
    private Context context;
    private HomePage homePage;

    public HomeViewManager(Context context) {
        this.context = context;
        homePage = new HomeView(context);
    }

    public View getView() {
        return homePage.getView();
    }

    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        homePage.setBrowserDelegate(browserDelegate);
    }

    public void resume() {
        homePage.resume();
    }

    public void refreshTopSites() {
        homePage.refreshTopSites();
    }

    public void showFeedNews() {
        homePage.showFeedNews();
    }

    public void closeFeedNews() {
        homePage.closeFeedNews();
    }

    public void pauseFeedNews() {
        homePage.pauseFeedNews();
    }

    public boolean isFeedNewsShowing() {
        return homePage.isFeedNewsShowing();
    }

    public void setFeedNewsActive(boolean show) {
        homePage.setFeedNewsActive(show);
    }

    public void setHomeViewVisible(boolean show) {
        homePage.setHomeViewVisible(show);
    }

    public void refreshAdBlock() {
        homePage.refreshAdBlock();
    }

    public void refreshSearchBox() {
        homePage.refreshSearchBox();
    }

    /**
     * The home page is released before the context is cleared; the manager still holds its
     * HomeView reference afterwards.
     */
    public void release() {
        homePage.release();
        this.context = null;
    }
}
