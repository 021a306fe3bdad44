/*
 * Binds each File in the picker's folder list to a row showing its name and last-modified time. It
 * registers the row root as a child-click target so taps reach the OnItemChildClickListener set by
 * DownloadPathActivity.
 */
package com.braranor.browser.downloadprovider.settings;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.downloadprovider.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FilePathAdapter extends BaseQuickAdapter {

    public FilePathAdapter(List list){
        super(R.layout.layout_file_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((FilePathViewHolder) helper, (File) item);
    }

    protected void bindItem(FilePathViewHolder holder, File item) {
        if (item != null) {
            holder.setText(R.id.item_title, item.getName());
            holder.setText(R.id.item_time, formatTime(item.lastModified()));
            holder.addOnClickListener(R.id.item_root);
        }
    }

    private String formatTime(long timestamp) {
        // Locale.US keeps digits and separators fixed whatever the device language. The time is
        // shown in the default time zone, and a lastModified of 0 for an unreadable file prints
        // the epoch.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        return df.format(timestamp);
    }


    class FilePathViewHolder extends BaseViewHolder {

        public FilePathViewHolder(View itemView) {
            super(itemView);
        }
    }
}
