/*
 * Shows the files of one tag, whose name arrives in the FILE_TAG extra, split over seven category
 * tabs. Each tab is a TagFragment in a ViewPager that is driven by a tab strip. The toolbar edit
 * button, the bottom bar and bus events are forwarded to whichever fragment the adapter last
 * marked as primary. Fragments report back through TagListener: onModelChanged switches between
 * browse and edit mode by showing the bottom bar and locking paging and tab clicks, and
 * selectedCount updates the bottom bar. Focusing the search bar swaps the fragment area for the
 * search area.
 */
package com.braranor.browser.downloadprovider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.braranor.browser.downloadprovider.fragment.BaseTagFragment;
import com.braranor.browser.downloadprovider.fragment.TagFragment;
import com.braranor.browser.downloadprovider.ui.BottombarView;
import com.braranor.browser.downloadprovider.ui.IndexViewPager;
import com.braranor.browser.downloadprovider.ui.SearchListView;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.tablayout.CommonNavigator;
import com.braranor.commonview.tablayout.CommonNavigatorAdapter;
import com.braranor.commonview.tablayout.IPagerIndicator;
import com.braranor.commonview.tablayout.IPagerTitleView;
import com.braranor.commonview.tablayout.LinePagerIndicator;
import com.braranor.commonview.tablayout.MagicIndicator;
import com.braranor.commonview.tablayout.ScaleTransitionPagerTitleView;
import com.braranor.commonview.tablayout.SimplePagerTitleView;
import com.braranor.commonview.tablayout.ViewPagerHelper;

/**
 * 分类界面
 * */
public class TagActivity extends BaseStatusBarActivity
        implements View.OnClickListener, BaseTagFragment.TagListener, BottombarView.BottomClickListener,
        SearchListView.SearchFocusListener {

    // ------params put in extras-------------------------------- //
    private static final String FILE_TAG = "file_tag";
    private static final int TAB_TEXT_UNSELECTED = 14;
    /**
     * Applied to every tab title as its text size.
     */
    private static final int TAB_TEXT_SELECTED = 18;
    /**
     * Static pixel sizes loaded in initConfig. They must be set before the navigator asks
     * getIndicator for the line, and onCreate ensures this by calling initConfig before initView.
     */
    private static int TAB_INDICATOR_WIDTH;// px
    private static int TAB_INDICATOR_HEIGHT;// px

    /**
     * Tab order. The index into this array is both the tab position and the pager position, and
     * both adapters return its length, so adding an entry adds one tab and one page.
     */
    private final int[] mTabIds = {
            R.string.edit_selected_all,
            R.string.music,
            R.string.video,
            R.string.photo,
            R.string.apps,
            R.string.document,
            R.string.other
    };
    private UniteAdapter mAdapter;

    private TextView mToolTitle;
    /**
     * Tag name from the intent. It is shown as the toolbar title and also passed to the search bar
     * and to every fragment.
     */
    private String mToolbarShowTitle;
    private ImageView mToolBack;
    private ImageView mToolEdit;
    private RelativeLayout mSearchRoot, mFragmentRoot;
    private BottombarView mBottombarView;// 底部的操作栏
    private SearchListView mSearchBarView;// 搜索
    private IndexViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private TextView mEmptyView;


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires it
     * to start an activity from such a context. A missing activity entry is silently ignored.
     */
    public static void startActivity(Context context, String tag) {
        try {
            Intent intent = new Intent(context, TagActivity.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(FILE_TAG, tag);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initIntent sets the title that the views use, and initConfig loads the
        // indicator sizes before initIndicator runs.
        this.initIntent();
        this.initConfig();
        this.initView();
    }

    private void initIntent() {
        Intent intent = this.getIntent();
        // Without an intent the title becomes empty. With an intent that lacks the extra,
        // getStringExtra returns null instead.
        if (null == intent) {
            this.mToolbarShowTitle = "";
            return;
        }

        this.mToolbarShowTitle = intent.getStringExtra(FILE_TAG);
    }

    private void initConfig() {
        // Registers for the bus events handled by updateData; onDestroy unregisters.
        AppBus.getInstance().register(this);
        TAB_INDICATOR_WIDTH = this.mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        TAB_INDICATOR_HEIGHT = this.mContext.getResources().getDimensionPixelSize(R.dimen.indicator_height);
    }

    private void initView() {
        // initViewPager must run before initIndicator, which binds the indicator to mViewPager.
        this.initToolbarView();
        this.initSearchbarView();
        this.initViewPager();
        this.initIndicator();
        this.initEmptyView();
        this.initBottomView();
    }

    private void initBottomView() {
        this.mBottombarView = (BottombarView) this.findViewById(R.id.download_bottombar);
        this.mBottombarView.setOnBottomClickListener(this);
        this.mBottombarView.setSource(1);
    }

    private void initEmptyView() {
        this.mSearchRoot = (RelativeLayout) this.findViewById(R.id.tag_search);
        this.mFragmentRoot = (RelativeLayout) this.findViewById(R.id.tag_fragment);
        this.mEmptyView = (TextView) this.findViewById(R.id.tag_empty_view);

        // Starts in list mode, with the search area hidden until onSearchFocus(true).
        this.mSearchRoot.setVisibility(View.GONE);
        this.mFragmentRoot.setVisibility(View.VISIBLE);
    }

    private void initToolbarView() {
        this.mToolBack = (ImageView) this.findViewById(R.id.toolbar_back);
        this.mToolEdit = (ImageView) this.findViewById(R.id.toolbar_edit);
        this.mToolTitle = (TextView) this.findViewById(R.id.toolbar_title);

        this.mToolBack.setOnClickListener(this);
        this.mToolEdit.setOnClickListener(this);

        this.mToolEdit.setVisibility(View.VISIBLE);

        this.mToolTitle.setText(this.mToolbarShowTitle);
        // Stores 0 in the edit button's tag, which onClick reads to choose between entering and
        // leaving edit mode.
        this.setToolbarEditStatus(0);
    }

    private void initSearchbarView() {
        this.mSearchBarView = (SearchListView) this.findViewById(R.id.tag_search_bar);
        this.mSearchBarView.setSearchParams(this.mToolbarShowTitle, 1);
        this.mSearchBarView.setOnSearchViewListener(this);
    }

    private void initViewPager() {
        this.mViewPager = (IndexViewPager) this.findViewById(R.id.view_pager_tag);

        this.mAdapter = new UniteAdapter(this.getSupportFragmentManager());
        this.mViewPager.setAdapter(this.mAdapter);
    }

    private void initIndicator() {
        this.mMagicIndicator = (MagicIndicator) this.findViewById(R.id.magic_indicator);
        this.mMagicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Same count as UniteAdapter, so every tab has a page.
                return TagActivity.this.mTabIds.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(TagActivity.this.mTabIds[index]);
                simplePagerTitleView.setTextSize(TAB_TEXT_SELECTED);
                simplePagerTitleView.setNormalColor(ContextCompat
                        .getColor(TagActivity.this.mContext, R.color.gray_999999));
                simplePagerTitleView.setSelectedColor(ContextCompat
                        .getColor(TagActivity.this.mContext, R.color.blue_14A8ED));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final and captured, so each title jumps to its own page.
                        TagActivity.this.mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setMode(2);

                indicator.setLineHeight(TAB_INDICATOR_HEIGHT);
                indicator.setLineWidth(TAB_INDICATOR_WIDTH);

                indicator.setColors(ContextCompat.getColor(TagActivity.this.mContext, R.color.blue_14A8ED));
                return indicator;
            }
        });

        this.mMagicIndicator.setNavigator(commonNavigator);
        // Binding makes swipes move the indicator. Tab clicks change the page through
        // setCurrentItem above.
        ViewPagerHelper.bind(this.mMagicIndicator, this.mViewPager);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_tag_ui;
    }

    @Override
    public void onClick(View v) {
        // After going back this method carries on, but the edit check below cannot match the back
        // button, so nothing else runs.
        if (this.mToolBack == v) {
            this.onBackPressed();
        }

        if (null == this.mAdapter) {
            return;
        }

        BaseTagFragment currentFragment = this.mAdapter.getCurrentFragment();
        if (null == currentFragment) {
            return;
        }
        if (this.mToolEdit == v) {
            // The tag holds the Integer stored by setToolbarEditStatus. 0 asks the current
            // fragment to enter edit mode, and any other value asks it to cancel.
            int status = (int) this.mToolEdit.getTag();
            if (0 == status) {
                currentFragment.fraToEdit();
            } else {
                currentFragment.fraToCancel();
            }
        }
    }

    private void setToolbarEditStatus(int status) {
        this.mToolEdit.setTag(status);
        // Only status 1 shows the enabled icon; 0 and any other value show the normal one.
        int drawableId = 1 == status ? R.drawable.icon_edit_enable : R.drawable.icon_edit_normal;
        this.mToolEdit.setImageResource(drawableId);
    }

    // ------------------------onBackPressed------------------------- //

    @Override
    public void onBackPressed() {
        // While search is active, or before any fragment is primary, back does nothing here.
        // Otherwise the fragment gets the first chance, and the activity finishes only when
        // onBackPress returns false.
        if (!this.mSearchBarView.isSearching() && null != this.mAdapter) {
            BaseTagFragment currentFragment = this.mAdapter.getCurrentFragment();
            if (null != currentFragment) {
                if (!currentFragment.onBackPress()) {
                    super.finish();
                }
            }
        }
    }

    // ------------------------selectedCount------------------------- //

    @Override
    public void selectedCount(int count, boolean isFinishSelected) {
        this.mBottombarView.refresh(count, isFinishSelected);
    }

    @Override
    public void onModelChanged(int model) {
        // Only model 1 counts as edit mode. Example: model 1 gives status 1, so the bottom bar is
        // shown, paging and tab clicks are turned off, and the edit tag becomes 1; model 0
        // reverses all four. The raw model, not status, is stored as the tag.
        int status = 1 == model ? 1 : 0;
        this.mBottombarView.setVisibility(status != 0 ? View.VISIBLE : View.GONE);
        this.mViewPager.setScanScroll(status == 0);
        this.setMagicIndicatorClick(status == 0);
        this.setToolbarEditStatus(model);
    }

    private void setMagicIndicatorClick(boolean isClick) {
        try {
            // Casts each title to SimplePagerTitleView. Any exception, such as a failed cast, is
            // swallowed and leaves the remaining titles as they were.
            CommonNavigator commonNavigator = ((CommonNavigator) this.mMagicIndicator.getNavigator());
            int size = commonNavigator.getAdapter().getCount();
            for (int i = 0; i < size; i++) {
                SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) commonNavigator.getPagerTitleView(i);
                simplePagerTitleView.setClickable(isClick);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSearchFocus(boolean isFocus) {
        // Focus hides the fragment area and the edit button and shows the search area. Losing
        // focus restores them and also hides the empty view.
        if (isFocus) {
            this.mFragmentRoot.setVisibility(View.GONE);
            this.mSearchRoot.setVisibility(View.VISIBLE);
            this.mToolEdit.setVisibility(View.GONE);
        } else {
            this.mEmptyView.setVisibility(View.GONE);
            this.mFragmentRoot.setVisibility(View.VISIBLE);
            this.mSearchRoot.setVisibility(View.GONE);
            this.mToolEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppBus.getInstance().unregister(this);
    }

    // =======================updateData==========================
    @Subscribe
    public void updateData(BusEvent busEvent) {
        // Only events with code 1796 refresh data; every other bus event is ignored.
        if (busEvent.getCode() != 1796) {
            return;
        }

        if (null == this.mAdapter) {
            return;
        }


        // Only the primary fragment is told to reload its tag data.
        BaseTagFragment currentFragment = this.mAdapter.getCurrentFragment();
        if (null != currentFragment) {
            currentFragment.updateTagData();
        }
    }

    @Override
    public void onBottomSelectedAll() {
        if (null != this.mAdapter) {
            // Select-all from the bottom bar acts only on the primary fragment, and so does delete
            // below.
            BaseTagFragment currentFragment = this.mAdapter.getCurrentFragment();
            if (null != currentFragment) {
                currentFragment.fraToSelectedAll();
            }
        }

    }

    @Override
    public void onBottomDelete() {
        if (null != this.mAdapter) {
            BaseTagFragment currentFragment = this.mAdapter.getCurrentFragment();
            if (null != currentFragment) {
                currentFragment.fraToDelete();
            }
        }
    }

    // ----------------------------------------------------------------//
    private class UniteAdapter extends FragmentPagerAdapter {
        /**
         * Fragment last passed to setPrimaryItem. It is null until the pager first populates, and
         * every caller checks for that.
         */
        private BaseTagFragment mCurrentFragment;// 缓存当前的 fragment

        public UniteAdapter(FragmentManager fm) {
            super(fm);
        }

        // ViewPager -> FragmentPagerAdapter.instantiateItem -> UniteAdapter.getItem
        @Override
        public BaseTagFragment getItem(int position) {
            // Called by FragmentPagerAdapter only when no fragment exists yet for the position.
            // The tab's label and the tag are passed in, and the activity becomes the fragment's
            // listener.
            BaseTagFragment tagFragment = TagFragment.newInstance(
                    TagActivity.this.mContext.getResources().getString(TagActivity.this.mTabIds[position]),
                    TagActivity.this.mToolbarShowTitle
            );
            tagFragment.setOnTagListener(TagActivity.this);

            return tagFragment;
        }

        @Override
        public int getCount() {
            return TagActivity.this.mTabIds.length;
        }

        // ViewPager.setAdapter -> ViewPager.populate -> UniteAdapter.setPrimaryItem
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The object is the fragment that instantiateItem returned for this position, so the
            // cast holds for pages created by getItem.
            this.mCurrentFragment = (BaseTagFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseTagFragment getCurrentFragment() {
            return this.mCurrentFragment;
        }

    }

}
