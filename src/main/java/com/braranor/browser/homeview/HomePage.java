package com.braranor.browser.homeview;

import android.view.View;

/**
 * The home page as the browser sees it (HomeViewManager holds it by this type).
 */
public interface HomePage {

  /**
   * The view the home page draws into.
   */
  View getView();

  void release();

  void resume();

  void setBrowserDelegate(BrowserDelegate delegate);

  void showFeedNews();

  void closeFeedNews();

  /** Refreshes the feed page now showing. */
  void pauseFeedNews();

  boolean isFeedNewsShowing();

  /**
   * Rebuilds the top-sites grid from its data.
   */
  void refreshTopSites();

  /** Lets the feed pager take horizontal drags from the CellTick view or not (bus code 518). */
  void setFeedNewsActive(boolean active);

  void setHomeViewVisible(boolean visible);

  void refreshAdBlock();

  void refreshSearchBox();
}
