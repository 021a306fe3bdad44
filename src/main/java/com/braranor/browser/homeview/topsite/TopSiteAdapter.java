/*
 * Builds one tile view per Website entry for a paged grid, filling the title and icon, showing a
 * delete mark in edit mode and wiring a click handler. A click opens the site in the browser or
 * hands it to another app. When an AddListener is set, a click on the last entry calls it instead,
 * since that entry is the add tile. The constructor keeps the caller's list reference rather than
 * a copy, so moveItem and removeItem change that same list. Click analytics carry a flag saying
 * whether the default privacy space is active.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.homeview.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.ThirdUrlHandler;
import com.braranor.commontools.utils.URLUtils;

import java.util.ArrayList;

public class TopSiteAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Website> websites;
    private boolean editMode;
    private int editStartPosition;
    private DataChangeListener dataChangeListener = null;
    private AddListener addListener;
    private boolean isDefaultSpace = false;

    public TopSiteAdapter(Context context, ArrayList<Website> websites) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.websites = websites;
    }

    /**
     * A new holder and view are built on every call. The icon is picked this way: a non-empty
     * http(s) icon is loaded remotely, any other non-empty icon is looked up as an asset, and an
     * empty icon becomes a text icon. position must be inside the list, or get throws.
     */
    public View createItemView(final int position) {
        final TopSiteItemHolder holder = new TopSiteItemHolder(inflater, R.layout.layout_topsite_item);
        View itemView = holder.getView();
        final Website website = this.websites.get(position);
        holder.setTitle(website.getTitle());
        String icon = website.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            holder.setIconMode(true);
            if (URLUtils.isHttpOrHttpsUrl(icon)) {
                holder.loadIcon(icon);
            } else {
                holder.bindIcon(itemView.getContext(), icon, website.getTitle(), website.getUrl());
            }
        } else {
            holder.setIconMode(false);
            // The text icon uses the title's first character, or the domain's when the title
            // yields none.
            String first = URLUtils.getTitleFirstChar(website.getTitle());
            if (TextUtils.isEmpty(first)) {
                first = URLUtils.getDomainFirstChar(website.getUrl());
            }
            holder.setIconFromUrl(first, website.getUrl());
        }

        // Only tiles at or after editStartPosition get the mark. For example, with
        // editStartPosition 3 in edit mode, tiles 0–2 stay without it.
        if (position >= editStartPosition && editMode) {
            holder.setDeleteVisible(true);
        } else {
            holder.setDeleteVisible(false);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing in edit mode. The list size is read at click time, not when
                // the view was built.
                if (!editMode) {
                    // the last item is the "add" tile
                    if (position == websites.size() - 1 && addListener != null) {
                        logItemClick("Add", "http://addtopsite_protocol", position);
                        addListener.onAddClick();
                    } else {
                        Website website = getWebsite(position);
                        String title = website.getTitle();
                        String url = website.getUrl();
                        logItemClick(title, url, position);
                        // A valid URL gets a header added by addUrlHeader before opening, together
                        // with the entry's added-by-user flag. Anything else goes to
                        // ThirdUrlHandler.
                        if (URLUtils.isValidUrl(url)) {
                            String newUrl = URLUtils.addUrlHeader(url);
                            BrowserUtils.openUrl(context, newUrl, false, website.getAddByUser());
                        } else {
                            ThirdUrlHandler.handleThirdApplication(context, url);
                        }
                    }
                }
            }
        });
        return itemView;
    }

    public void logItemClick(String title, String url, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putInt("position", position);
        // The isDefaultSpace flag set by setPrivacySpaceId goes along with every event.
        UmeAnalytics.logEvent(context, "home_topsite_click", bundle, isDefaultSpace);
    }

    public int getCount() {
        return this.websites == null ? 0 : this.websites.size();
    }

    /**
     * The item is removed first, so to is an index into the shortened list. For example, moving
     * from 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E]. No listener is notified here, unlike
     * removeItem.
     */
    public void moveItem(int from, int to) {
        Website website = websites.get(from);
        websites.remove(from);
        websites.add(to, website);
    }

    public void removeItem(int position) {
        // A position at or past the count is skipped, but the listener, if set, is still notified.
        if (position < getCount()) {
            websites.remove(position);
        }
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
    }

    public void setPrivacySpaceId(String id) {
        // Only the id "0" counts as the default space. A null id gives false.
        this.isDefaultSpace = "0".equalsIgnoreCase(id);
    }

    /**
     * Returns the live list as a raw type, so changes by the caller show up in the adapter.
     */
    public ArrayList getWebsites() {
        return this.websites;
    }

    public void setWebsites(ArrayList<Website> websites) {
        this.websites = websites;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Website getWebsite(int position) {
        return this.websites.get(position);
    }

    public void setEditStartPosition(int position) {
        this.editStartPosition = position;
    }

    public void setAddListener(AddListener listener) {
        this.addListener = listener;
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface AddListener {
        void onAddClick();
    }

}
