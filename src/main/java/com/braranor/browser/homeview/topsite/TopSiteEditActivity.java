/*
 * Edit screen for the top-site grid of the current privacy space. onCreate sets up a LoadHandler,
 * works out the portrait top margin and reads the privacy id and fixed count. initData loads the
 * websites on a pool thread and signals the handler only for a non-empty list. The handler then
 * builds every view on the main thread through initView, so nothing is built for a null or empty
 * list. The ScrollLayout shows a 4×2 paged grid in edit mode, and the page dots are redrawn on
 * page changes and additions. finish saves the adapter's websites and posts event 1028 with the
 * current page.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.ui.CustomDotView;
import com.braranor.browser.homeview.ui.ScrollLayout;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.WeakHandler;
import com.braranor.commonview.base.BaseStatusBarActivity;

import java.util.ArrayList;

public class TopSiteEditActivity extends BaseStatusBarActivity implements View.OnClickListener
        , ScrollLayout.OnPageChangedListener, ScrollLayout.OnAddPageListener {

    private ScrollLayout mScrollLayout;
    private TopSiteAdapter mScrollAdapter;
    private TextView mTopSiteDone;
    private LinearLayout mGuidePointsLL;
    private LinearLayout mBottomContainer;
    private ArrayList<Website> mTopSiteLists;
    /**
     * Starts from the "current_page" extra and follows the visible page; updateGuideView resets it
     * to 0 when there is at most one page.
     */
    private int mCurrentPage;
    private LoadHandler mLoadHandler;
    private String mPrivacyId;
    /**
     * The default of 3 is replaced in initConfig by the provider's fixed count.
     */
    private int mTopMargin, mFixedCount = 3;
    private RelativeLayout mTopsiteEditRoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadHandler = new LoadHandler(this);
        initConfig();
        initData();
    }

    private void initConfig(){
        // Two fifths of the screen height; a 2000 px screen gives 800.
        mTopMargin = (int)((DensityUtils.screenHeight(getApplicationContext()) / 5.f) * 2);
        getSwipeBackLayout().setEnableGesture(false);
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        mFixedCount = DataProvider.getInstance().getWebsiteProvider().getFixedCount();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_topsite_edit;
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    private void initData(){
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                mTopSiteLists = DataProvider.getInstance().getWebsiteProvider().getAllWebsite(mPrivacyId);
                // onDestroy sets mLoadHandler to null, so a load that ends after destroy sends
                // nothing.
                if (mTopSiteLists != null && !mTopSiteLists.isEmpty() && mLoadHandler != null)
                    mLoadHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onPage2Other(int fromPageIndex, int mCurrentPage) {
        // The parameter has the same name as the field, so this. is what updates the field.
        this.mCurrentPage = mCurrentPage;
        updateGuideView(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
    	// Only the done button is handled; leaving saves through finish.
    	if (v == mTopSiteDone) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadHandler != null) {
            mLoadHandler.removeCallbacksAndMessages(null);
            mLoadHandler = null;
        }
    }

    @Override
    public void onAddOrDeletePage(int mCurrentPage, boolean mDelete) {
        // After an added page the dots are redrawn one index back; deleting a page leaves them as
        // they are.
        if (!mDelete) {
            updateGuideView(mCurrentPage - 1);
        }
    }

    private void initView() {
        // Order matters: the starting page is read before anything uses it, and the scroll layout
        // exists before initGuideView because updateGuideView asks it for its page count.
        initIntent();
        initRoot();
        initScrollLayout();
        initGuideView();
        initOtherView();
    }

    private void initRoot(){
        mTopsiteEditRoot = findViewById(R.id.topsite_root);
        mTopsiteEditRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    private void initOtherView() {
        mBottomContainer = (LinearLayout) findViewById(R.id.top_site_bottom);
        mBottomContainer.setVisibility(View.VISIBLE);
        mTopSiteDone = (TextView) findViewById(R.id.top_site_done);
        mTopSiteDone.setOnClickListener(this);
    }

    private void initGuideView() {
        mGuidePointsLL = (LinearLayout) findViewById(R.id.ll_guide_points);
        updateGuideView(mCurrentPage);
    }

    /**
     * Redraws the dots from scratch: the selected one is 10×4 dp and the others 4×4 dp, with 3 dp
     * before every dot after the first. For example, 3 pages with page 1 selected gives widths 4,
     * 10, 4.
     */
    private void updateGuideView(int curPage) {
        mGuidePointsLL.removeAllViews();
        int pages = mScrollLayout.getPages();
        if (pages <= 1) {
            mGuidePointsLL.setVisibility(View.GONE);
            mCurrentPage = 0;
        } else {
            mGuidePointsLL.setVisibility(View.VISIBLE);
            mCurrentPage = curPage;
            for (int i = 0; i < pages; i++) {
                CustomDotView image2 = new CustomDotView(getApplicationContext());
                LinearLayout.LayoutParams lp;
                if (i == curPage) {
                    image2.setSelected(true);
                    lp = new LinearLayout.LayoutParams(
                            DensityUtils.dip2px(getApplicationContext(), 10),
                            DensityUtils.dip2px(getApplicationContext(), 4));
                } else {
                    image2.setSelected(false);
                    lp = new LinearLayout.LayoutParams(
                            DensityUtils.dip2px(getApplicationContext(), 4),
                            DensityUtils.dip2px(getApplicationContext(), 4));
                }
                if (i != 0) {
                    lp.leftMargin = DensityUtils.dip2px(getApplicationContext(), 3);
                }

                image2.setLayoutParams(lp);
                mGuidePointsLL.addView(image2);
            }
        }

    }

    private void initScrollLayout() {
        mScrollLayout = (ScrollLayout) findViewById(R.id.top_site_view);
        mScrollAdapter = new TopSiteAdapter(mContext, mTopSiteLists);
        mScrollAdapter.setPrivacySpaceId(mPrivacyId);
        mScrollLayout.setSaAdapter(mScrollAdapter);
        mScrollLayout.setOnPageChangedListener(this);
        mScrollLayout.setOnAddPage(this);
        mScrollLayout.setEdit(true);
        // Four columns by two rows gives up to eight sites per page.
        mScrollLayout.setColCount(4);
        // Pinned sites apply only in privacy space "0"; every other space pins none.
        mScrollLayout.setFixedCount("0".equalsIgnoreCase(mPrivacyId)?mFixedCount:0);
        mScrollLayout.setRowCount(2);
        // The layout is refreshed and paged before setParams snaps it to mCurrentPage.
        mScrollLayout.refresh();
        mScrollLayout.initPages();
        setParams(getResources().getConfiguration().orientation);
    }

    private void initIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // Defaults to page 0 when the extra is absent.
            mCurrentPage = mIntent.getIntExtra("current_page", 0);
        }
    }

    @Override
    public void finish() {
        // super.finish runs first, then the fade-out transition replaces the default exit
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
        ArrayList<Website> list = null;
        // The adapter is null when the views were never built; then nothing is saved, and a null
        // list from the adapter is saved as empty.
        if (mScrollAdapter != null) {
            list = mScrollAdapter.getWebsites();
            list = (list == null ? new ArrayList<Website>() : list);
            DataProvider.getInstance().getWebsiteProvider().updateWebsite(list, mPrivacyId);
        }
        // Posted even when nothing was saved, carrying the page the user last saw.
        AppBus.getInstance().post(new BusEvent(1028, Integer.valueOf(mCurrentPage)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setParams(newConfig.orientation);
    }

    /**
     * Portrait keeps the grid below mTopMargin and landscape centres it. The snap is posted so it
     * runs after the new layout parameters take effect.
     */
    private void setParams(int orientation){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            params.topMargin = mTopMargin;
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        mScrollLayout.setLayoutParams(params);
        mScrollLayout.post(new Runnable() {
            @Override
            public void run() {
                mScrollLayout.snapToPage(mCurrentPage);
            }
        });
    }

    /**
     * Holds the activity only through WeakHandler, and calls initView only while that reference
     * still resolves to a live object.
     */
    private static class LoadHandler extends WeakHandler<TopSiteEditActivity> {

        public LoadHandler(TopSiteEditActivity topSiteEditActivity) {
            super(topSiteEditActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopSiteEditActivity ref = getRef().get();
            if (ref != null){
                ref.initView();
            }
        }
    }
}
