/*
 * Hosts the current tab's content view as a full-size child and keeps it in step with the tab
 * selector. A selector change, or a new navigation entry in the current tab, runs
 * refreshCurrentTab, which swaps the child view and tells the fullscreen manager what kind of page
 * is shown. As the manager's listener, it moves the content by the top controls height plus a
 * scroll offset, or by margins. Touch events go to the manager first. initialize must run before
 * any refresh because refreshCurrentTab reads the selector; the fullscreen manager is optional and
 * is skipped while null.
 */
package com.braranor.browser.mini.ui.compositor;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.braranor.browser.mini.ui.fullscreen.FullscreenManager;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabObserver;
import com.braranor.sumebrowser.core.impl.tab.TabObserverAdapter;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelObserver;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;

public class CompositorViewHolder extends FrameLayout implements FullscreenManager.FullscreenListener {

    private int topControlsHeight;
    private int bottomControlsHeight;
    private TabModelSelector tabModelSelector;
    private Tab currentTab;
    private View currentView;

    private boolean contentFocusable = true;
    private FullscreenManager fullscreenManager;

    private Context context;

    private TabObserver tabObserver;

    public CompositorViewHolder(Context context) {
        this(context, null);
    }

    public CompositorViewHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositorViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Only the tab being shown carries this observer; setTab moves it whenever the current tab
        // changes.
        tabObserver = new TabObserverAdapter() {
            @Override
            public void onNavigationEntryAdded(Tab tab) {
                refreshCurrentTab();
            }
        };
    }

    /**
     * Both height arguments are dimension resource ids, converted here to pixel sizes.
     */
    public void initialize(TabModelSelector tabModelSelector, int topControlsHeight, int bottomControlsHeight) {
        this.topControlsHeight = this.context.getResources().getDimensionPixelSize(topControlsHeight);
        this.bottomControlsHeight = this.context.getResources().getDimensionPixelSize(bottomControlsHeight);

        this.tabModelSelector = tabModelSelector;
        TabModelObserver tabModelObserver = new TabModelObserver() {
            @Override
            public void onChange() {
                refreshCurrentTab();
            }

            @Override
            public void onTabChanged(Tab tab) {

            }
        };
        tabModelSelector.addObserver(tabModelObserver);
        // Runs once right away, so a tab selected before the observer was added is still shown.
        refreshCurrentTab();
    }

    /**
     * Requires setFullscreenManager to have been called first.
     */
    public void clearFullscreenListener() {
        fullscreenManager.setFullscreenListener(null);
    }

    public void setFullscreenManager(FullscreenManager fullscreenManager) {
        this.fullscreenManager = fullscreenManager;
        this.fullscreenManager.setFullscreenListener(this);
    }

    /**
     * A null current tab leaves the shown view and observer as they are, and the fullscreen
     * manager is not called.
     */
    private void refreshCurrentTab() {
        Tab currentTab = tabModelSelector.getCurrentTab();
        setTab(currentTab);

        if(currentTab != null && fullscreenManager != null) {
            if (currentTab.isNewTabPage()) {
                fullscreenManager.onNewTabPageShown();
            } else {
                fullscreenManager.onWebPageShown();
            }

            fullscreenManager.updateControls();
            fullscreenManager.setTab(currentTab);
        }
    }

    private void setTab(Tab tab) {
        if (tab == null) {
            return;
        }
        // The observer moves only on a real tab switch, so refreshing the same tab never registers
        // it twice.
        if (currentTab != tab) {
            if (currentTab != null) {
                currentTab.removeObserver(tabObserver);
            }

            tab.addObserver(tabObserver);
        }

        currentTab = tab;
        View view = tab.getView();
        // A null view always takes this path: the old view is detached and currentView becomes
        // null, so the attach call does nothing and the holder shows no content.
        if(view == null || currentView != view) {
            setContentAttached(false);
            currentView = view;
            setContentAttached(contentFocusable);
        }
    }

    /**
     * Attaching reparents the view: it is first removed from any other ViewGroup, since a view
     * that already has a parent cannot be added again.
     */
    private void setContentAttached(boolean attached) {
        if(currentView == null) {
            return;
        }
        if(attached) {
            if(currentView.getParent() != this) {
                if(currentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) currentView.getParent()).removeView(currentView);
                }

                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(currentView, lp);
            }
        } else if(currentView.getParent() == this) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            if(hasFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive(this)) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0, null);
                }
            }
            removeView(currentView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The manager sees each gesture first; when it claims an event, the holder intercepts it
        // from the content view.
        return (fullscreenManager != null && fullscreenManager.onInterceptTouchEvent(event)) ? true : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a manager present, its result is returned and the default FrameLayout handling
        // never runs.
        return fullscreenManager != null ? fullscreenManager.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void onContentOffsetChanged(int offset) {
        if(currentView != null) {
            // Example: top controls of 150 px and an offset of -50 put the content 100 px down; an
            // offset of -150 puts it at the top.
            ViewCompat.setTranslationY(currentView, (float) (topControlsHeight + offset));
        }
    }

    @Override
    public void onContentMarginsChanged(int offset, int topMargin, int bottomMargin) {
        if(currentView != null){
            // The cast holds because setContentAttached adds the view with FrameLayout params,
            // which carry margins.
            MarginLayoutParams lp = (MarginLayoutParams) currentView.getLayoutParams();
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            currentView.setLayoutParams(lp);

            // A non-zero top margin positions the content by itself, so any translation is cleared
            // to avoid shifting it twice.
            if(topMargin != 0) {
                currentView.setTranslationY(0f);
            }
        }
    }
}
