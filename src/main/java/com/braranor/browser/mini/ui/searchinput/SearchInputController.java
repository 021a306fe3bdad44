/*
 * Owns the lazily created SearchInputView inside a container supplied by the caller, shows and
 * hides that container with animations, and acts as the view's callback. A submitted query goes to
 * SearchExecutor with the current noHistory flag. It is logged as a "search_click" event with its
 * source and engine name, and then the panel closes. onClose hides the keyboard and starts the
 * hide animation, whose end makes the container GONE, removes the view's layout listener and
 * notifies the VisibilityListener.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.analytics.UmeAnalytics;

public class SearchInputController implements SearchInputCallback {

    /**
     * 搜索输入界面隐藏及引擎切换的回调
     */
    public interface VisibilityListener {

        /**
         * Called from the end of the hide animation, after the container is already GONE.
         */
        void onHidden();

        /**
         * Called after the user picks another engine in the view's popup.
         */
        void onRefresh();
    }

    private Context context;
    private final ViewGroup container;
    private SearchInputView searchInputView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Only sent with analytics events; the engine actually used for searching is read by
     * SearchExecutor from the provider.
     */
    private String engineName;
    /**
     * Passed to each search as notDemand, so while true submitted queries skip the keyword
     * history.
     */
    private boolean noHistory;
    private SearchExecutor searchExecutor;
    private VisibilityListener listener;

    public SearchInputController(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        searchExecutor = new SearchExecutor(context);
        loadAnimations();
        loadEngineName();
    }

    private void loadEngineName() {
        // Before the first engine list arrives there is no current engine; the name stays empty.
        SearchEngine engine = DataProvider.getInstance().getSearchEngineProvider().getCurrentEngine();
        engineName = engine != null ? engine.getSearch_engine_name() : "";
    }

    private void loadAnimations() {
        try {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.k);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.l);
        } catch (Resources.NotFoundException e) {
        }
    }

    public void show(String searchContent) {
        if (container != null) {
            // The view is built and attached once; later calls reuse it and only refresh its icon,
            // text and button state.
            if (searchInputView == null) {
                searchInputView = new SearchInputView(context);
                searchInputView.setSearchCallback(this);
                container.addView(searchInputView);
            }
            searchInputView.loadEngineIcon();
            searchInputView.setSearchContent(searchContent);
            // Re-enables the operator button that onClose disables.
            searchInputView.setOperatorClick(true);
            // prepareView registers a new global layout listener on every show; the hide
            // animation's end removes the one the view last recorded.
            searchInputView.prepareView();
            container.setVisibility(View.VISIBLE);
            container.startAnimation(showAnimation);
        }
    }

    public void setNoHistory(boolean noHistory) {
        this.noHistory = noHistory;
    }

    public void hide() {
        // setAnimationListener replaces any earlier listener on the shared hide animation, so only
        // the latest one's end callback runs.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
                if (searchInputView != null) {
                    searchInputView.removeLayoutListener();
                }
                if (listener != null) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(hideAnimation);
    }

    public boolean isShown() {
        return container.isShown();
    }

    @Override
    public void onSearchSubmitted(String searchContent, String source) {
        searchExecutor.search(searchContent, noHistory);
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putString("engineName", engineName);
        UmeAnalytics.logEvent(context, "search_click", bundle);
        if (searchInputView != null) {
            searchInputView.clearRecommend();
        }
        // Closing runs after the query has been handed to the executor, so the page opens while
        // the panel animates away.
        onClose();
    }

    @Override
    public void onEngineSelected(String engineName) {
        this.engineName = engineName;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onClose() {
        if (searchInputView != null) {
            searchInputView.setOperatorClick(false);
            searchInputView.hideKeyboard();
        }
        hide();
    }

    public void dismiss() {
        // Only detaches the listener; the view stays in the container and the panel is not hidden.
        setListener(null);
    }

    /**
     * The privacy space changed: the executor and the history shown follow the new space.
     */
    public void reloadResources() {
        if (searchExecutor != null) {
            searchExecutor.refreshPrivacySpace();
        }
        if (searchInputView != null) {
            searchInputView.clearMixed();
        }
    }

    public void onDestroy() {
        if (searchExecutor != null) {
            searchExecutor.refreshPrivacySpace();
        }
        if (searchInputView != null) {
            searchInputView.clearMixed();
        }
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }
}
