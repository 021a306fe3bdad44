/*
 * Shows one breadcrumb per path segment string in the picker's horizontal bar. Each crumb's root
 * view is a child-click target, and DownloadPathActivity uses the tapped position to count how
 * many levels to climb.
 */
package com.braranor.browser.downloadprovider.settings;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.downloadprovider.R;

import java.util.List;

public class NavigationAdapter extends BaseQuickAdapter {

    public NavigationAdapter(List list) {
        super(R.layout.layout_file_navigation_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((NavigationViewHolder) helper, (String) item);
    }

    protected void bindItem(NavigationViewHolder holder, String item) {
        holder.setText(R.id.item_title, item);
        holder.addOnClickListener(R.id.item_root);
    }

    class NavigationViewHolder extends BaseViewHolder {

        public NavigationViewHolder(View itemView) {
            super(itemView);
        }
    }
}
