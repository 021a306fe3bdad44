/*
 * Full-screen tab-switcher layout holding a reversed two-column grid of TabAdapter cards with
 * swipe removal, a row of buttons and an overlay image for the controller's animations. Button
 * taps go to a MultiWindowBottomClickListener, and card taps and deletes from the adapter are
 * passed on to a TabItemOperateListener. Both are dropped once clearListeners runs. The selected
 * card's position and size, recorded by the adapter, are exposed for the exit animation.
 */
package com.braranor.browser.mini.ui.multiwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mini.web.browser.R;
import com.braranor.browser.mini.ui.multiwindow.listener.MultiWindowBottomClickListener;
import com.braranor.browser.mini.ui.multiwindow.listener.TabItemClickListener;
import com.braranor.browser.mini.ui.multiwindow.listener.TabItemOperateListener;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commonview.widget.ListItemAnimator;
import com.braranor.sumebrowser.core.BrowserCore;

import java.util.List;

public class MultiWindowView extends RelativeLayout implements View.OnClickListener, TabItemClickListener {

    private RecyclerView tabList;
    private ImageView backButton;
    private ImageView incognitoButton;
    private ImageView addButton;
    private ImageView deleteButton;
    private ImageView closeAllButton;
    private TabAdapter adapter;
    private ImageView animateView;
    private boolean incognitoMode;
    private MultiWindowBottomClickListener bottomClickListener;
    private View contentView;
    private Context context;
    private List<WindowItem> tabs;
    private TabItemOperateListener operateListener;

    public MultiWindowView(Context context) {
        this(context, null);
    }

    public MultiWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run first, since grid setup and click binding use the views it finds.
     */
    public MultiWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        setupRecyclerView();
        bindClickListeners();
    }

    private void initViews() {
        // Inflated with this as root, so the layout's children attach to this RelativeLayout and
        // contentView is this view.
        contentView = LayoutInflater.from(context).inflate(R.layout.ch, this);
        backButton = (ImageView) contentView.findViewById(R.id.k8);
        incognitoButton = (ImageView) contentView.findViewById(R.id.k_);
        addButton = (ImageView) contentView.findViewById(R.id.k6);
        deleteButton = (ImageView) contentView.findViewById(R.id.ka);
        closeAllButton = (ImageView) contentView.findViewById(R.id.k9);
        animateView = (ImageView) contentView.findViewById(R.id.k7);
        tabList = (RecyclerView) contentView.findViewById(R.id.na);
        // The starting incognito state is read once from the web settings. After that the view
        // tracks it itself in onClick.
        incognitoMode = BrowserCore.getInstance().getWebSettings().isIncognitoMode();
        // The delete button is hidden, so onDeleteClick is not reached by a tap.
        deleteButton.setVisibility(GONE);
        updateIncognitoIcon(incognitoMode);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        incognitoButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // Reverse layout puts the first tab at the bottom of the grid, and later tabs stack
        // upward.
        layoutManager.setReverseLayout(true);
        tabList.setLayoutManager(layoutManager);
        tabList.setItemAnimator(new ListItemAnimator());
        adapter = new TabAdapter(context);
        tabList.addItemDecoration(new GridItemDecoration(context));
        tabList.setAdapter(adapter);
        adapter.setListener(this);
        // Swiping a card sideways removes it through the adapter, which reports back through
        // onItemDelete.
        TabSwipeCallback callback = new TabSwipeCallback(adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(tabList);
    }

    public View getMultiWindowView() {
        return contentView;
    }

    public ImageView getAnimateView(){
        return animateView;
    }

    public void setMultiWindowBottomClickListener(MultiWindowBottomClickListener listener) {
        this.bottomClickListener = listener;
    }

    public void clearListeners() {
        setMultiWindowBottomClickListener(null);
        setTabItemOperateListener(null);
    }

    public void setTabs(List<WindowItem> tabs, int currentTabIndex) {
        this.tabs = tabs;
        // The adapter copies the items. Scrolling to the current card gets it bound, and binding
        // is where the adapter records that card's position.
        adapter.updateTabs(this.tabs, currentTabIndex);
        tabList.scrollToPosition(currentTabIndex);
    }

    public void setTabItemOperateListener(TabItemOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onClick(View v) {
        if (bottomClickListener != null) {
            if (v == backButton) {
                bottomClickListener.onBackClick();
            } else if (v == incognitoButton) {
                // The local flag and icon flip before the controller toggles the real setting.
                incognitoMode = !incognitoMode;
                updateIncognitoIcon(incognitoMode);
                bottomClickListener.onIncognitoClick();
            } else if (v == addButton) {
                bottomClickListener.onAddClick();
            } else if (v == deleteButton) {
                bottomClickListener.onDeleteClick();
            } else if (v == closeAllButton) {
                bottomClickListener.onCloseAllClick();
            }
        }
    }

    private void updateIncognitoIcon(boolean incognitoModeEnabled) {
        // The enabled icon comes from the commontools resources and the disabled one from the
        // app's own.
        incognitoButton.setImageResource(incognitoModeEnabled ? com.braranor.commontools.R.mipmap.pop_menu_notrace_enable : R.mipmap.d8);
    }

    /**
     * Both getters return null until the selected card has been bound and laid out.
     */
    public int[] getBackLocation() {
        return adapter.getLocation();
    }

    public int[] getViewInfo(){
       return adapter.getSize();
    }

    @Override
    public void onItemDelete(int position, int remainingTabs) {
        // Events are logged to analytics only while a listener is attached.
        if (operateListener != null) {
            UmeAnalytics.logEvent(context, "multi_window_item_delete");
            operateListener.onTabItemDelete(position, remainingTabs);
        }
    }

    @Override
    public void onItemClick(Bitmap preview, int position, int[] startLocation, int itemWidth, int itemHeight) {
        if (operateListener != null) {
            UmeAnalytics.logEvent(context, "multi_window_item_click");
            operateListener.onTabItemClick(preview, position, startLocation, itemWidth, itemHeight);
        }
    }

}
