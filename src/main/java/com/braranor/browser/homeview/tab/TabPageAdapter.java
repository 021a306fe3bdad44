/*
 * Supplies ViewPager pages for the feed tabs, creating each page's view provider on first use and
 * caching it by tab URL. Special URLs select the CellTick or Taboola provider, and a quick-game
 * URL gets no provider and a blank view. Every other URL gets the default provider from
 * NewsViewFactory. getViewProvider lets the feed reach a cached provider by position.
 */
package com.braranor.browser.homeview.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.browser.homeview.news.INewsViewProvider;
import com.braranor.browser.homeview.news.NewsViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabPageAdapter extends PagerAdapter {
    private String mPlacementToOpen;
    private ArrayList<TabItem> mDatas;
    private Context mContext;
    /**
     * Keyed by tab URL, so two tabs with the same URL share one provider and one view.
     */
    private HashMap<String, INewsViewProvider> mPages;

    public TabPageAdapter(Context context, String placementToOpen) {
        mDatas = new ArrayList<>(10);
        mPages = new HashMap<>();
        mContext = context;
        mPlacementToOpen = placementToOpen;


    }

    public TabPageAdapter(Context context) {
        mDatas = new ArrayList<>(10);
        mPages = new HashMap<>();
        mContext = context;
    }

    public void setData(List<TabItem> tabItems) {
        if (tabItems == null) {
            return;
        }
        // Dropping the cached providers makes the next instantiateItem create new ones; the old
        // providers are not destroyed here.
        mPages.clear();
        mDatas.clear();
        mDatas.addAll(tabItems);
        notifyDataSetChanged();
    }

    public INewsViewProvider getViewProvider(int position) {
        INewsViewProvider page = null;
        if (position < 0 || position >= mDatas.size()) {
            return page;
        }

        TabItem item = mDatas.get(position);
        page = mPages.get(item.getUrl());

        return page;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabItem item = mDatas.get(position);
        INewsViewProvider page = mPages.get(item.getUrl());

        if (page == null) {
            if("ume://news/celltick".equals(item.getUrl())) {
                page = NewsViewFactory.createNewsView(mContext, 1, item);
            } else if("ume://news/taboola".equals(item.getUrl())){
                page = NewsViewFactory.createNewsView(mContext, 2, item);
            } else if("ume://games/quickGame".equals(item.getUrl())){
            } else {
                page = NewsViewFactory.createNewsView(mContext, 4, item);
            }
            // The null result for the quick-game URL is cached too, so later calls skip the
            // factory but build a fresh blank view each time.
            mPages.put(item.getUrl(), page);
        }

        View view = page != null ? page.getView() : new View(mContext); // a quick-game tab has no page here
        // A cached view may still be attached from an earlier instantiation, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the provider stays cached so the same view can be reused.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page after
        // notifyDataSetChanged; the cached providers then supply the same views again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDatas.get(position).getTitle();
    }
}
