/*
 * Shows and auto-hides a tip for the current tab, and routes a tap on the tip or the anchor to a
 * dialog. onSnifferUpdated and onPageUrlChanged share lastUrl: the tip appears at most once per
 * URL, only for the tab's current page, and only if video notifications are enabled. Each showTip
 * restarts a 5000ms hide timer on the main thread. onClick opens the page's resource view, or
 * starts video hooking plus AppFeedbackDialog, or opens VideoDownloadDialog. The context given to
 * the constructor must be an Activity, because onClick casts it for those dialogs.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.sumebrowser.core.impl.js.sniffer.ResourceInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.braranor.sumebrowser.core.impl.view.KWebPage;

import java.util.List;

public class VideoTipController implements View.OnClickListener {
    private Context context;
    private View anchorView;
    private final TabModelSelector tab;
    private FindVideoTipView tipView;
    private String lastUrl;
    private ResourceInfo pageSniffer;
    private Runnable hideTask;

    public VideoTipController(Context context, TabModelSelector tab, View anchor, FindVideoTipView tipView) {
        this.context = context;
        this.tab = tab;
        this.anchorView = anchor;
        this.tipView = tipView;

        // Anchor clicks go to the same onClick as the tip. showTip attaches the tip's own
        // listener.
        if (anchorView != null) {
            anchorView.setOnClickListener(this);
        }
    }

    //---------- 所有外部接口 ----------

    /**
     * 关闭视频下载提示
     */
    public void dismiss() {
        // Hides the tip and cancels any pending hide, so the timer cannot run afterwards. Only the
        // anchor listener is removed here.
        hideTip();
        cancelHide();
        if (anchorView != null) {
            anchorView.setOnClickListener(null);
        }
    }

    /**
     * 视频嗅探结果发生改变，有可能有视频
     *
     * @param pageSniffer 页面嗅探结果
     */
    public void onSnifferUpdated(ResourceInfo pageSniffer) {
        Tab currentTab = tab.getCurrentTab();
        if (currentTab != null) {
            String pageUrl = pageSniffer.getPageUrl();
            // Only results for the page the current tab is showing count, and each URL triggers
            // the tip once; repeated updates for the same URL only refresh the stored result.
            if (pageUrl != null && pageUrl.equals(currentTab.getUrl())) {
                // The newest matching result is stored even when the tip is not shown again.
                // onClick checks it against the current URL later.
                this.pageSniffer = pageSniffer;
                if (!pageUrl.equals(lastUrl)) {
                    lastUrl = pageUrl;

                    //显示视频下载提示
                    if (DownloadSettings.getInstance().isVideoNotificationEnabled()) {
                        showTip();
                    }
                }
            }
        }
    }

    /**
     * 页面URL发生改变
     *
     * @param url 当前页面URL
     */
    public void onPageUrlChanged(String url) {
        Tab currentTab = tab.getCurrentTab();
        // Shares lastUrl with onSnifferUpdated. If a sniffer update already showed the tip for a
        // URL, this call shows nothing for it. It never changes pageSniffer.
        if (currentTab != null && url != null && url.equals(currentTab.getUrl()) && !url.equals(lastUrl)) {
            lastUrl = url;

            //显示视频下载提示
            if (DownloadSettings.getInstance().isVideoNotificationEnabled()) {
                showTip();
            }
        }
    }

    //---------- 内部流程 ----------

    /**
     * 显示视频提示框
     */
    private void showTip() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setOnClickListener(this);
        scheduleHide();
    }

    /**
     * 隐藏视频提示框
     */
    private void hideTip() {
        try {
            tipView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启视频提示自动隐藏任务
     */
    private void scheduleHide() {
        if (hideTask == null) {
            // Created once and reused, so that removeRunnable can find and cancel the same
            // instance.
            hideTask = new Runnable() {
                @Override
                public void run() {
                    hideTip();
                }
            };
        }

        // 重置和开启任务
        HandlerUtils.removeRunnable(hideTask);
        HandlerUtils.postOnMainThreadDelay(hideTask, 5000);
    }

    /**
     * 关闭视频提示自动隐藏任务
     */
    private void cancelHide() {
        if (hideTask != null) {
            HandlerUtils.removeRunnable(hideTask);
        }
    }

    @Override
    public void onClick(View view) {
        Tab currentTab = tab.getCurrentTab();
        if (currentTab != null) {
            List<VideoInfo> videos = currentTab.getVideos();

            // 有可能无法检测到视频，显示备用功能对话框
            if ((videos == null || videos.isEmpty()) && pageSniffer != null
                    && pageSniffer.getPageUrl().equals(currentTab.getUrl()) && currentTab.getView() instanceof KWebPage) {
                // Media found by the resource sniffer (event 769) is listed in the page's drawer.
                ((KWebPage) currentTab.getView()).showResourceView(true);
            } else if (videos == null || videos.isEmpty()) {
                // 开始Hook视频流
                currentTab.startHookVideos();

                // 弹出APP反馈对话框
                AppFeedbackDialog appFeedbackDialog = new AppFeedbackDialog((Activity) context, currentTab.getUrl());
                appFeedbackDialog.show();
            } else {
                // 显示视频下载对话框
                VideoDownloadDialog videoDownloadDialog = new VideoDownloadDialog((Activity) context, videos);
                videoDownloadDialog.show();
            }
        }

        // The tip is hidden and the click is logged whatever branch ran, even when there is no
        // current tab.
        tipView.setVisibility(View.GONE);

        // 上传点击事件
        UmeAnalytics.logEvent(context, "video_download");
    }
}
