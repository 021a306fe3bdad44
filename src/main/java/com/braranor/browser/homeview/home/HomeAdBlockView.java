/*
 * Shows a home-page panel of three AdBlockItemView tiles, holding the time saved, the number of
 * blocked ads and the data saved by ad blocking. The constructor inflates the layout and fills the
 * tiles at once, and the public refresh() reads the same sources again later. A tap on any tile
 * posts bus event 1539 and logs one analytics event.
 */
package com.braranor.browser.homeview.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braranor.browser.homeview.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.utils.DateUtils;
import com.braranor.commontools.utils.FormatterUtils;
import com.braranor.sumebrowser.core.CoreServiceManager;
import com.braranor.sumebrowser.core.impl.js.adblock.AdblockManager;

public class HomeAdBlockView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private AdBlockItemView timeItem;
    private AdBlockItemView countItem;
    private AdBlockItemView flowItem;

    public HomeAdBlockView(Context context) {
        this(context, null);
    }

    public HomeAdBlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAdBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
        // During inflate each child tile already received onFinishInflate and showed its XML
        // content; this call then overwrites that content with live numbers.
        refreshAll();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_home_adblock_view, this);
        timeItem = (AdBlockItemView) this.findViewById(R.id.adblock_item_time);
        countItem = (AdBlockItemView) this.findViewById(R.id.adblock_item_count);
        flowItem = (AdBlockItemView) this.findViewById(R.id.adblock_item_flow);
        timeItem.setOnClickListener(this);
        countItem.setOnClickListener(this);
        flowItem.setOnClickListener(this);
    }

    private void refreshAll() {
        refreshTime();
        refreshCount();
        refreshFlow();
    }

    private void refreshFlow() {
        // saved data is reported in KB
        long bytes = AdblockManager.getInstance().getSaveData() * 1024L;
        String flow = FormatterUtils.formatFileSize(context, bytes);
        flowItem.setContent(flow);
    }

    private void refreshCount() {
        long count = CoreServiceManager.getInstance().getCallbackInstance().getBlockedAdCount();
        // The count is shown as a plain decimal string with no unit or grouping.
        countItem.setContent(String.valueOf(count));
    }

    private void refreshTime() {
        String time = DateUtils.formatTimeDuration(AdblockManager.getInstance().getReduceTime());
        timeItem.setContent(time);
    }

    public void refresh() {
        refreshAll();
    }

    @Override
    public void onClick(View v) {
        // All three tiles lead to the same bus event and analytics key; other views are ignored.
        if (v == timeItem || v == countItem || v == flowItem) {
            AppBus.getInstance().post(new BusEvent(1539));
            UmeAnalytics.logEvent(context, "home_adblock_click");
        }
    }
}
