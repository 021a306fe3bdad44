/*
 * Hosts a two-page pager of bookmarks and history with a tab indicator, a toolbar, a bookmark-only
 * bottom bar and a search bar, and keeps them in step. startActivity passes the starting page as
 * the "pageId" extra; onCreate reads it and builds each view around that page. Page changes show
 * or hide the toolbar delete button and the bottom bar and reset the search. The bookmark fragment
 * reports selection counts and edit results back through the listener methods, which update the
 * bottom bar. Search text and back presses go to whichever fragment the adapter last marked as
 * primary.
 */
package com.braranor.bookmark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.bookmark.listener.ItemSelectionListener;
import com.braranor.bookmark.fragment.BaseFragment;
import com.braranor.bookmark.fragment.BookmarkFragment;
import com.braranor.bookmark.fragment.HistoryFragment;
import com.braranor.bookmark.view.IndexViewPager;
import com.braranor.browser.res.R;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.searchbar.SearchbarView;
import com.braranor.commonview.tablayout.CommonNavigator;
import com.braranor.commonview.tablayout.CommonNavigatorAdapter;
import com.braranor.commonview.tablayout.IPagerIndicator;
import com.braranor.commonview.tablayout.IPagerTitleView;
import com.braranor.commonview.tablayout.LinePagerIndicator;
import com.braranor.commonview.tablayout.MagicIndicator;
import com.braranor.commonview.tablayout.ScaleTransitionPagerTitleView;
import com.braranor.commonview.tablayout.SimplePagerTitleView;
import com.braranor.commonview.tablayout.ViewPagerHelper;

public class UniteActivity extends BaseStatusBarActivity implements View.OnClickListener, ItemSelectionListener,
        BookmarkFragment.BookmarkOperatorListener, SearchbarView.SearchBarListener {
    /**
     * Page indexes; they must match the order of mTabIds and the cases in UniteAdapter.getItem.
     */
    private static final int POSITION_BOOKMARK = 0;
    private static final int POSITION_HISTORY = 1;
    /**
     * The tab titles; their count sets both the pager's page count and the navigator's tab count.
     */
    private final int[] mTabIds = new int[]{
            R.string.tab_bookmarks,
            R.string.tab_history,
    };
    /**
     * Updated in onPageSelected and read later by the delayed runnable in onFocusChange, so it
     * reflects the page at the time the runnable runs.
     */
    private int mCurrentPosition = 0;
    /**
     * Text size given to every tab title; ScaleTransitionPagerTitleView handles the visual
     * difference between selected and unselected tabs.
     */
    private static final int TAB_TEXT_SELECTED = 17;
    private static final int TAB_TEXT_UNSELECTED = 14;
    private ImageView mToolbarBack;
    private ImageView mToolbarDelete;

    private IndexViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private UniteAdapter mAdapter;
    private BookmarkFragment mBookmarkFragment;

    private HistoryFragment mHistoryFragment;

    /**
     * Starting page index from the intent, 0 (bookmarks) when the extra is absent.
     */
    private int mPageId;
    /**
     * Static but filled from dimension resources in initConfig on every onCreate, before the
     * indicator is built.
     */
    private static int TAB_INDICATOR_WIDTH;
    private static int TAB_INDICATOR_HEIGHT;

    private RelativeLayout mBottomNormalContainer;
    private RelativeLayout mBottomEditContainer;
    private TextView mBottomAddFolder;
    private TextView mBottomEdit;
    private TextView mBottomSelectedAll;
    private TextView mBottomDelete;
    private TextView mBottomCancel;
    private LinearLayout mBottombarContainer;
    private SearchbarView mSearchBarView;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires it
     * for starts from such contexts. The fade-in transition applies only when the caller is an
     * Activity and asked for it. A missing activity is silently ignored.
     */
    public static void startActivity(Context context, int id, boolean needAnime) {
        try {
            Intent intent = new Intent(context, UniteActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("pageId", id);
            context.startActivity(intent);
            if ((context instanceof Activity) && needAnime) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
            }
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Order matters: initIntent must run before the toolbar, pager, indicator and bottom bar,
     * which all read mPageId. initConfig must run before the indicator uses the tab dimensions.
     */
    private void initView() {
        initConfig();
        initIntent();
        initToolbar();
        initViewPager();
        initIndicator();
        initBottombar();
        initSearchView();
    }

    private void initSearchView() {
        mSearchBarView = (SearchbarView) findViewById(R.id.search_bar);
        mSearchBarView.setOnSearchBarListener(this);
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    private void initConfig() {
        TAB_INDICATOR_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        TAB_INDICATOR_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_height);
    }

    private void initToolbar() {
        mToolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        mToolbarBack.setOnClickListener(this);
        mToolbarDelete = (ImageView) findViewById(R.id.toolbar_delete);
        mToolbarDelete.setOnClickListener(this);

        setToolbarVisible(mPageId);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Any int is accepted; the toolbar and bottom-bar switches treat values other than 0
            // and 1 as the default case.
            mPageId = intent.getIntExtra("pageId", 0);
            mCurrentPosition = mPageId;
        }


    }

    private void initViewPager() {
        mViewPager = (IndexViewPager) findViewById(R.id.unite_view_pager);
        mAdapter = new UniteAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The page listener is attached only after this call, so the initial page does not fire
        // onPageSelected. That callback uses mSearchBarView, which is assigned later in
        // initSearchView.
        mViewPager.setCurrentItem(mPageId);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change redraws the toolbar and bottom bar and clears the search, so a
                // keyword typed on one page is not applied to the other.
                setToolbarVisible(position);
                setBottombarVisible(position);
                mCurrentPosition = position;
                mSearchBarView.resetSearch();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator() {
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTabIds.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Each tab title switches the pager when tapped; setMagicIndicatorClick turns this
                // off during bookmark edit mode.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTabIds[position]);
                simplePagerTitleView.setTextSize(TAB_TEXT_SELECTED);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.gray_999999));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.black_1F272B));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position);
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
                indicator.setColors(ContextCompat.getColor(UniteActivity.this.mContext, R.color.black_1F272B));

                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Marks the starting tab as selected before binding, so the indicator matches the page
        // chosen by setCurrentItem.
        mMagicIndicator.onPageSelected(mPageId);

        // Binding makes later pager scrolls and selections drive the indicator.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void initBottombar() {
        mBottombarContainer = (LinearLayout) findViewById(R.id.unite_bottom_container);
        mBottomNormalContainer = (RelativeLayout) findViewById(R.id.bookmark_bottom);
        mBottomAddFolder = (TextView) findViewById(R.id.bookmark_add_folder);
        mBottomEdit = (TextView) findViewById(R.id.bookmark_bottom_edit);
        mBottomEditContainer = (RelativeLayout) findViewById(R.id.bookmark_edit);
        mBottomSelectedAll = (TextView) findViewById(R.id.bookmark_edit_selected_all);
        mBottomDelete = (TextView) findViewById(R.id.bookmark_edit_delete);
        mBottomCancel = (TextView) findViewById(R.id.bookmark_edit_cancel);
        mBottomAddFolder.setOnClickListener(this);
        mBottomEdit.setOnClickListener(this);
        mBottomSelectedAll.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomCancel.setOnClickListener(this);
        // Both calls depend on mBookmarkFragment, which is only set once the adapter creates or
        // restores that page. Until then the null checks make them skip the fragment-dependent
        // parts.
        setBottomEditTextColor();
        setBottombarVisible(mPageId);
    }

    private void setBottomEditTextColor() {
        if (mBookmarkFragment != null) {
            // The Edit label is grey when the fragment reports isNull() and dark otherwise.
            mBottomEdit.setTextColor(ContextCompat.getColor(mContext, mBookmarkFragment.isNull() ? R.color.gray_999999 : R.color.black_1F272B));
        }
    }

    /**
     * On the bookmark page the whole bar is shown, and the edit or normal row is picked from the
     * fragment's edit state. If the fragment does not exist yet, neither row is touched. Any other
     * page hides the bar and both rows.
     */
    private void setBottombarVisible(int position) {
        switch (position) {
            case POSITION_BOOKMARK:
                mBottombarContainer.setVisibility(View.VISIBLE);
                if (mBookmarkFragment != null) {
                    if (mBookmarkFragment.isEdit()) {
                        mBottomEditContainer.setVisibility(View.VISIBLE);
                        mBottomNormalContainer.setVisibility(View.GONE);
                        // Entering edit mode starts with nothing selected, so the Delete label is
                        // formatted with 0 and made grey and unclickable until onItemSelected
                        // reports a selection.
                        final String text = String.format(getResources().getString(R.string.edit_delete), 0);
                        mBottomDelete.setText(text);
                        mBottomDelete.setClickable(false);
                        mBottomDelete.setTextColor(ContextCompat.getColor(this, R.color.gray_999999));
                    } else {
                        mBottomEditContainer.setVisibility(View.GONE);
                        mBottomNormalContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                mBottombarContainer.setVisibility(View.GONE);
                mBottomNormalContainer.setVisibility(View.GONE);
                mBottomEditContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the history page shows the toolbar delete button, which clears all history through
     * onClick.
     */
    private void setToolbarVisible(int position) {
        switch (position) {
            case POSITION_BOOKMARK:
                mToolbarDelete.setVisibility(View.GONE);
                break;
            case POSITION_HISTORY:
                mToolbarDelete.setVisibility(View.VISIBLE);
                break;
            default:
                mToolbarDelete.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_unite;
    }

    @Override
    public void onClick(View v) {
        // These checks are separate ifs rather than else-ifs, so a click on the back or delete
        // icon still falls through to the bookmark checks, which match nothing.
        if (v == mToolbarBack) {
            finish();
        }
        if (v == mToolbarDelete) {
            if (mHistoryFragment != null) {
                mHistoryFragment.clearAll();
            }
        }
        if (mBookmarkFragment != null) {
            // Entering edit mode shows the edit row and blocks both swiping (setScanScroll) and
            // tab taps, so the page cannot change while items are selected. operatorCancelText and
            // onBackPressed undo both.
            if (mBottomEdit == v) {
                mBookmarkFragment.setOnBottomEdit();
                setBottombarVisible(POSITION_BOOKMARK);
                mViewPager.setScanScroll(false);
                setMagicIndicatorClick(false);
            } else if (mBottomAddFolder == v) {
                mBookmarkFragment.setOnBottomAddFolder();
            } else if (mBottomDelete == v) {
                mBookmarkFragment.setOnBottomDelete();
            } else if (mBottomCancel == v) {
                operatorCancelText();
            } else if (mBottomSelectedAll == v) {
                mBookmarkFragment.setOnBottomSelectedAll();
            }
        }

    }

    /**
     * Walks every tab title and sets its clickability. Any exception, such as a navigator that is
     * not a CommonNavigator or a title view of another type, is swallowed and leaves the tabs
     * unchanged.
     */
    private void setMagicIndicatorClick(boolean clickable) {
        try {
            CommonNavigator commonNavigator = (CommonNavigator) mMagicIndicator.getNavigator();
            int count = commonNavigator.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) commonNavigator.getPagerTitleView(i);
                simplePagerTitleView.setClickable(clickable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The fragment must leave edit mode before setBottombarVisible runs, because that method reads
     * isEdit() to choose the normal row. Reversing the order would leave the edit row showing.
     */
    private void operatorCancelText() {
        if (mBookmarkFragment != null && mViewPager != null) {
            mViewPager.setScanScroll(true);
            setMagicIndicatorClick(true);
            mBookmarkFragment.setOnBottomCancel();
            updateSelectedAll(false);
            setBottombarVisible(POSITION_BOOKMARK);
        }
    }

    /**
     * Example: selecting 3 items formats edit_delete with 3 and makes Delete dark and clickable. A
     * count of 0 makes it grey and unclickable again. The select-all icon follows isAllSelected.
     */
    @Override
    public void onItemSelected(int count, boolean isAllSelected) {
        final String text = String.format(getResources().getString(R.string.edit_delete), count);
        mBottomDelete.setText(text);
        if (count != 0) {
            mBottomDelete.setClickable(true);
            mBottomDelete.setTextColor(ContextCompat.getColor(this, R.color.black_1F272B));
        } else {
            mBottomDelete.setClickable(false);
            mBottomDelete.setTextColor(ContextCompat.getColor(this, R.color.gray_999999));
        }
        updateSelectedAll(isAllSelected);
    }

    private void updateSelectedAll(boolean isAllSelected) {
        Drawable drawableSelected = ContextCompat.getDrawable(mContext, isAllSelected ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
        // minimum size. Without this the icon would have empty bounds.
        drawableSelected.setBounds(0, 0, drawableSelected.getMinimumWidth(), drawableSelected.getMinimumHeight());
        mBottomSelectedAll.setCompoundDrawables(drawableSelected, null, null, null);
    }

    @Override
    public void operatorDone() {
        // A finished bookmark operation leaves edit mode the same way the Cancel button does.
        operatorCancelText();
    }

    @Override
    public void operatorEdit(int count) {
        // Example: count 0 gives a grey, unclickable Edit label. Any positive count makes it dark
        // and clickable.
        mBottomEdit.setTextColor(ContextCompat.getColor(mContext, count <= 0 ? R.color.gray_999999 : R.color.black_1F272B));
        mBottomEdit.setClickable(count > 0);
    }

    @Override
    public void onSearchContent(String keyword) {
        if (mAdapter != null) {
            // Null until the pager first calls setPrimaryItem; in that case the keyword is
            // dropped.
            BaseFragment fragment = mAdapter.getCurrentFragment();
            if (fragment != null) {
                // 1: not searching, 2: searching with empty keyword, 0: searching with keyword
                int mode = 1;
                if (mSearchBarView.isSearchMode()) {
                    // A null or empty keyword in search mode gives mode 2.
                    mode = TextUtils.isEmpty(keyword) ? 2 : 0;
                }
                fragment.updateSearchData(keyword, mode);
            }
        }
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
        // The bottom bar is hidden while the search field has focus. After focus is lost it is
        // shown again after 60 ms, but only if the bookmark page is current when the runnable
        // runs.
        if (hasFocus) {
            mBottombarContainer.setVisibility(View.GONE);
        } else {
            HandlerUtils.postOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentPosition == POSITION_BOOKMARK) {
                        mBottombarContainer.setVisibility(View.VISIBLE);
                    }
                }
            }, 60);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is first offered to the search bar; only if it does not consume it does the current
        // page handle it.
        if (!mSearchBarView.handleBack()) {
            if (mAdapter != null) {
                BaseFragment fragment = mAdapter.getCurrentFragment();
                // If no primary fragment is set yet, this check fails and the activity finishes.
                if (fragment instanceof BookmarkFragment) {
                    if (mBookmarkFragment != null) {
                        // In edit mode, back leaves edit mode with the same steps as
                        // operatorCancelText. The fragment is cancelled first, so
                        // setBottombarVisible sees isEdit() false.
                        if (mBookmarkFragment.isEdit()) {
                            mBookmarkFragment.setOnBottomCancel();
                            updateSelectedAll(false);
                            mViewPager.setScanScroll(true);
                            setMagicIndicatorClick(true);
                            setBottombarVisible(POSITION_BOOKMARK);
                        } else {
                            // Outside edit mode, back first navigates up the fragment's own stack
                            // and finishes only when the stack size is 0 or less.
                            if (mBookmarkFragment.getStackSize() <= 0) {
                                finish();
                            } else {
                                mBookmarkFragment.onBackPress();
                            }
                        }
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Caches one fragment per page in mSparseArray and mirrors them into the activity's
     * mBookmarkFragment and mHistoryFragment fields, so the activity can call them directly. It
     * also records the primary page for search and back handling.
     */
    private class UniteAdapter extends FragmentPagerAdapter {
        /**
         * Only keys 0 and 1 are ever stored; 4 is just the initial capacity.
         */
        private SparseArray<BaseFragment> mSparseArray = new SparseArray<BaseFragment>(4);
        private BaseFragment mCurrentFragment;

        public UniteAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused. Otherwise a new one is built for positions 0 and 1 and
            // its activity field and listeners are set. Any other position returns null.
            BaseFragment fragment = mSparseArray.get(position);
            if (fragment == null) {
                switch (position) {
                    case POSITION_BOOKMARK:
                        mBookmarkFragment = BookmarkFragment.newInstance();
                        mBookmarkFragment.setSelectedListener(UniteActivity.this);
                        mBookmarkFragment.setBookmarkOperatorListener(UniteActivity.this);
                        fragment = mBookmarkFragment;
                        mSparseArray.put(POSITION_BOOKMARK, mBookmarkFragment);
                        break;
                    case POSITION_HISTORY:
                        mHistoryFragment = HistoryFragment.newInstance();
                        fragment = mHistoryFragment;
                        mSparseArray.put(POSITION_HISTORY, mHistoryFragment);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back a restored fragment without calling getItem, so
            // the fields and listeners are bound here for both new and restored pages.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // Overwrites the cache with the instance the fragment manager actually uses, which may
            // be a restored one, so the cache and fields point at the attached fragment.
            mSparseArray.put(position, fragment);
            if (fragment instanceof BookmarkFragment) {
                mBookmarkFragment = (BookmarkFragment) fragment;
                mBookmarkFragment.setSelectedListener(UniteActivity.this);
                mBookmarkFragment.setBookmarkOperatorListener(UniteActivity.this);
            } else if (fragment instanceof HistoryFragment) {
                mHistoryFragment = (HistoryFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabIds.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object obj) {
            // The pager calls this with the object for its current page; that object becomes the
            // target for onSearchContent and onBackPressed.
            mCurrentFragment = (BaseFragment) obj;
            super.setPrimaryItem(container, position, obj);
        }

        public BaseFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }

}
