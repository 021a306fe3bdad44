/*
 * Runs the browser's two overlay menus: a main menu and a tools panel. Each is hosted in its own
 * container, which also acts as a dimming mask. Each menu layout is built on first show and
 * refreshed from the current tab and web settings every time it is shown. Item taps reach
 * onMenuItemClick, which sends each id to an action that opens an activity, toggles a setting or
 * acts on the current tab, and then hides a container. Actions that need the host, such as exit,
 * night-mode follow-up and find-in-page, are passed out through MenuActionListener.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mini.web.browser.R;
import com.braranor.bookmark.UniteActivity;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.offline.IOfflineProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.downloadprovider.DownloadActivity;
import com.braranor.browser.downloadprovider.SortActivity;
import com.braranor.browser.mini.BrowserActivity;
import com.braranor.browser.mini.settings.SettingsActivity;
import com.braranor.browser.mini.settings.adblock.AdblockSettingsActivity;
import com.braranor.browser.mini.ui.privacyspace.PrivacySpaceDialogHelper;
import com.braranor.browser.scrawl.ScreenshotUtils;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.SdCardUtils;
import com.braranor.commontools.utils.ShareUtils;
import com.braranor.commontools.utils.TranslateUtils;
import com.braranor.commonview.toast.ToastFactory;
import com.braranor.commonview.toast.ToastView;
import com.braranor.commonview.widget.ToastHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.apis.ResultCallback;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Acts as the click listener for both mask containers and as the item listener for both menu
 * layouts, so every tap in either menu ends up in this object.
 */
public class PopupMenuController implements View.OnClickListener, MenuItemClickListener {
    
    /**
     * Queried fresh in each action, so menu state and actions always follow whichever tab is
     * current at that moment.
     */
    private final TabModelSelector tabManager;
    /**
     * Both the parent of the menu layout and the view whose visibility decides whether the main
     * menu counts as shown.
     */
    private final ViewGroup popMenuContainer;
    private final ViewGroup toolsContainer;
    private final MenuActionListener listener;
    
    /**
     * Also cast to Activity by the clear-data, screenshot and privacy-space actions, so those need
     * an Activity here.
     */
    private Context context;
    /**
     * Null until the first showPopMenu call, which creates it and adds it to the container once.
     */
    private PopMenuLayout popMenuLayout;
    private ToolsLayout toolsLayout;
    
    /**
     * Each animation is loaded once and shared by both menus: the menu animations run on the
     * layouts and the mask animations run on the containers.
     */
    private Animation showMenuAnim;
    private Animation hideMenuAnim;
    private Animation showMaskAnim;
    private Animation hideMaskAnim;
    
    /**
     * Looked up once in the constructor; the state-refresh methods look up web settings again
     * locally instead of using the field below.
     */
    private final IAppSettings appSettings;
    private final IWebSettings webSettings;
    
    /**
     * Created on the first add-bookmark tap and reused afterwards, with fresh data set before each
     * show.
     */
    private BookmarkDialog bookmarkDialog;
    private String pendingSavePath;
    
    /**
     * Callbacks for actions the host must carry out itself.
     */
    public interface MenuActionListener {
        void onExitRequested();
        void onNightModeChanged(boolean enabled);
        void onFindRequested();
    }

    /**
     * Registers this object as the click listener on both containers, so a click that reaches a
     * container closes that menu. Settings and animations are fetched here once.
     */
    public PopupMenuController(Context context, 
                              TabModelSelector tabManager,
                              ViewGroup menuContainer,
                              ViewGroup toolsContainer,
                              MenuActionListener listener) {
        this.context = context;
        this.tabManager = tabManager;
        this.popMenuContainer = menuContainer;
        this.toolsContainer = toolsContainer;
        this.listener = listener;
        
        this.popMenuContainer.setOnClickListener(this);
        this.toolsContainer.setOnClickListener(this);
        
        this.appSettings = DataProvider.getInstance().getAppSettings();
        this.webSettings = BrowserCore.getInstance().getWebSettings();
        
        initAnimations();
    }
    
    private void initAnimations() {
        showMenuAnim = AnimationUtils.loadAnimation(context, R.anim.a5);
        hideMenuAnim = AnimationUtils.loadAnimation(context, R.anim.a6);
        showMaskAnim = AnimationUtils.loadAnimation(context, R.anim.a3);
        hideMaskAnim = AnimationUtils.loadAnimation(context, R.anim.a4);
    }

    // 菜单显示方法
    public void showPopMenu() {
        if (popMenuContainer != null) {
            // Lazy creation means the layout is added to the container only once, so repeated
            // shows don't stack duplicate layouts.
            if (null == popMenuLayout) {
                popMenuLayout = new PopMenuLayout(context);
                popMenuLayout.setMenuItemClickListener(this);
                popMenuContainer.addView(popMenuLayout);
            }
            
            // Refreshed on every show, because the tab or settings may have changed while the menu
            // was hidden.
            updatePopMenuState();
            
            popMenuContainer.setVisibility(View.VISIBLE);
            // The container fades in as a mask while the layout runs its own show animation.
            popMenuContainer.startAnimation(showMaskAnim);
            popMenuLayout.startAnimation(showMenuAnim);
        }
    }
    
    public void hidePopMenuAnimated() {
        // isShown is false if the container or any ancestor is hidden, so calling this while the
        // menu is closed does nothing.
        if (popMenuContainer.isShown()) {
            popMenuLayout.startAnimation(hideMenuAnim);
            popMenuContainer.startAnimation(hideMaskAnim);
            popMenuContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides with no animation; used after launching another activity, where the menu should simply
     * be gone on return.
     */
    public void hideMenuContainer() {
        if (popMenuContainer.isShown()) {
            popMenuContainer.setVisibility(View.GONE);
        }
    }

    public void showToolsMenu() {
        // The main menu is hidden first, so only one panel is visible at a time; this is how item
        // 4 switches from the main menu to the tools panel.
        if (isPopMenuShown()) {
            hidePopMenuAnimated();
        }
        
        if (null != toolsContainer) {
            if (null == toolsLayout) {
                toolsLayout = new ToolsLayout(context);
                toolsLayout.setMenuItemClickListener(this);
                toolsContainer.addView(toolsLayout);
            }
            
            updateToolsMenuState();
            
            toolsContainer.setVisibility(View.VISIBLE);
            toolsContainer.startAnimation(showMaskAnim);
            toolsLayout.startAnimation(showMenuAnim);
        }
    }
    
    /**
     * Unlike the main-menu hide, this has no isShown check, so the mask hide animation starts even
     * if the panel was already hidden.
     */
    public void hideToolsMenu() {
        if (null != toolsContainer) {
            toolsContainer.setVisibility(View.GONE);
            toolsContainer.startAnimation(hideMaskAnim);
        }
    }
    
    public boolean isPopMenuShown() {
        return popMenuContainer.isShown();
    }
    
    public boolean isToolsMenuShown() {
        return toolsContainer.isShown();
    }

    // 更新菜单状态
    private void updatePopMenuState() {
        Tab currentTab = tabManager.getCurrentTab();
        // With no current tab this stays true, so items that depend on a page get the same state
        // they would on a new tab page.
        boolean isNewTab = true;
        if (currentTab != null) {
            isNewTab = currentTab.isNewTabPage();
        }
        
        IWebSettings webSettings = BrowserCore.getInstance().getWebSettings();
        boolean adb = webSettings.isAdBlock();
        boolean incognito = webSettings.isIncognitoMode();
        boolean secret = DataProvider.getInstance().getPrivacySpaceProvider().isPrivacySpaceEnable();
        
        popMenuLayout.updateEnabledState(isNewTab, adb, incognito, secret);
    }
    
    private void updateToolsMenuState() {
        boolean isNewTab = true;
        // Defaults used when there is no current tab.
        boolean computerMode = false;
        
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab != null) {
            isNewTab = currentTab.isNewTabPage();
            computerMode = currentTab.isDesktopUserAgent();
        }
        
        IWebSettings webSettings = BrowserCore.getInstance().getWebSettings();
        // Picture mode counts as on for any block mode other than Default.
        boolean pictureMode = (webSettings.getBlockImageMode() != IWebSettings.BlockImageMode.Default);
        boolean nightMode = webSettings.isNightMode();
        
        toolsLayout.updateEnabledState(isNewTab, pictureMode, nightMode, computerMode);
    }

    @Override
    public void onMenuItemClick(int itemId) {
        // Ids 0 to 18 are menu item positions; the later cases use resource ids of the fixed menu
        // buttons. For example, id 4 runs openToolsMenu, which hides the main menu and shows the
        // tools panel.
        switch (itemId) {
            case 0:
                openBookmarks();
                break;
                
            case 1:
                openVideoList();
                break;
                
            case 2:
                openDownloads();
                break;
                
            case 3:
                openAdblockSettings();
                break;
                
            case 4:
                openToolsMenu();
                break;
                
            case 5:
                addBookmark();
                break;
                
            case 6:
                toggleIncognito();
                break;
                
            case 7:
                refreshPage();
                break;
                
            case 8:
                togglePrivacySpace();
                break;
                
            case 9:
                sharePage();
                break;
                
            case 10:
                openHistory();
                break;
                
            case 11:
                findInPage();
                break;
                
            case 12:
                toggleImageBlock();
                break;
                
            case 13:
                takeScreenshot();
                break;
                
            case 14:
                translatePage();
                break;
                
            case 15:
                savePageOffline();
                break;
                
            case 16:
                clearBrowsingData();
                break;
                
            case 17:
                toggleNightMode();
                break;
                
            case 18:
                toggleComputerMode();
                break;
                
            case R.id.mm:
                goBack();
                break;
                
            case R.id.mn:
            // Both ids only close the main menu.
            case R.id.n0:
                dismissPopMenu();
                break;
                
            case R.id.mr:
                exitApp();
                break;
                
            case R.id.mz:
            case R.id.n1:
                openSettings();
                break;
                
            default:
                break;
        }
    }
    
    private void openVideoList() {
        logMenuEvent("menu_video");
        // The video list is opened through SortActivity, with the localized video label as its
        // argument.
        SortActivity.startActivity(context, 
            context.getResources().getString(com.braranor.commontools.R.string.video));
        hideMenuContainer();
    }
    
    private void toggleComputerMode() {
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab != null) {
            // Despite its name, this is true when the tab shows a real page, not a new tab page.
            // On a loaded page in mobile mode, desktopMode becomes true and this argument is true.
            boolean isNewTab = !currentTab.isNewTabPage();
            boolean desktopMode = !currentTab.isDesktopUserAgent();
            currentTab.setUseDesktopUserAgent(desktopMode, isNewTab);
            logMenuEvent("menu_computer");
        }
        // The tools panel closes even when there is no tab to change.
        hideToolsMenu();
    }
    
    private void openDownloads() {
        logMenuEvent("menu_download");
        DownloadActivity.startActivity(context, 0, -1);
        hideMenuContainer();
    }
    
    private void openSettings() {
        logMenuEvent("menu_settings");
        SettingsActivity.startActivity(context);
        hideMenuContainer();
    }
    
    private void toggleNightMode() {
        // The app setting is flipped first and the same value is mirrored into the web settings,
        // so both stay in step before the listener and toast react.
        boolean enable = !appSettings.isNightMode();
        appSettings.setNightMode(enable);
        webSettings.setNightMode(enable);
        listener.onNightModeChanged(enable);
        
        String message = context.getResources().getString(
            enable ? com.braranor.commontools.R.string.night_model_on : com.braranor.commontools.R.string.night_model_off
        );
        ToastHelper.show(context, message);
        logMenuEvent("menu_night_mode");
        closeToolsAndMenu();
    }
    
    private void clearBrowsingData() {
        logMenuEvent("menu_clear_data");
        // The panel is closed before the dialog opens; the cast requires the context to be an
        // Activity.
        closeToolsAndMenu();
        SettingsActivity.showClearUserDataDialog((Activity) context);
    }
    
    private void savePageOffline() {
        closeToolsAndMenu();
        pendingSavePath = "";

        // When this check returns true, only the storage dialog (request code 18) is shown and
        // nothing is saved.
        if (PermissionsChecker.checkStoragePermission(context)) {
            PermissionsChecker.showStorageDialog(context, 18);
        } else {
            Tab tab = tabManager.getCurrentTab();
            logMenuEvent("menu_save_page");
            if (tab != null) {
                // The display title is turned into a file name, and the archive path is the
                // offline directory plus that name.
                String title = UrlFileNames.toFileName(tab.getDisplayTitle());
                final String filePath = SdCardUtils.getOffLinePath() + title;

                IOfflineProvider offlineProvider = 
                    DataProvider.getInstance().getOfflineProvider();
                String secretId = DataProvider.getInstance()
                    .getPrivacySpaceProvider().getCurrentPrivacySpaceId();
                    
                // The duplicate check uses both the file name and the current privacy space id, so
                // the same title can be saved once per space.
                if (offlineProvider.isOfflineExist(title, secretId)) {
                    showOfflineToast(context.getResources().getString(com.braranor.commontools.R.string.edit_already_exist));
                } else {
                    // The callback's value is ignored; a record is inserted only if the file
                    // exists on disk afterwards, with its path and byte length.
                    tab.saveWebArchive(filePath, false, new ResultCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            File fileinfo = new File(filePath);
                            if (fileinfo.exists()) {
                                DataProvider.getInstance().getOfflineProvider().insert(title,
                                    tab.getUrl(), fileinfo.getAbsolutePath(),
                                    fileinfo.length(), secretId);
                                PopupMenuController.this.showOfflineToast(
                                    context.getResources().getString(com.braranor.commontools.R.string.offline_save_toast));
                            }
                        }
                    });
                }
            }
        }
    }
    
    private void showOfflineToast(final String message) {
        // Empty messages are skipped, and any exception while building the toast is swallowed so a
        // toast failure cannot crash the save flow.
        if (!TextUtils.isEmpty(message)) {
            try {
                final ToastView toast = ToastFactory.makeToast(context, 
                    message, 0, 2);
                toast.setAction(context.getString(com.braranor.commontools.R.string.offline_view), 
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the same activity as the downloads item, with first argument 1
                            // instead of 0.
                            DownloadActivity.startActivity(context, 1, -1);
                            toast.cancel();
                        }
                    }).show();
            } catch (Exception e) {
            }
        }
    }
    
    private void translatePage() {
        logMenuEvent("menu_translate");
        Tab tab = tabManager.getCurrentTab();
        // On a new tab page nothing happens and the menus stay open, because the close call sits
        // inside this check.
        if (tab != null && !tab.isNewTabPage()) {
            String url = TranslateUtils.generateTranslateUrl(
                appSettings.getTranslateLanguage(), tab.getUrl());
            tab.loadUrl(url);
            closeToolsAndMenu();
        }
    }
    
    private void toggleImageBlock() {
        String message = "";
        
        // Any mode other than Default goes back to Default, so the toggle only moves between
        // Default and BlockImage.
        if (webSettings.getBlockImageMode() == IWebSettings.BlockImageMode.Default) {
            webSettings.setBlockImageMode(IWebSettings.BlockImageMode.BlockImage);
            message = context.getResources().getString(com.braranor.commontools.R.string.picture_hide);
        } else {
            webSettings.setBlockImageMode(IWebSettings.BlockImageMode.Default);
            message = context.getResources().getString(com.braranor.commontools.R.string.picture_dispaly);
        }
        
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.show(context, message);
        }
        logMenuEvent("menu_picture_mode");
        closeToolsAndMenu();
    }
    
    /**
     * Like translate, this acts only on a loaded page and leaves the menu open otherwise; the host
     * opens the find UI.
     */
    private void findInPage() {
        logMenuEvent("menu_find_page");
        Tab tab = tabManager.getCurrentTab();
        if (tab != null && !tab.isNewTabPage()) {
            listener.onFindRequested();
            closeToolsAndMenu();
        }
    }
    
    /**
     * Hides only the tools panel; the main menu was already hidden when the panel opened through
     * showToolsMenu.
     */
    private void closeToolsAndMenu() {
        hideToolsMenu();
    }
    
    private void sharePage() {
        Tab tab = tabManager.getCurrentTab();
        if (tab != null) {
            // A new tab page has no page of its own, so the app name string and a fixed homepage
            // URL are shared instead.
            if (tab.isNewTabPage()) {
                ShareUtils.sharePage(context, 
                    context.getResources().getString(R.string.an),
                    "http://www.homepage.example/",
                    context.getString(com.braranor.commontools.R.string.share_link_chooser_title));
            } else {
                ShareUtils.sharePage(context, tab.getDisplayTitle(), tab.getUrl(),
                    context.getString(com.braranor.commontools.R.string.share_link_chooser_title));
            }
            logMenuEvent("menu_share");
        }
        // Runs even when there is no tab, so the menu always closes.
        dismissPopMenu();
    }
    
    private void refreshPage() {
        logMenuEvent("menu_refresh");
        Tab tab = tabManager.getCurrentTab();
        // Reload and dismiss happen only for a loaded page.
        if (tab != null && !tab.isNewTabPage()) {
            tab.reload();
            dismissPopMenu();
        }
    }
    
    private void openAdblockSettings() {
        logMenuEvent("menu_adblock");
        AdblockSettingsActivity.startActivity(context, false);
        hideMenuContainer();
    }
    
    private void addBookmark() {
        logMenuEvent("menu_add_bookmark");
        
        Tab tab = tabManager.getCurrentTab();
        if (null != tab && !tab.isNewTabPage()) {
            String title = tab.getDisplayTitle();
            // The page's real URL, as the web view reports it, is saved.
            String url = tab.getRealUrl();
            
            byte[] faviconBytes = null;
            Bitmap faviconBitmap = tab.getFavicon();
            
            // The favicon is stored as PNG bytes; PNG is lossless, so the quality value has no
            // effect. With no favicon, null is passed to the dialog.
            if (faviconBitmap != null) {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                faviconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                faviconBytes = stream.toByteArray();
            }
            
            // The menu closes before the dialog appears, so the two are never on screen together.
            dismissPopMenu();
            
            if (bookmarkDialog == null) {
                bookmarkDialog = new BookmarkDialog(context);
            }
            bookmarkDialog.setData(title, url, faviconBytes);
            bookmarkDialog.show();
        }
    }
    
    private void takeScreenshot() {
        logMenuEvent("menu_screen_shot");
        // Needs the context to be an Activity.
        ScreenshotUtils.startCapture((Activity) context, "");
        closeToolsAndMenu();
    }
    
    private void toggleIncognito() {
        logMenuEvent("menu_incognito");
        // The mode flips first; the event and the toast message below both read the new state.
        webSettings.setIncognitoMode(!webSettings.isIncognitoMode());
        
        // The settings-change event is delivered only when the host is a BrowserActivity.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).onSettingsChanged(
                new BusEvent(260));
        }
        
        String message = context.getResources().getString(
            webSettings.isIncognitoMode() ? com.braranor.commontools.R.string.enter_incognito : com.braranor.commontools.R.string.leave_incognito
        );
        ToastHelper.show(context, message);
        dismissPopMenu();
    }
    
    private void goBack() {
        // Returns from the tools panel to the main menu.
        logMenuEvent("menu_back");
        hideToolsMenu();
        showPopMenu();
    }
    
    private void openToolsMenu() {
        logMenuEvent("menu_tools");
        showToolsMenu();
    }
    
    private void exitApp() {
        logMenuEvent("menu_exit");
        if (listener != null) {
            listener.onExitRequested();
        }
    }
    
    private void dismissPopMenu() {
        hidePopMenuAnimated();
    }
    
    private void openHistory() {
        logMenuEvent("menu_history");
        UniteActivity.startActivity(context, 1, false);
        hideToolsMenu();
    }
    
    private void openBookmarks() {
        logMenuEvent("menu_bookmark");
        UniteActivity.startActivity(context, 0, false);
        hideMenuContainer();
    }
    
    /**
     * There are three cases: an open space is closed and an event is posted; an existing but
     * closed space gets the dialog; with no space, the creation flow starts.
     */
    private void togglePrivacySpace() {
        logMenuEvent("menu_privasity");
        IPrivacySpaceProvider privacyProvider = 
            DataProvider.getInstance().getPrivacySpaceProvider();
        
        if (privacyProvider.isPrivacySpaceEnable()) {
            privacyProvider.closePrivacySpace();
            AppBus.getInstance().post(new BusEvent(261));
        } else {
            if (privacyProvider.isHasPrivacySpace()) {
                PrivacySpaceDialogHelper.show2((Activity) context);
            } else {
                PrivacySpaceDialogHelper.openNewPrivacySpace(context);
            }
        }
        
        dismissPopMenu();
    }
    
    /**
     * Every menu event is logged through this, with the controller's context.
     */
    private void logMenuEvent(String eventName) {
        UmeAnalytics.logEvent(context, eventName);
    }
    
    @Override
    public void onClick(View v) {
        // Compares identity with the two containers registered in the constructor; clicks on any
        // other view are ignored.
        if (v == popMenuContainer) {
            hidePopMenuAnimated();
        } else if (v == toolsContainer) {
            hideToolsMenu();
        }
    }
    
    /**
     * Public entry to the offline save, so callers outside the menu get the same permission check,
     * duplicate check and panel close.
     */
    public void savePage() {
        savePageOffline();
    }
}
