/*
 * Hosts the browser's main screen: it wires the web tab area, toolbar, bottom bar, home page,
 * search input, tab switcher, popup menus, fullscreen handling and video sniffer around one shared
 * tab selector. onCreate builds these parts in a fixed order, because later parts take earlier
 * ones as arguments, then restores or opens tabs and hands the launch intent to IntentDispatcher.
 * Child views reach back through the BrowserDelegate callbacks, and settings, sniffer and
 * screenshot changes arrive as codes on the app-wide Otto bus. onDestroy releases the parts and
 * unregisters from the bus, and the back key closes overlays first and then the tab or the app.
 */
package com.braranor.browser.mini;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.mini.web.browser.R;
import com.squareup.otto.Subscribe;
import com.braranor.bookmark.UniteActivity;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.mini.settings.adblock.AdblockSettingsActivity;
import com.braranor.browser.mini.ui.fullscreen.FullscreenManager;
import com.braranor.browser.mini.ui.bottombar.Bottombar;
import com.braranor.browser.mini.ui.compositor.CompositorViewHolder;
import com.braranor.browser.mini.ui.findinpage.FindToolbarManager;
import com.braranor.browser.mini.ui.home.HomeViewManager;
import com.braranor.browser.mini.ui.multiwindow.MultiWindowController;
import com.braranor.browser.mini.ui.policy.PrivacyPolicyListener;
import com.braranor.browser.mini.ui.policy.PrivacyPolicyView;
import com.braranor.browser.mini.ui.popupmenu.PopupMenuController;
import com.braranor.browser.mini.ui.searchinput.SearchInputController;
import com.braranor.browser.mini.ui.sniffer.FindVideoTipView;
import com.braranor.browser.mini.ui.sniffer.ImageDialogController;
import com.braranor.browser.mini.ui.sniffer.VideoTipController;
import com.braranor.browser.mini.ui.toolbar.Toolbar;
import com.braranor.browser.mini.ui.toolbar.ToolbarPresenter;
import com.braranor.browser.mini.ui.toolbar.ToolbarTabAdapter;
import com.braranor.browser.scrawl.BitmapCache;
import com.braranor.browser.scrawl.ScreenshotCapturer;
import com.braranor.browser.scrawl.ScreenshotOpener;
import com.braranor.browser.scrawl.ScreenshotUtils;
import com.braranor.commonview.widget.ToastHelper;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.constant.Constants;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.LanguageUtils;
import com.braranor.commontools.utils.PhoneInfo;
import com.braranor.commontools.utils.StatusBarUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.contextmenu.ShareImageTask;
import com.braranor.sumebrowser.core.impl.d.NewTab;
import com.braranor.sumebrowser.core.impl.js.sniffer.ResourceInfo;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;

import java.util.Arrays;

/**
 * Acts as the BrowserDelegate for the toolbar, bottom bar, home view and tab switcher, so their
 * buttons call straight back into this activity.
 */
public class BrowserActivity extends BaseBrowserActivity implements BrowserDelegate {
    private Bottombar mBottomBar;
    private PopupMenuController mPopupMenuManager;
    private FullscreenManager mFullscreenManager;
    private HomeViewManager mHomeViewManager;
    private ToolbarPresenter mToolbarManager;
    private Toolbar mToolBar;
    private FindToolbarManager mFindToolbarManager;

    private View mControlContainer;
    private MultiWindowController mMultiWindowManager;
    private SearchInputController mSearchInputManager;
    private CompositorViewHolder mCompositorViewHolder;
    private VideoTipController mSnifferManager;
    /**
     * Kept in a field so releaseKeyboardEvent can remove the same listener instance that
     * initKeyboardEvent added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Pixel threshold for spotting the soft keyboard, set once in initKeyboardEvent from 150dp.
     */
    private int mDiffKeyboardHeight;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mTouchTime = 0;
    private ImageDialogController mTipManager;
    /**
     * A second back press within 2000 ms of the toast closes the activity.
     */
    private static final long EXIT_WAIT_TIME = 2000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, since the views, mTabModelSelector and settings used below
        // are read from there.
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();
        // Must run first: the later init steps read mCompositorViewHolder, mToolBar, mBottomBar
        // and mControlContainer from it.
        initViews();
        initCompositorViewHolder();
        // The home view manager exists before the toolbar and search callbacks, which call into
        // it.
        initNativePage();
        initMultiWindowManager();
        initSearchInputManager();
        initToolbar();
        initBottombar();
        // Runs after initToolbar because it passes the new FullscreenManager to mToolbarManager.
        initFullScreenManager();
        initPopupMenuManager();
        initSnifferManager();
        // Needs mCompositorViewHolder and mBottomBar, which initViews has already set.
        initKeyboardEvent();
        // Tabs are restored or opened only after all views and controllers are attached, so they
        // see the first active tab.
        initializeState();
        onNightModeChange(mWebSettings.isNightMode());
        initGDPRView();
        initVideoTipManager();
        // Registering before dispatching the intent lets bus events from opening the intent's URL
        // reach this activity.
        AppBus.getInstance().register(this);
        IntentDispatcher.dispatchIntent(this, mTabModelSelector, getIntent());
        long interval = System.currentTimeMillis() - startTime;
        // Logs how many milliseconds the whole setup took.
        UmeLogger.i("BrowserActivity time=%d",interval);
    }

    @Override
    protected void onDestroy() {
        // Release steps run after super.onDestroy; each one null-checks or unhooks a part so
        // listeners stop calling into the dead activity.
        super.onDestroy();
        releaseToolbar();
        releaseBottombar();
        releaseNativePage();
        releaseKeyboardEvent();
        releaseCompositorViewHolder();
        releaseSnifferManager();
        releaseSearchInputManager();
        releaseTipManager();
        // Pairs with the register call in onCreate; Otto would otherwise keep delivering events to
        // this instance.
        AppBus.getInstance().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tab state is saved on each pause, not only on exit, so it can be restored when the
        // setting asks for it on the next start.
        if (mAppSettings.isRestoreTabsOnStartup()) {
            mTabModelSelector.saveState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        UmeLogger.i("BrowserActivity onLowMemory");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the permission results below, see this
        // newest intent and not the launch intent.
        setIntent(intent);
        IntentDispatcher.dispatchIntent(mContext, mTabModelSelector, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the tab in front is resumed, along with its JavaScript timers.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.resume();
            tab.resumeTimers();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Open menus and the tab switcher are closed rather than laid out again for the new size,
        // while the home grid and fullscreen offsets are redrawn.
        super.onConfigurationChanged(newConfig);
        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isPopMenuShown()) {
                mPopupMenuManager.hidePopMenuAnimated();
            }
            if (mPopupMenuManager.isToolsMenuShown()) {
                mPopupMenuManager.hideToolsMenu();
            }
        }
        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
        }
        if (mHomeViewManager != null) {
            mHomeViewManager.refreshTopSites();
        }
        if (mFullscreenManager != null) {
            mFullscreenManager.refreshLayout();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the topmost overlay first, in this order: tab switcher, popup menu, tools
        // menu, search input; each returns so one press closes one thing.
        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
            return;
        }

        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isPopMenuShown()) {
                mPopupMenuManager.hidePopMenuAnimated();
                return;
            } else if (mPopupMenuManager.isToolsMenuShown()) {
                mPopupMenuManager.hideToolsMenu();
                return;
            }
        }

        if (mSearchInputManager != null && mSearchInputManager.isShown()) {
            // The home view is made visible again because opening the search input hides it.
            mSearchInputManager.hide();
            if (mHomeViewManager != null) {
                mHomeViewManager.setHomeViewVisible(true);
            }
            return;
        }

        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null && !tab.isClosing()) {
            // For the current tab: close the news feed on the home page, else go back in history,
            // else close the tab if it should close on back and others remain, else start the
            // two-press exit.
            if (tab.isNewTabPage() && mHomeViewManager.isFeedNewsShowing()) {
                mHomeViewManager.closeFeedNews();
            } else if (tab.canGoBack()) {
                tab.goBack();
            } else if (tab.shouldCloseOnBack() && mTabModelSelector.getCurrentModel().getCount() > 1) {
                mTabModelSelector.closeTab(tab);
            } else {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    private void initViews() {
        // The view ids are short resource names, and the casts fail at startup if the layout puts
        // a different view type there.
        mCompositorViewHolder = (CompositorViewHolder) findViewById(R.id.dd);
        mControlContainer = findViewById(R.id.v2);

        mToolBar = (Toolbar) findViewById(R.id.uz);
        mBottomBar = (Bottombar) findViewById(R.id.c3);
    }

    private void initCompositorViewHolder() {
        // The toolbar and bottom bar heights are passed as dimension resource ids, not pixel
        // values.
        mCompositorViewHolder.initialize(
                mTabModelSelector,
                com.braranor.commontools.R.dimen.toolbar_height,
                com.braranor.commontools.R.dimen.bottombar_height);
    }

    private void releaseCompositorViewHolder() {
        if (mCompositorViewHolder != null) {
            mCompositorViewHolder.clearFullscreenListener();
            mCompositorViewHolder = null;
        }
    }

    private void initToolbar() {
        mToolbarManager = new ToolbarPresenter(
                mToolBar,
                mBottomBar,
                mTabModelSelector,
                new ToolbarTabAdapter() {
                    @Override
                    public void onActiveTabChanged(Tab tab) {
                        // Each tab switch updates the status bar color, and switching to a home
                        // page also refreshes the ad-block figures shown there.
                        updateStatusBarStyle();
                        if(tab != null && tab.isNewTabPage()) {
                            updateHomeAdBlockInfo();
                        }
                    }
                });
        // The find bar shares the tab selector so it searches in whichever tab is current when
        // show() is called.
        mFindToolbarManager = new FindToolbarManager(this, mTabModelSelector, null);
        // Toolbar clicks come back to this activity's BrowserDelegate methods.
        mToolBar.setDelegate(this);
    }

    private void updateHomeAdBlockInfo() {
        if(mHomeViewManager != null) {
            mHomeViewManager.refreshAdBlock();
        }
    }

    private void releaseToolbar() {
        if (mToolbarManager != null) {
            // Detaching stops the presenter from getting tab changes after the activity is gone.
            mToolbarManager.detachObserver();
            mToolbarManager = null;
        }
    }

    private void initBottombar() {
        mBottomBar.setBrowserDelegate(this);
        // The menu icons differ between incognito and normal mode, and case 260 in
        // onSettingsChanged calls this again when the mode changes.
        mBottomBar.setMenuIcons(mWebSettings.isIncognitoMode());
        // The home button icon depends on whether privacy space is on; case 261 in
        // onSettingsChanged reapplies it.
        boolean isPrivacySpaceEnable = DataProvider.getInstance().getPrivacySpaceProvider()
                .isPrivacySpaceEnable();
        mBottomBar.setHomeIcon(isPrivacySpaceEnable);
    }

    private void releaseBottombar() {
        mBottomBar.setBrowserDelegate(null);
    }

    private void initFullScreenManager() {
        // The fullscreen manager moves the control container and bottom bar; it is then given to
        // the compositor and toolbar presenter so all three agree on the offsets.
        mFullscreenManager = new FullscreenManager(this, mTabModelSelector, mControlContainer,
                com.braranor.commontools.R.dimen.toolbar_height, mBottomBar,
                com.braranor.commontools.R.dimen.bottombar_height);
        mCompositorViewHolder.setFullscreenManager(mFullscreenManager);
        mToolbarManager.setFullscreenManager(mFullscreenManager);
    }

    void initPopupMenuManager() {
        mPopupMenuManager = new PopupMenuController(this,
                mTabModelSelector,
                (ViewGroup) findViewById(R.id.p_),
                (ViewGroup) findViewById(R.id.v6),
                new PopupMenuController.MenuActionListener() {
                    @Override
                    public void onFindRequested() {
                        // The find bar's show is the response to the menu's find-in-page action.
                        mFindToolbarManager.show();
                    }

                    @Override
                    public void onNightModeChanged(boolean isNightMode) {
                        onNightModeChange(isNightMode);
                    }

                    @Override
                    public void onExitRequested() {
                        // Exiting from the menu skips the press-back-again toast.
                        exitAppNotHint();
                    }
                });
    }

    void initMultiWindowManager() {
        // The tab switcher gets this activity as its delegate, which is how onHideMultiWindow gets
        // called.
        mMultiWindowManager = new MultiWindowController(
                this,
                mTabModelSelector,
                (ViewGroup) findViewById(R.id.nc),
                this);
    }

    void initSearchInputManager() {
        mSearchInputManager = new SearchInputController(this, (ViewGroup) findViewById(R.id.r_));
        mSearchInputManager.setListener(new SearchInputController.VisibilityListener() {
            @Override
            public void onHidden() {
                // When the search input closes, the home view comes back and the status bar
                // returns to the page's color.
                if (mHomeViewManager != null) {
                    mHomeViewManager.setHomeViewVisible(true);
                }
                updateStatusBarStyle();
            }

            @Override
            public void onRefresh() {
                if (mHomeViewManager != null) {
                    mHomeViewManager.refreshSearchBox();
                }
            }
        });
    }

    private void initNativePage() {
        mHomeViewManager = new HomeViewManager(this);
        mHomeViewManager.setBrowserDelegate(this);
        // NewTab holds the home view statically, so tabs showing the new-tab page display this
        // activity's home view; releaseNativePage clears it.
        NewTab.setView(mHomeViewManager.getView());
        NewTab.setTitle(mContext.getString(com.braranor.commontools.R.string.menu_new_tab));
    }

    private void releaseNativePage() {
        NewTab.release();
        if (mHomeViewManager != null) {
            mHomeViewManager.release();
        }
    }

    void initSnifferManager() {
        // The sniffer gets a toolbar child view and a tip view so it can show a hint when a page
        // has video.
        mSnifferManager = new VideoTipController(
                this,
                mTabModelSelector,
                mToolBar.findViewById(R.id.x9),
                (FindVideoTipView) findViewById(R.id.x4));
    }

    void releaseSnifferManager() {
        if (mSnifferManager != null) {
            mSnifferManager.dismiss();
        }
    }

    // Hides the bottom bar while the soft keyboard takes up part of the screen.
    void initKeyboardEvent() {
        // 150dp in pixels; on a screen with density 3.0 this is 450 px.
        mDiffKeyboardHeight = DensityUtils.dip2px(mContext, 150);
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (getCurrentTab() != null) {
                        // The keyboard shrinks the holder but not the root view, so a gap above
                        // the threshold means the keyboard is open; e.g. root 1920 px, holder 1200
                        // px gives 720 > 450, so the bottom bar hides.
                        if ((mCompositorViewHolder.getRootView().getHeight() - mCompositorViewHolder
                                .getHeight())
                                > mDiffKeyboardHeight) {
                            mBottomBar.setVisibility(View.GONE);
                        } else {
                            mBottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        mCompositorViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    void releaseKeyboardEvent() {
        mCompositorViewHolder.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private void initializeState() {
        if (mAppSettings.isRestoreTabsOnStartup()) {
            // Restoring runs only when the user chose to restore tabs; otherwise the models start
            // empty.
            mTabModelSelector.restoreState();
        }
        mTabModelSelector.setStartupFlag(true);
        // Opens a fresh tab when nothing could be restored.
        boolean hasAnyTabs = mTabModelSelector.getCurrentModel().getCount() > 0
                || mTabModelSelector.getRestorableCount() > 0;
        // A new normal tab is also opened when the current index is 0, even if tabs were restored.
        if (!hasAnyTabs || mTabModelSelector.getCurrentIndex() == 0) {
            // getModel(false) picks the non-incognito model for the new tab.
            mTabModelSelector.getModel(false).openNewTab();
        }
    }

    private void releaseSearchInputManager() {
        if (mSearchInputManager != null) {
            mSearchInputManager.onDestroy();
        }
    }

    private void exitApp() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at time T shows the toast and stores T; a press at T+1500 finishes the
        // activity, while one at T+2500 shows the toast again and stores the new time.
        if (currentTime - mTouchTime >= EXIT_WAIT_TIME) {
            Toast.makeText(mContext, com.braranor.commontools.R.string.quit_press_back_again, Toast.LENGTH_LONG).show();
            mTouchTime = currentTime;
        } else {
            finish();
        }
    }

    private void exitAppNotHint() {
        finish();
    }


    private void onNightModeChange(boolean isNightMode) {
        if (isNightMode) {
            Window localWindow = this.getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            // In night mode the window brightness is fixed at half.
            localLayoutParams.screenBrightness = 0.5F;
            localWindow.setAttributes(localLayoutParams);
        } else {
            Window localWindow = this.getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            // -1 is WindowManager's no-override value, handing brightness back to the system
            // setting.
            localLayoutParams.screenBrightness = -1F;
            localWindow.setAttributes(localLayoutParams);
        }
    }

    private void updateStatusBarStyle() {
        boolean isNightMode = mWebSettings.isNightMode();
        // With no current tab the page is treated as the native home page.
        boolean isNativyPage = true;
        int backgroundColor = 0;
        final Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            isNativyPage = tab.isNewTabPage();
        }

        boolean isFeedNewsPage = mHomeViewManager.isFeedNewsShowing();
        boolean isSearchInputView = mSearchInputManager.isShown();
        boolean isMultiWindowView = mMultiWindowManager.isShowing();

        // The first match wins: search input, then tab switcher, then home page with news feed,
        // then plain home page, then a web page.
        if (isSearchInputView) {
            backgroundColor = ContextCompat.getColor(mContext, com.braranor.commontools.R.color.statusbar_searchbar_color);
        } else if (isMultiWindowView) {
            backgroundColor = ContextCompat.getColor(mContext, com.braranor.commontools.R.color.statusbar_multiwindow_color);
        } else if (isFeedNewsPage && isNativyPage) {
            backgroundColor = ContextCompat
                    .getColor(mContext, com.braranor.commontools.R.color.statusbar_home_feednews_color);
        } else if (isNativyPage) {
            backgroundColor = ContextCompat
                    .getColor(mContext, com.braranor.commontools.R.color.statusbar_home_nativepage_color);
        } else {
            backgroundColor = ContextCompat
                    .getColor(mContext, com.braranor.commontools.R.color.statusbar_home_webpage_color);
        }

        // A color that resolves to 0 leaves the status bar unchanged.
        if (backgroundColor != 0) {
            StatusBarUtils.setStatusBarColor(this, backgroundColor);
        }
    }

    private void initVideoTipManager() {
        // The tip dialog is shown only on the first run after install.
        boolean needToShow = DataProvider.getInstance().getAppSettings().isFirstInstall();
        if (needToShow) {
            mTipManager = new ImageDialogController(this);
            mTipManager.show();
        }
    }

    private void releaseTipManager() {
        if (mTipManager != null) {
            mTipManager.dismiss();
        }
    }

    // Shows the privacy policy dialog once for users in EU countries.
    private void initGDPRView() {
        // The stored flag records whether the dialog was already shown.
        final boolean showGDPR = mAppSettings.isGDPRViewShow();
        String country = PhoneInfo.getInstance(this).getCountry(this);
        // The country is matched as a substring of the joined EU list, e.g. "[DE, FR,
        // …]".contains("FR") is true.
        if (!showGDPR && Arrays.toString(Constants.EUCountry).contains(country)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            final PrivacyPolicyView view = new PrivacyPolicyView(this);
            builder.customView(view, false);
            final MaterialDialog dialog = builder.show();
            Window win = dialog.getWindow();
            if (win != null) {
                win.setGravity(Gravity.BOTTOM);
                win.setWindowAnimations(R.style.kd);
            }
            view.setOperateListener(new PrivacyPolicyListener() {
                @Override
                public void onReject() {
                    // Rejecting only logs and closes the dialog; the flag was already set when the
                    // dialog opened.
                    UmeAnalytics.logEvent(mContext, "privacy_policy_deny");
                    dialog.dismiss();
                }

                @Override
                public void onAccept() {
                    UmeAnalytics.logEvent(mContext, "privacy_policy_accept");
                    mAppSettings.setGDPRViewShow(true);
                    dialog.dismiss();
                }
            });
            // Set right after the dialog opens, so it is not shown again on later starts whatever
            // the user picks.
            mAppSettings.setGDPRViewShow(true);
        }
    }

    @Override
    public void onShowPopupMenu() {
        // Calls while the popup menu is already showing do nothing.
        if (mPopupMenuManager != null && !mPopupMenuManager.isPopMenuShown()) {
            mPopupMenuManager.showPopMenu();
        }
    }

    @Override
    public void onShowMultiWindow() {
        if (mMultiWindowManager != null) {
            // The same button toggles the tab switcher, and the status bar color is recomputed
            // after each change.
            if (mMultiWindowManager.isShowing()) {
                mMultiWindowManager.hide();
                updateStatusBarStyle();
            } else {
                mMultiWindowManager.show();
                updateStatusBarStyle();
            }
        }
    }

    @Override
    public void onHideMultiWindow() {
        // The tab switcher has already closed; only the status bar color is updated.
        if (mMultiWindowManager != null) {
            updateStatusBarStyle();
        }
    }

    public void onAddNewTab() {
        // The new tab goes to the model at the selector's default index.
        mTabModelSelector.getModel(mTabModelSelector.getDefaultIndex()).openNewTab();
    }

    @Override
    public void showSearchInputView(String query) {
        showSearchInput(query);
    }

    @Override
    public void showFeedNews() {
        if (mHomeViewManager != null) {
            mHomeViewManager.showFeedNews();
            updateStatusBarStyle();
        }
    }

    @Override
    public void refreshFeedNews() {
        if (mHomeViewManager != null) {
            // The feed is paused here, not reloaded.
            mHomeViewManager.pauseFeedNews();
        }
    }

    @Override
    public void onFeedNewsClosed() {
        mBottomBar.refreshBar();
        updateStatusBarStyle();
    }

    @Override
    public boolean isFeedNewsVisible() {
        // Reports false until the home view manager exists.
        return mHomeViewManager != null ? mHomeViewManager.isFeedNewsShowing() : false;
    }

    public void onEditModeChanged(boolean isEdit) {

    }

    public void onSearchEngineChanged() {

    }

    public void onOpenInNewTab(String url) {
        // The current tab is passed as the parent of the long-press tab; FOREGROUND and BACKGROUND
        // launch types decide whether the new tab takes focus.
        mTabModelSelector.createTab(url,
                TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND,
                mTabModelSelector.getCurrentTab(),
                false);
    }

    public void onOpenInBackground(String url) {
        mTabModelSelector.createTab(url,
                TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND,
                mTabModelSelector.getCurrentTab(),
                false);
    }

    /**
     * Otto calls this for every posted BusEvent; unknown codes fall to default and do nothing.
     */
    @Subscribe
    public void onSettingsChanged(BusEvent event) {
        int eventCode = event.getCode();
        switch (eventCode) {
            case 256:
                // Code 256 makes the fullscreen manager re-check the current tab.
                if (mFullscreenManager != null) {
                    mFullscreenManager.onTabChanged(mTabModelSelector.getCurrentTab());
                }
                break;

            case 258:
                Tab tab = mTabModelSelector.getCurrentTab();
                if (tab != null) {
                    // Codes 258 and 259 copy the force-zoom and pull-to-refresh settings to the
                    // current tab only.
                    tab.setForceRoom(mWebSettings.isForceZoom());
                }
                break;

            case 259:
                Tab tab2 = mTabModelSelector.getCurrentTab();
                if (tab2 != null) {
                    tab2.setSwipeRefresh(mWebSettings.isPullRefresh());
                }
                break;

            case 257:
                // Code 257 shows the two slide-back edge views only when slide back is on and the
                // layout is left-to-right.
                int visible = (mAppSettings.isAllowSlideBack() && !LanguageUtils
                        .isRtl()) ? View.VISIBLE : View.GONE;
                findViewById(R.id.xd).setVisibility(visible);
                findViewById(R.id.xe).setVisibility(visible);
                break;

            case 260:
                mBottomBar.setMenuIcons(mWebSettings.isIncognitoMode());
                break;

            case 261:
                // Code 261 reloads the top sites, the search input resources and the home icon.
                mHomeViewManager.refreshTopSites();
                mSearchInputManager.reloadResources();
                boolean isPrivacySpaceEnable = DataProvider.getInstance().getPrivacySpaceProvider()
                        .isPrivacySpaceEnable();
                mBottomBar.setHomeIcon(isPrivacySpaceEnable);
                break;

            case 769:
                try {
                    if (mSnifferManager != null) {
                        // The event data must be a ResourceInfo; a wrong type throws
                        // ClassCastException, which is caught and printed.
                        ResourceInfo info = (ResourceInfo) event.getData();
                        mSnifferManager.onSnifferUpdated(info);
                        mToolBar.setBookmarked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 770:
                try {
                    if (mSnifferManager != null) {
                        // Code 770 carries the page URL as a String and is cast the same way.
                        String url = (String) event.getData();
                        mSnifferManager.onPageUrlChanged(url);
                        mToolBar.setBookmarked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1027:
                // Code 1027 hides the home view and opens an empty search input.
                mHomeViewManager.setHomeViewVisible(false);
                showSearchInput(null);
                break;

            case 1031:
                UniteActivity.startActivity(this, 0, true);
                break;

            case 518:
                // Code 518 unboxes its data as a Boolean, so null or non-boolean data throws here.
                boolean enabled = (boolean) event.getData();
                if (mHomeViewManager != null) {
                    mHomeViewManager.setFeedNewsActive(enabled);
                }
                break;
            case 1539:
                AdblockSettingsActivity.startActivity(this, mAppSettings.isNightMode());
                break;

            case 1541:
                if (mHomeViewManager != null) {
                    mHomeViewManager.refreshSearchBox();
                }
                break;
            default:
                break;
        }
    }

    private void showSearchInput(String query) {
        if (mSearchInputManager != null) {
            // In incognito mode the search input keeps no history.
            mSearchInputManager
                    .setNoHistory(mWebSettings.isIncognitoMode());
            mSearchInputManager.show(query);
            updateStatusBarStyle();
        }
    }

    @Subscribe
    public void onScreenshotEvent(BusEvent busEvent) {
        switch (busEvent.getCode()) {
            // Codes 512 and 514 capture the screen with the bottom bar height passed in, then post
            // 516 to report that the capture ran.
            case 514:
            case 512:
                ScreenshotUtils.captureScreen(this, mBottomBar.getHeight());
                AppBus.getInstance().post(new BusEvent(516));
                break;
            case 515:
                Tab tab = mTabModelSelector.getCurrentTab();
                if (tab != null) {
                    boolean isHomePage = tab.isNewTabPage();
                    if (isHomePage) {
                        ScreenshotUtils.captureScreen(this, mBottomBar.getHeight());
                    } else {
                        // Web pages are captured from the tab's WebView into the shared
                        // BitmapCache, which holds one bitmap and is cleared before the new one is
                        // stored.
                        WebView webView = (WebView) tab.getView();
                        try {
                            Bitmap bitmap = ScreenshotCapturer.capture(mContext, webView);
                            BitmapCache.getInstance().clear();
                            BitmapCache.getInstance().bitmap = bitmap;
                        } catch (OutOfMemoryError e) {
                            ToastHelper
                                    .show(this, getString(com.braranor.commontools.R.string.too_large_capture_pic));
                        }
                    }
                    AppBus.getInstance().post(new BusEvent(516));
                }
                break;
            case 517:
                ScreenshotOpener opener = new ScreenshotOpener(this);
                // Code 517 carries the saved screenshot path as a String.
                opener.path = (String) busEvent.getData();
                opener.showToast();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to ScanResultHandler, which sorts it out by requestCode.
        ScanResultHandler.handleActivityResult(mContext, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 18:
                // Request 18 saves the page only when every permission was granted.
                if (PermissionsChecker.hasAllPermissionsGranted(grantResults) && mPopupMenuManager != null) {
                    mPopupMenuManager.savePage();
                }
                break;
            case 1793:
                Intent intent = getIntent();
                if (intent != null) {
                    // Request 1793 resumes a download from the extras of the current intent,
                    // whatever the grant results.
                    DownloadHelper.restoreDownload(this, intent.getExtras());
                }
                break;
            case 1540:
                if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                    Intent intentShareImage = getIntent();
                    if (intentShareImage != null && intentShareImage.getExtras()!= null) {
                        // Request 1540 shares the image whose URL is in the intent's
                        // "shareImageUrl" extra once every permission is granted.
                        ShareImageTask imageTask = new ShareImageTask(BrowserActivity.this,intentShareImage.getExtras().getString("shareImageUrl"));
                        imageTask.share();
                    }
                }
                break;
            default:
                break;
        }
    }
}
