/*
 * Supplies one CellTickContentView page per category to a ViewPager and uses each category title
 * as the tab text. Pages are built once and kept in a cache keyed by title, so swiping away
 * detaches a page but keeps its loaded news for when it comes back. Categories only accumulate,
 * because setCategoryData appends to the existing list.
 */
package com.braranor.browser.homeview.news.celltick;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.browser.homeview.news.ICategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CellTickPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ICategory> mCategorys;
    /**
     * Keyed by title, so two categories with the same title share one page; entries are only ever
     * added.
     */
    private HashMap<String, CellTickContentView> mPagesCache = new HashMap<>();

    public CellTickPagerAdapter(Context context) {
        this.mContext = context;
        mCategorys = new ArrayList<>(20);
    }

    public void setCategoryData(List<CellTickCategory> categories) {
        if (categories != null) {
            mCategorys.addAll(categories);
            notifyDataSetChanged();
        }
    }

    public CellTickContentView getView(int position) {
        if (position < 0 || position >= mCategorys.size()) {
            return null;
        }
        ICategory category = mCategorys.get(position);
        // Returns null for an out-of-range position or for a category whose page has not been
        // instantiated yet.
        return mPagesCache.get(category.getTitle());
    }

    @Override
    public int getCount() {
        return mCategorys.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter answers POSITION_UNCHANGED, so pages already on screen are kept
        // after notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ICategory category = mCategorys.get(position);
        CellTickContentView contentView = mPagesCache.get(category.getTitle());
        if (contentView == null) {
            contentView = CellTickContentView.newInstance(mContext, category);
            // 只有在new instance的时候才主动加载
            if (position == 0) {
                contentView.initNews();
            }
            mPagesCache.put(category.getTitle(), contentView);
        } else {
            // A cached view may still be attached to a container, and an Android view can have
            // only one parent, so it is detached before it is added again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached instance survives for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategorys.get(position).getTitle();
    }
}
