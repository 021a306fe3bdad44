package com.braranor.browser.homeview;

/**
 * Callbacks from the home page into the hosting browser.
 */
public interface BrowserDelegate {

  /**
   * Called when the feed news view is closed
   */
  void onFeedNewsClosed();

  boolean isFeedNewsVisible();

  void showFeedNews();

  void refreshFeedNews();


  void showSearchInputView(String text);


  void onShowMultiWindow();

  void onHideMultiWindow();

  void onShowPopupMenu();

}
