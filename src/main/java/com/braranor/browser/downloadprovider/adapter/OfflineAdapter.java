/*
 * Binds saved offline pages to rows that show the file name and a line with the size and creation
 * date, and routes taps and long presses on a row to the adapter's child listeners.
 */
package com.braranor.browser.downloadprovider.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.dataprovider.database.OfflinePage;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.commontools.utils.DateUtils;

import java.util.List;

/**
 * Offline adapter
 */
public class OfflineAdapter extends BaseQuickAdapter {
    public OfflineAdapter(List data) {
        super(R.layout.layout_offline_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Rows must be created as OfflineHolder and items must be OfflinePage, or these casts
        // throw.
        OfflineHolder holder = (OfflineHolder) helper;
        OfflinePage page = (OfflinePage) o;
        bindOfflineItem(holder, page);
    }

    protected void bindOfflineItem(OfflineHolder holder, OfflinePage page) {
        if (holder == null) {
            return;
        }

        holder.setText(R.id.item_title, page.getFileName());
        StringBuilder builder = new StringBuilder();
        // The description reads as the formatted size, four spaces, then the formatted creation
        // time.
        builder.append(DownloadUtils.formatFileSize(page.getFileSize())).append("    ")
                .append(DateUtils.longToString(page.getCreated()));
        holder.setText(R.id.item_description, builder.toString());

        // Both gestures are registered on the row root as a child view, so they reach the separate
        // child click and long-click listeners.
        holder.addOnClickListener(R.id.item_root);
        holder.addOnLongClickListener(R.id.item_root);
    }

    class OfflineHolder extends BaseViewHolder {
        public OfflineHolder(View view) {
            super(view);
        }
    }
}
