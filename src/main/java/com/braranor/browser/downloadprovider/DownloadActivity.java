/*
 * Hosts a two-page pager for a download fragment and an offline fragment, with a tab strip above
 * it and a toolbar whose right button switches between edit and delete actions. Creation reads the
 * start page from the launching intent, sizes the tab indicator and registers on the app bus. It
 * then builds the toolbar, the pager and the indicator, in that order, because the indicator binds
 * to the finished pager. The pager adapter creates each fragment lazily and records the one on
 * screen. Toolbar clicks, back presses and bus events go to that fragment, while the download
 * fragment reports edit-mode changes back through the listener.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.braranor.browser.downloadprovider.fragment.BaseFragment;
import com.braranor.browser.downloadprovider.fragment.DownloadFragment;
import com.braranor.browser.downloadprovider.fragment.OfflineFragment;
import com.braranor.browser.downloadprovider.ui.IndexViewPager;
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

public class DownloadActivity extends BaseStatusBarActivity implements View.OnClickListener, DownloadFragment.DownloadListener2 {

    /**
     * Public page ids for startActivity; they equal the POSITION_ values, so a page id is passed
     * straight to the pager as an item index.
     */
    public static final int PAGE_DOWNLOAD = 0;
    public static final int PAGE_OFFLINE = 1;
    private static final int POSITION_DOWNLOAD = 0;
    private static final int POSITION_OFFLINE = 1;

    private static final String PAGE_ID = "pageId";
    private static final String RESUME_ID = "resume";

    /**
     * Static, but overwritten from dimension resources on every onCreate and read later when the
     * indicator is built.
     */
    private static int TAB_INDICATOR_WIDTH;
    private static int TAB_INDICATOR_HEIGHT;
    /**
     * Applied as the text size of every tab title, not only the selected one.
     */
    private static final int TAB_TEXT_SELECTED = 17;

    /**
     * Tab title string resources; the array length sets the page count of both the pager adapter
     * and the tab navigator, and the order must match the POSITION_ values.
     */
    private final int[] mTabIds = {R.string.tab_download, R.string.tab_offline};
    private int mPageId = PAGE_DOWNLOAD;
    private ImageView mToolbarBack, mToolbarDelete;
    private MagicIndicator mMagicIndicator;
    private IndexViewPager mViewPager;
    private UniteAdapter mAdapter;

    private DownloadFragment mDownloadFragment;
    private OfflineFragment mOfflineFragment;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires when
     * starting an activity from outside one; an ActivityNotFoundException is swallowed, so the
     * caller sees no error.
     */
    public static void startActivity(Context context, int pageId, int resumeId) {
        try {
            Intent intent = new Intent(context, DownloadActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(PAGE_ID, pageId);
            intent.putExtra(RESUME_ID, resumeId);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initConfig must run before initView, because the indicator size and mPageId are read
        // while the views are set up.
        initConfig();
        initView();
    }

    private void initView() {
        initToolbar();
        initViewPager();
        initIndicator();
    }

    private void initConfig() {
        TAB_INDICATOR_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        TAB_INDICATOR_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_height);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to the download page.
            mPageId = intent.getIntExtra(PAGE_ID, PAGE_DOWNLOAD);
        }
        // Paired with the unregister in onDestroy; while registered, bus events reach
        // updateDownloadData.
        AppBus.getInstance().register(this);
    }

    private void initToolbar() {
        mToolbarBack = findViewById(R.id.toolbar_back);
        mToolbarDelete = findViewById(R.id.toolbar_delete);
        mToolbarDelete.setVisibility(View.VISIBLE);
        // Storing tag 0 here means onClick's cast of getTag always finds an Integer after setup.
        setToolbarEditStatus(0);
        mToolbarBack.setOnClickListener(this);
        mToolbarDelete.setOnClickListener(this);
    }

    private void initViewPager() {
        mViewPager = (IndexViewPager) findViewById(R.id.download_view_pager);
        mAdapter = new UniteAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Called after setAdapter so the pager knows its page count; ViewPager clamps an index
        // outside 0 to count minus 1.
        mViewPager.setCurrentItem(mPageId);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-shows the button, which onFocusChange may have hidden, and picks the icon by
                // page: the edit icon on the download page and the delete icon on the other; the
                // tag is left unchanged.
                mToolbarDelete.setVisibility(View.VISIBLE);
                mToolbarDelete.setImageResource(position == POSITION_DOWNLOAD ? R.drawable.icon_edit_normal : R.drawable.ic_delete);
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
        commonNavigator.setScrollPivotX(.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTabIds.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTabIds[position]);
                simplePagerTitleView.setTextSize(TAB_TEXT_SELECTED);

                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.gray_999999));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.black_1F272B));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; setMagicIndicatorClick turns these taps
                        // off during edit mode.
                        mViewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineHeight(TAB_INDICATOR_HEIGHT);
                linePagerIndicator.setLineWidth(TAB_INDICATOR_WIDTH);
                linePagerIndicator.setColors(ContextCompat.getColor(mContext, R.color.black_1F272B));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Highlights the start page before binding, so the tab strip matches the item already set
        // on the pager.
        mMagicIndicator.onPageSelected(mPageId);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_download_unite;
    }

    @Override
    public void onClick(View v) {
        // The back arrow goes through onBackPressed so the current fragment gets the first chance
        // to consume it.
        if (v == mToolbarBack) {
            onBackPressed();
        } else if (v == mToolbarDelete) {
            if (mAdapter != null) {
                // Tag 1 means edit mode is on, so the click asks the fragment to leave it through
                // onBackPress; any other tag calls onToolbarDelete. For example, after
                // onEditModelChanged(1) the next tap exits edit mode instead of deleting.
                int status = (int) mToolbarDelete.getTag();
                BaseFragment fragment = mAdapter.getCurrentFragment();
                if (status == 1) {
                    fragment.onBackPress();
                } else {
                    fragment.onToolbarDelete();
                }
            }
        }
    }

    @Override
    public void onEditModelChanged(int status) {
        // Status 1 locks swiping and tab taps so editing stays on one page; any other value
        // unlocks both, and the icon and tag then follow the same status.
        if (status == 1) {
            mViewPager.setScanScroll(false);
            setMagicIndicatorClick(false);
        } else {
            mViewPager.setScanScroll(true);
            setMagicIndicatorClick(true);
        }
        setToolbarEditStatus(status);
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
        // Hides the delete button while focused and shows it again when focus is lost.
        mToolbarDelete.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }

    /**
     * The tag is the only record of edit state that onClick reads; status 1 gives the enabled edit
     * icon, any other value gives the normal one.
     */
    private void setToolbarEditStatus(int status) {
        mToolbarDelete.setTag(status);
        mToolbarDelete.setImageResource(status == 1 ?
                R.drawable.icon_edit_enable :
                R.drawable.icon_edit_normal);
    }

    private void setMagicIndicatorClick(boolean clickEnable) {
        try {
            // Any exception, such as a navigator that is not a CommonNavigator, is swallowed, and
            // title views not yet reached keep their clickability.
            CommonNavigator commonNavigator = (CommonNavigator) mMagicIndicator.getNavigator();
            final int count = commonNavigator.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                ((SimplePagerTitleView) commonNavigator.getPagerTitleView(i)).setClickable(clickEnable);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded only once the adapter has created the download fragment.
        if (mDownloadFragment != null) {
            mDownloadFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment returns true when it handled back itself, for example by leaving edit mode;
        // only false closes the screen. super.finish() calls the framework finish directly, so the
        // finish() override below is not run on this path.
        if (mAdapter != null && !mAdapter.getCurrentFragment().onBackPress()) {
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Lets the download fragment refresh its list before the activity closes.
        if (mDownloadFragment != null) {
            mDownloadFragment.updateDownloadList();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    @Subscribe
    public void updateDownloadData(BusEvent event) {
        // Only events with this code are handled, and only when the visible page is the download
        // fragment; all other events are ignored.
        if (event.getCode() == 1796 && mAdapter != null) {
            BaseFragment fragment = mAdapter.getCurrentFragment();
            if (fragment instanceof DownloadFragment) {
                ((DownloadFragment) fragment).updateDownloadData();
            }
        }
    }

    private class UniteAdapter extends FragmentPagerAdapter {
        /**
         * Caches fragments by position so repeated getItem calls return the same instance;
         * capacity 4 covers the two pages.
         */
        private SparseArray<BaseFragment> mSparseArray = new SparseArray<>(4);
        private BaseFragment mCurrentFragment;

        public UniteAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment
            // for the position. Creating the download fragment also stores it in mDownloadFragment
            // and sets this activity as its listener; a position other than 0 or 1 returns null.
            BaseFragment fragment = mSparseArray.get(position);
            if (fragment == null) {
                switch (position) {
                    case POSITION_DOWNLOAD:
                        mDownloadFragment = DownloadFragment.newInstance("");
                        mDownloadFragment.setOnDownloadListener(DownloadActivity.this);
                        fragment = mDownloadFragment;
                        mSparseArray.put(POSITION_DOWNLOAD, mDownloadFragment);
                        break;
                    case POSITION_OFFLINE:
                        mOfflineFragment = OfflineFragment.newInstance();
                        fragment = mOfflineFragment;
                        mSparseArray.put(POSITION_OFFLINE, mOfflineFragment);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabIds.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page on screen, so mCurrentFragment tracks the visible
            // fragment; it stays null until the first call.
            mCurrentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
