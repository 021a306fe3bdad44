/*
 * Drives the tab-switcher overlay. show() turns the tabs of getModel(false) into WindowItem
 * snapshots, adds a MultiWindowView to the container and shrinks the current tab's snapshot onto
 * its card, while the view's button and card callbacks come back here. Back, hide, picking a card,
 * adding a tab, closing all and deleting the final card each play animateTo, which grows a
 * snapshot to full screen and then removes the overlay and tells the BrowserDelegate. Card
 * geometry computed in the constructor mirrors TabAdapter and GridItemDecoration sizing. Card
 * positions are passed straight to TabModelHelper, so view and model indexes have to agree.
 */
package com.braranor.browser.mini.ui.multiwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.mini.BrowserActivity;
import com.braranor.browser.mini.ui.multiwindow.animation.ViewPropertyAnimator;
import com.braranor.browser.mini.ui.multiwindow.animation.ViewPropertyHelper;
import com.braranor.browser.mini.ui.multiwindow.listener.MultiWindowBottomClickListener;
import com.braranor.browser.mini.ui.multiwindow.listener.TabItemOperateListener;
import com.braranor.commontools.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commonview.widget.ToastHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModel;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelHelper;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowController implements MultiWindowBottomClickListener, TabItemOperateListener {

    private final Context context;
    private MultiWindowView multiWindowView;
    private final TabModelSelector tabManager;
    /**
     * Rebuilt by loadTabs. Its indexes are the card positions handed to the view and used by
     * positionPreview, hide and onBackClick to pick a snapshot.
     */
    private List<WindowItem> windowItems;
    /**
     * Model index of the current tab, found by matching ids in loadTabs, or 0 when no tab matches.
     */
    private int selectedIndex;
    /**
     * Screen position and size of the card the last exit animation started from, copied from the
     * view or from the clicked card.
     */
    private final int[] backLocation = new int[2];
    private final int[] viewLocation = new int[2];
    private ViewGroup container;
    private float thumbWidth;
    private float thumbHeight;
    private int toolbarHeight;
    private int statusBarHeight;
    private float leftOffset;
    private float rightOffset;
    /**
     * The view's full-screen overlay image, shared by the entry and exit animations. It is set in
     * addMultiWindowView and must exist before any animation runs.
     */
    private ImageView animateView;
    private float bottomGap;
    private int screenWidth;
    private int screenHeight;
    private BrowserDelegate homeListener;
    private TabModel tabModel;

    public MultiWindowController(Context context, TabModelSelector tabManager, ViewGroup container,
                                 BrowserDelegate homeListener) {
        this.context = context;
        this.tabManager = tabManager;
        this.container = container;
        this.homeListener = homeListener;
        windowItems = new ArrayList<>();
        // A 45dp strip kept below the grid when positionPreview places bottom-row cards.
        toolbarHeight = DensityUtils.dip2px(this.context, 45);
        screenWidth = DensityUtils.screenWidth(this.context);
        screenHeight = DensityUtils.screenHeight(this.context);
        // Card width is half the screen minus GridItemDecoration's 15dp outer and 7dp inner
        // insets, the same formula TabAdapter uses. If dip2px(22) is 66px on a 1080px screen, this
        // is 540 - 66 = 474.
        thumbWidth = DensityUtils.screenWidth(this.context) / 2 - DensityUtils.dip2px(this.context, 22);
        // Cards are 1.5 times as tall as wide, as in TabAdapter.bindTabHolder, so 474 gives 711.
        thumbHeight = thumbWidth * 1.5f;
        statusBarHeight = DensityUtils.statusBarHeight(this.context);
        leftOffset = DensityUtils.dip2px(this.context, 15);
        // Left edge used for right-column cards: 15dp + card + 7dp, which comes to half the screen
        // width. In the example above that is 45 + 474 + 21 = 540.
        rightOffset = thumbWidth + leftOffset + DensityUtils.dip2px(this.context, 7);
        // Added above the top row and between the two lowest rows in positionPreview.
        bottomGap = DensityUtils.dip2px(this.context, 15);
    }

    /**
     * loadTabs must run first, because the view needs windowItems and selectedIndex and
     * positionPreview reads windowItems at selectedIndex, so at least one tab is expected.
     */
    public void show() {
        loadTabs();
        addMultiWindowView();
    }

    private void addMultiWindowView() {
        // Every show() builds a new view. Only removeMultiWindow detaches the old one.
        multiWindowView = new MultiWindowView(context);
        multiWindowView.setMultiWindowBottomClickListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(multiWindowView, params);
        container.setVisibility(View.VISIBLE);
        // animateView has to be fetched before positionPreview starts the entry animation on it.
        animateView = multiWindowView.getAnimateView();
        multiWindowView.setTabs(windowItems, selectedIndex);
        multiWindowView.setTabItemOperateListener(this);
        positionPreview();
    }

    /**
     * Resets the overlay to full size at the origin, then over 200ms scales it linearly to card
     * size while moving its top-left corner, the pivot, to (startX, startY). For example, 474/1080
     * gives a scaleX of about 0.44.
     */
    private void animateIn(final Bitmap preview, float startX, float startY) {
        ViewPropertyHelper.setPivotX(animateView, 0);
        ViewPropertyHelper.setPivotY(animateView, 0);
        ViewPropertyHelper.setScaleX(animateView, 1);
        ViewPropertyHelper.setScaleY(animateView, 1);
        ViewPropertyHelper.setTranslationX(animateView, 0);
        ViewPropertyHelper.setTranslationY(animateView, 0);
        ViewPropertyAnimator.animate(animateView).setDuration(200L)
                .scaleX((float) thumbWidth / DensityUtils.screenWidth(context))
                .scaleY((float) thumbHeight / DensityUtils.screenHeight(context)).translationX(startX).translationY(startY).
                setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateView.animate().cancel();
                animateView.clearAnimation();
                animateView.setScaleX(1);
                animateView.setScaleY(1);
                // Once the overlay lands it is hidden and its scale reset, so the grid card shows
                // in its place and the next animation starts clean.
                animateView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The bitmap is set only when the animation actually starts.
                animateView.setVisibility(View.VISIBLE);
                animateView.setImageBitmap(preview);
            }

        });
    }

    // Shrinks the selected tab's snapshot onto its card in the reversed two-column grid
    private void positionPreview() {
        Bitmap preview = windowItems.get(selectedIndex).getSnapshot();
        float endX, endY;
        // Index 0 sits at the bottom left of the reversed grid and each pair of indexes moves up
        // one row, with even indexes at leftOffset and odd ones at rightOffset.
        int tabListSize = windowItems.size();
        // For the bottom row, the card's top edge is the screen height less the toolbar strip, the
        // status bar and one card height.
        if (selectedIndex == 0) {
            endX = leftOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight;
            animateIn(preview, endX, endY);
        } else if (selectedIndex == 1) {
            endX = rightOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight;
            animateIn(preview, endX, endY);
        } else if (tabListSize <= 4 && (selectedIndex == 2)) {
            endX = leftOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight * 2 - bottomGap;
            animateIn(preview, endX, endY);
        } else if (tabListSize <= 4 && (selectedIndex == 3)) {
            endX = rightOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight * 2 - bottomGap;
            animateIn(preview, endX, endY);
        } else if (tabListSize > 4 && selectedIndex % 2 == 0 && (selectedIndex == tabListSize - 1 || selectedIndex == tabListSize - 2)) {
            endX = leftOffset;
            endY = statusBarHeight + bottomGap;
            animateIn(preview, endX, endY);
        } else if (tabListSize > 4 && tabListSize % 2 == 0 && selectedIndex == tabListSize - 1) {
            endX = rightOffset;
            endY = statusBarHeight + bottomGap;
            animateIn(preview, endX, endY);
        } else if (tabListSize > 4 && selectedIndex % 2 == 0 && (selectedIndex == tabListSize - 4 || selectedIndex == tabListSize - 3)) {
            endX = leftOffset;
            endY = statusBarHeight + bottomGap + thumbHeight;
            animateIn(preview, endX, endY);
        } else if (tabListSize > 4 && selectedIndex % 2 != 0 && (selectedIndex == tabListSize - 3 || selectedIndex == tabListSize - 2)) {
            endX = rightOffset;
            endY = statusBarHeight + bottomGap + thumbHeight;
            animateIn(preview, endX, endY);
        } else if (tabListSize > 4 && selectedIndex % 2 == 0) {
            endX = leftOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight;
            animateIn(preview, endX, endY);
        } else {
            endX = rightOffset;
            endY = DensityUtils.screenHeight(context) - toolbarHeight - statusBarHeight - thumbHeight;
            animateIn(preview, endX, endY);
        }
    }

    /**
     * Builds one WindowItem per non-null tab, holding its title, a screen-sized RGB_565 bitmap as
     * the snapshot and its favicon as the card's preview image.
     */
    private void loadTabs() {
        if(windowItems != null){
            windowItems.clear();
        }
        tabModel = tabManager.getModel(false);
        int size = tabModel.getCount();
        for (int j = 0; j < size; j++) {
            Tab t = tabModel.getTabAt(j);
            if (t != null) {
                windowItems.add(new WindowItem(t.getDisplayTitle(), t.getBitmap(Bitmap.Config.RGB_565,screenWidth,screenHeight), t.getFavicon()));
            }
        }
        // The current tab is found by id. With no current tab the id stays -1.
        Tab currentTab = tabManager.getCurrentTab();
        int selectedTabId = -1;
        if (currentTab != null) {
            selectedTabId = currentTab.getId();
        }
        for (int i = 0; i < size; i++) {
            Tab tab = tabModel.getTabAt(i);
            if (tab != null && tab.getId() == selectedTabId) {
                selectedIndex = i;
                break;
            }
            // This runs for every non-matching tab before the match, so the result is the match's
            // index, or 0 if nothing matched. For example, a current tab at index 2 gives 0, 0,
            // then 2 and break. With zero tabs the loop never runs and the previous value is kept.
            selectedIndex = 0;
        }
    }

    /**
     * Plays the exit animation from the selected card recorded by TabAdapter, and that animation's
     * end removes the overlay. If the card has not been laid out yet, both arrays are null and
     * nothing happens.
     */
    public void hide() {
        if (multiWindowView != null) {
            int[] backLocation = multiWindowView.getBackLocation();
            int[] viewInfo = multiWindowView.getViewInfo();
            if (backLocation != null && viewInfo != null) {
                try {
                    // viewInfo[2] is the adapter position stored with the size, so the snapshot
                    // matches the measured card. Any exception here is swallowed and the overlay
                    // stays up.
                    float previewWidth = (float) viewInfo[0] / DensityUtils.screenWidth(context);
                    float previewHeight = (float) viewInfo[1] / DensityUtils.screenHeight(context);
                    animateTo(previewWidth, previewHeight, backLocation[0], backLocation[1], 200, windowItems.get(viewInfo[2]).getSnapshot());
                } catch (Exception e) {

                }
            }
        } else {
            // When no view was ever created, only the container is hidden and the delegate told.
            removeMultiWindow();
        }
    }

    /**
     * Runs at the end of animateTo. It first clears the view's listeners so late clicks and item
     * events are dropped, then takes the overlay down.
     */
    private void removeMultiWindow() {
        if (multiWindowView != null) {
            multiWindowView.clearListeners();
        }
        container.removeView(multiWindowView);
        container.setVisibility(View.GONE);
        if (homeListener != null) {
            homeListener.onHideMultiWindow();
        }
    }

    public boolean isShowing() {
        // True only while the container and all its ancestors are visible and attached, per
        // View.isShown.
        return container.isShown();
    }

    @Override
    public void onBackClick() {
        UmeAnalytics.logEvent(context, "multi_window_back_click");
        // Like hide(), pressing back before the selected card is laid out does nothing.
        int[] backLocation = multiWindowView.getBackLocation();
        if (backLocation == null) {
            return;
        }
        // Copies of the recorded card position and size are kept for this exit.
        this.backLocation[0] = backLocation[0];
        this.backLocation[1] = backLocation[1];
        int[] viewInfo = multiWindowView.getViewInfo();
        if (viewInfo == null) {
            return;
        }
        this.viewLocation[0] = viewInfo[0];
        this.viewLocation[1] = viewInfo[1];
        // These are card-to-screen scale factors. For example, a 474x711 card on a 1080x1920
        // screen starts at about 0.44 x 0.37.
        float previewWidth = (float) viewInfo[0] / DensityUtils.screenWidth(context);
        float previewHeight = (float) viewInfo[1] / DensityUtils.screenHeight(context);
        // This is the same exit as hide(), with viewInfo[2] choosing the snapshot of the card that
        // was measured.
        animateTo(previewWidth, previewHeight, backLocation[0], backLocation[1], 200, windowItems.get(viewInfo[2]).getSnapshot());
    }

    @Override
    public void onIncognitoClick() {
        UmeAnalytics.logEvent(context, "multi_window_incognito_click");
        IWebSettings settings = BrowserCore.getInstance().getWebSettings();
        // Toggles the global incognito setting. The view has already flipped its own icon, and the
        // toast reports the value read back after the toggle.
        settings.setIncognitoMode(!settings.isIncognitoMode());
        // Only a BrowserActivity context is told about the change.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).onSettingsChanged(new BusEvent(260));
        }
        if (settings.isIncognitoMode()) {
            ToastHelper.showToast(context, context.getResources().getString(R.string.multi_incognito_enter));
        } else {
            ToastHelper.showToast(context, context.getResources().getString(R.string.multi_incognito_exit));
        }
    }

    @Override
    public void onAddClick() {
        UmeAnalytics.logEvent(context, "multi_window_add_click");
        animateToLastTab();
    }

    /**
     * Creates a tab in whichever model is selected. If that tab has a view, the last tab's
     * screen-sized bitmap slides up at full scale from translationY = screenHeight to 0 over
     * 250ms, and the animation's end closes the overlay. Without a view nothing animates and the
     * overlay stays.
     */
    private void animateToLastTab(){
        if (tabManager.createNewTab(tabManager.isIncognitoSelected()).getView() != null) {
            // The last index, getCount() - 1, is taken as the new tab.
            int lastTabPos = tabManager.getCurrentModel().getCount();
            Bitmap preview = tabManager.getCurrentModel().getTabAt(lastTabPos - 1).getBitmap(Bitmap.Config.RGB_565,DensityUtils.screenWidth(context),DensityUtils.screenHeight(context));
            animateTo(1, 1, 0, DensityUtils.screenHeight(context), 250, preview);
        }
    }

    /**
     * Does nothing. MultiWindowView keeps its delete button GONE, so it is not tapped.
     */
    @Override
    public void onDeleteClick() {

    }

    @Override
    public void onCloseAllClick() {
        UmeAnalytics.logEvent(context, "multi_window_delete_click");
        // After every tab is closed, a fresh one is created and slid in, which also closes the
        // overlay.
        tabManager.closeAllTabs();
        animateToLastTab();
    }

    @Override
    public void onTabItemDelete(int position, int remainingTabs) {
        // The adapter has already dropped the card, and the same position is closed in the
        // tabModel captured by loadTabs.
        TabModelHelper.closeTab(tabModel, position);
        // With no cards left, a new tab is created and animated in, closing the overlay.
        if (remainingTabs <= 0) {
            refreshAfterDelete();
        } else {
            // Deleting the last card leaves remainingTabs cards, so the new last one is selected.
            removeTabAt(Math.min(position, remainingTabs - 1));
        }
    }

    @Override
    public void onTabItemClick(Bitmap preview, int position, int[] startLocation, int itemWidth, int itemHeight) {
        // The clicked card's screen position and size are kept for this exit.
        backLocation[0] = startLocation[0];
        backLocation[1] = startLocation[1];
        viewLocation[0] = itemWidth;
        viewLocation[1] = itemHeight;
        // For example, a 474x711 card on a 1080x1920 screen starts at about 0.44 x 0.37 scale.
        float previewWidth = (float) itemWidth / DensityUtils.screenWidth(context);
        float previewHeight = (float) itemHeight / DensityUtils.screenHeight(context);
        animateTo(previewWidth, previewHeight, startLocation[0], startLocation[1], 200, preview);
        // The tab is selected at once while the overlay grows from the card, and the end of the
        // animation removes the overlay.
        removeTabAt(position);
    }

    /**
     * Reverses animateIn. The overlay starts scaled to (previewWidth, previewHeight) with its
     * top-left corner, the pivot, at (endX, endY), then moves to scale 1 and translation 0 over
     * duration ms. Its end calls removeMultiWindow, so each caller closes the overlay.
     */
    private void animateTo(float previewWidth, float previewHeight, float endX, float endY, int duration, final Bitmap preview) {
        ViewPropertyHelper.setPivotX(animateView, 0);
        ViewPropertyHelper.setPivotY(animateView, 0);
        ViewPropertyHelper.setScaleX(animateView, previewWidth);
        ViewPropertyHelper.setScaleY(animateView, previewHeight);
        ViewPropertyHelper.setTranslationX(animateView, endX);
        ViewPropertyHelper.setTranslationY(animateView, endY);
        ViewPropertyAnimator.animate(animateView).setDuration(duration).scaleX(1.0F).scaleY(1.0F).translationX(0.0F).translationY(0.0F).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateView.animate().cancel();
                animateView.clearAnimation();
                animateView.setScaleX(1);
                animateView.setScaleY(1);
                animateView.setVisibility(View.GONE);
                removeMultiWindow();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animateView.setVisibility(View.VISIBLE);
                animateView.setImageBitmap(preview);
            }
        });
    }

    /**
     * Same as adding a tab: a new tab is created and animated in.
     */
    private void refreshAfterDelete() {
        animateToLastTab();
    }

    /**
     * Selects the tab at index in tabModel. No tab is closed here.
     */
    private void removeTabAt(int index) {
        TabModelHelper.selectTab(tabModel, index);
    }

}
