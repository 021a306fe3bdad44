/*
 * A RelativeLayout panel that lists sniffed video resources in a RecyclerView and lets the user
 * start a download for any one of them. The constructor inflates the layout, then wires the
 * toolbar and the list. loadResources must be called to fill the list from SnifferRegistry. A
 * toolbar tap goes to the ResourceCallback, if one is set. A tap on an item's download icon
 * collects the cookie, referer and user agent from BrowserCore and passes them with the resource
 * details to DownloadHelper.
 */
package com.braranor.sumebrowser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.impl.js.sniffer.ResourceInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.SnifferRegistry;

import java.util.ArrayList;
import java.util.List;

public class KResourceView extends RelativeLayout {
    private View toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private ResourceAdapter adapter;
    private ResourceCallback callBack;

    public KResourceView(Context context) {
        this(context, null);
    }

    public KResourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // findViewById calls in the init methods can find them.
        LayoutInflater.from(context).inflate(R.layout.view_resource_list, this);
        this.setBackgroundResource(R.color.white);

        // Both init methods read views from the inflated layout, so they must run after the
        // inflate call above or they would get null.
        initToolbar();
        initRecyclerView();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // callBack stays null until setCallBack is called, and a tap before then does
                // nothing.
                if (callBack != null) {
                    callBack.onBackClick();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ResourceAdapter(R.layout.item_resource);
        recyclerView.setAdapter(adapter);
        // This listener only fires for child views registered through addOnClickListener in
        // convert, which here means only the download icon.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<ResourceInfo> list = KResourceView.this.adapter.getData();
                    // The bounds check skips a click whose position no longer fits the current
                    // data, for example after loadResources has swapped in a shorter list.
                    if (position >= 0 && position < list.size()) {
                        ResourceInfo resource = list.get(position);
                        if (view.getId() == R.id.icon_download) {
                            String url = resource.getUrl();
                            // The cookie comes from the resource URL, while the referer and user
                            // agent come from the current tab, so the download carries the page's
                            // own context.
                            String cookie = BrowserCore.getInstance().getCookieManager().getCookie(url);
                            String referer = BrowserCore.getInstance().getTabModel().getCurrentTab().getUrl();
                            String userAgent = BrowserCore.getInstance().getTabModel().getCurrentTab().getUserAgentString();
                            // The cast needs this view to sit in an Activity context. Otherwise
                            // the ClassCastException is caught below and no download starts.
                            DownloadHelper.downloadWithPermission((Activity) getContext(), url, userAgent, resource.getContentDisposition(), resource.getMimeType(),
                                    resource.getSize(), cookie, referer);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing current tab, is only logged, and the click
                    // has no effect.
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadResources(){
        ArrayList<ResourceInfo> list = SnifferRegistry.getVideos();
        // setNewData replaces the whole list, so each call shows a fresh snapshot rather than
        // adding to the old one.
        adapter.setNewData(list);
    }

    public void setCallBack(ResourceCallback callback){
        // Only one listener is held. A later call replaces it, and passing null turns toolbar taps
        // into no-ops.
        callBack = callback;
    }

    public interface ResourceCallback{
        void onBackClick();
    }

    /**
     * Caches the item's child view lookups once per holder so that binding does not search the row
     * layout again.
     */
    private static class ResourceViewHolder extends BaseViewHolder {
        public ImageView fileTypeIcon;
        public TextView titleView;
        public TextView infoView;
        public TextView stateView;
        public ImageView downloadIcon;

        public ResourceViewHolder(View view) {
            super(view);
            fileTypeIcon = (ImageView) view.findViewById(R.id.icon_file_type);
            titleView = (TextView) view.findViewById(R.id.title);
            infoView = (TextView) view.findViewById(R.id.info);
            stateView = (TextView) view.findViewById(R.id.state);
            downloadIcon = (ImageView) view.findViewById(R.id.icon_download);
        }
    }

    private static class ResourceAdapter extends BaseQuickAdapter<ResourceInfo, ResourceViewHolder> {

        public ResourceAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(ResourceViewHolder helper, ResourceInfo info) {
            if (info != null) {
                try {
                    helper.titleView.setText(info.getTitle());
                    // formatFileSize turns the raw byte count into a short, readable size string
                    // for the current locale.
                    String size = Formatter.formatFileSize(mContext, info.getSize());
                    helper.infoView.setText(size);
                    // Registering the icon here is what routes its clicks to the listener set up
                    // in initRecyclerView.
                    helper.addOnClickListener(R.id.icon_download);
                } catch (Exception e){
                }
            }
        }
    }
}
