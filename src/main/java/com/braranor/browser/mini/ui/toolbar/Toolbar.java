/*
 * Shows the active tab's title, site icon, a status icon, a progress bar and two buttons in a bar
 * inflated from a layout, and turns taps into tab actions. A ToolbarDataProvider supplies the tab
 * that taps and the navigation state act on. It must be set before updateForTab, resetForTab or
 * any click, because those read it without a null check. showLoading and hideLoading pair the
 * progress bar with setNavState, and onClick maps the two buttons to stopping and reloading.
 */
package com.braranor.browser.mini.ui.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.homeview.BrowserDelegate;
import com.braranor.browser.mini.ui.widget.ToolbarProgressBar;
import com.braranor.sumebrowser.core.impl.tab.Tab;

public class Toolbar extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private ImageView statusIcon;
    private ImageButton faviconButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ToolbarProgressBar progressBar;
    private ToolbarDataProvider dataProvider;
    private BrowserDelegate delegate;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Views are looked up only after inflation, and listeners are set only after lookup, since
        // setListeners dereferences the fields that findViews fills.
        LayoutInflater.from(context).inflate(R.layout.fn, this);
        findViews();
        setListeners();
        setNightMode(false);
    }

    public void setToolbarDataProvider(ToolbarDataProvider dataProvider){
        this.dataProvider = dataProvider;
    }

    public void setDelegate(BrowserDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Only the false case changes anything: it sets the toolbar background, while true leaves the
     * current background as it is.
     */
    public void setNightMode(boolean night) {

        if (!night) {
            setBackgroundResource(com.braranor.commontools.R.mipmap.bg_toolbar);
        }

    }

    private void findViews() {

        titleView = (TextView) findViewById(R.id.wp);

        faviconButton = (ImageButton) findViewById(R.id.ri);



        backButton = (ImageButton) findViewById(R.id.c9);
        forwardButton = (ImageButton) findViewById(R.id.ca);
        progressBar = (ToolbarProgressBar)findViewById(R.id.pd);
        statusIcon = (ImageView) findViewById(R.id.x9);
    }

    private void setListeners() {

        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Starts the progress bar's own animated climb and shows the forward button, which stops
     * loading when tapped.
     */
    public void showLoading() {
        progressBar.showAndAnimate();

        setNavState(2);
        statusIcon.setImageResource(R.mipmap.c6);
    }

    public void setProgress(int progress) {
        progressBar.finishProgress(progress);
    }

    public void hideLoading() {

        progressBar.hideBar();

        setNavState(1);
    }

    public void updateForTab(Tab tab) {
        if(tab == null){
            return;
        }

        updateFromTab(tab);
    }

    /**
     * Unlike updateForTab, this first clears the loading state, so a newly selected tab never
     * keeps the previous tab's bar; updateFromTab may then set the nav state back to loading.
     */
    public void resetForTab(Tab tab) {
        if(tab == null){
            return;
        }

        hideLoading();

        updateFromTab(tab);
    }

    /**
     * A known security level wins over the favicon and leaves the button clickable; otherwise the
     * tab's favicon, or a default image when it has none, is shown with the button disabled.
     * Example: level 2 maps to R.mipmap.gm, which is shown and enabled.
     */
    public void updateFavicon(Tab tab) {
        if(tab == null){
            return;
        }

        int stateIcon = getStateIcon(tab.getSecurityLevel());
        if(stateIcon == 0){
            Bitmap favicon = tab.getFavicon();
            if (favicon != null) {
                faviconButton.setImageBitmap(favicon);
                faviconButton.setVisibility(VISIBLE);
            } else {
                faviconButton.setImageResource(com.braranor.commontools.R.mipmap.ic_default_earth);
            }
            faviconButton.setEnabled(false);
        }else {
            faviconButton.setVisibility(VISIBLE);
            faviconButton.setImageResource(stateIcon);
            faviconButton.setEnabled(true);
        }

    }

    private void updateFromTab(Tab tab){
        setTitle(tab.getDisplayTitle());

        updateFavicon(tab);

        // Nav state follows the provider's current tab rather than the tab passed in, and stays
        // unchanged when the provider has none.
        Tab currentTab = dataProvider.getCurrentTab();
        if(currentTab != null) {
            setNavState(currentTab.isLoading() ? 2 : 1);
        }

        setBookmarked(tab.hasVideos());
    }

    // 1: page idle, 2: page loading
    private void setNavState(int navState) {

        // Values other than 1 and 2 leave both buttons as they are.
        switch (navState) {
            case 1:
                forwardButton.setVisibility(GONE);
                backButton.setVisibility(VISIBLE);
                break;
            case 2:
                forwardButton.setVisibility(VISIBLE);
                backButton.setVisibility(GONE);
                break;
        }
    }

    public void setBookmarked(boolean bookmarked) {
        statusIcon.setImageResource(bookmarked ? R.mipmap.c5 : R.mipmap.c6);
    }


    @Override
    public void onClick(View view) {

        // Taps are ignored while no tab is current; a title tap opens search input seeded with the
        // tab's URL, but only when a delegate is set.
        Tab tab = dataProvider.getCurrentTab();
        if(tab == null){
            return;
        }

        if (view == titleView) {
            if(delegate != null){
                delegate.showSearchInputView(tab.getUrl());
            }
        } else if (view == backButton) {
            tab.reload();
        } else if (view == forwardButton) {
            tab.stopLoading();
        }
    }

    // Returns the icon for a tab's security level, or 0 when none applies.
    public static int getStateIcon(int state) {

        // Example: 1 gives R.mipmap.gn, 2 and 3 share R.mipmap.gm, and 0 or 4 fall through to 0,
        // which updateFavicon treats as no security icon.
        int icon = 0;

        switch (state) {

            case 1:
                icon = R.mipmap.gn;
                break;
            case 2:
            case 3:
                icon = R.mipmap.gm;
                break;
        }

        return icon;
    }
}
