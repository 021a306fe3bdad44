/*
 * Download dialog for a list of sniffed videos. show() binds the layout, preselects the first
 * video and adds one selectable tile per video, fetching any missing sizes in the background. The
 * chosen tile's video (selectedVideo) and the tag picked in the FlowLayoutView (selectedTag) feed
 * both the download button and the play button. The instance is on AppBus only while the dialog is
 * showing, so onSavePathChanged can update the path text after DownloadPathActivity changes it.
 * Tag entry opens an overlay input through onFlowAddStart, and addTag stores tags under
 * privacySpaceId. show() must run first, because every listener uses the views it binds.
 */
package com.braranor.browser.mini.ui.sniffer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.squareup.otto.Subscribe;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.dao.EDownloadTag;
import com.braranor.browser.downloadprovider.settings.DownloadPathActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.downloadprovider.ui.FlowLayoutView;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.FormatterUtils;
import com.braranor.commontools.utils.NetUtils;
import com.braranor.commontools.utils.PlayUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.js.sniffer.MediaInfo;
import com.braranor.sumebrowser.core.impl.js.sniffer.VideoInfo;
import com.braranor.sumebrowser.core.impl.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadDialog implements FlowLayoutView.FlowListener {
    private Activity activity;
    private Context context;
    private MaterialDialog dialog;
    private List<VideoInfo> videos;
    private VideoInfo selectedVideo;
    private String privacySpaceId;
    /**
     * Starts empty, and onFlowClick turns a null tag back into empty. Download and play therefore
     * never receive null.
     */
    private String selectedTag = "";

    /**
     * Replaced in loadPrivacySpace with 4dp converted to pixels. That happens before any image
     * loads, so the value 10 is never used.
     */
    private int thumbRadius = 10;

    private RelativeLayout dialogView;
    private ImageView statusIcon;
    private TextView networkText;
    private ImageView thumbnail;
    private EditText titleEdit;
    private TextView durationText, sizeText;
    private LinearLayout listContainer;
    private ImageView closeButton;
    private FrameLayout playButton, downloadButton;
    // 标签按钮与布局
    private FlowLayoutView tagLayout;
    // 更改下载目录按钮
    private View pathLayout;
    private TextView pathText;
    private ImageView pathIcon;
    // 标签输入框
    private LinearLayout tagInputContainer;
    private EditText tagEdit;
    private TextView addTagButton, confirmTagButton;
    // 标签输入框辅助控件
    private LinearLayout tagsAnchor, bottomAnchor;
    private View tagTouchArea;

    /**
     * Kept in the same order as videos. The tile click listener relies on this, using the matching
     * index to fetch the video.
     */
    private VideoItem[] itemViews;

    public VideoDownloadDialog(Activity activity, List<VideoInfo> videos) {
        // The application context is used for resources, image loading and size formatting. The
        // activity is used for inflation, dialogs and system services.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.videos = videos;

        // The privacy space id is read once, here. loadTags, addTag and the path row all use this
        // stored value.
        loadPrivacySpace();
    }

    /**
     * 加载隐私空间参数
     */
    private void loadPrivacySpace() {
        // 获取当前隐私空间ID
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();

        thumbRadius = DensityUtils.dip2px(context, 4);
    }

    /**
     * 显示对话框
     */
    public void show() {
        // An empty list would make videos.get(0) below throw, so the dialog is not shown.
        if (activity == null || activity.isFinishing() || videos == null || videos.isEmpty()) {
            return;
        }

        dialogView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.b1, null);
        statusIcon = (ImageView) dialogView.findViewById(R.id.nr);
        networkText = (TextView) dialogView.findViewById(R.id.nq);
        thumbnail = (ImageView) dialogView.findViewById(R.id.uh);
        titleEdit = (EditText) dialogView.findViewById(R.id.ur);
        durationText = (TextView) dialogView.findViewById(R.id.fj);
        sizeText = (TextView) dialogView.findViewById(R.id.sw);
        listContainer = (LinearLayout) dialogView.findViewById(R.id.pj);
        closeButton = (ImageView) dialogView.findViewById(R.id.d9);
        playButton = (FrameLayout) dialogView.findViewById(R.id.p1);
        downloadButton = (FrameLayout) dialogView.findViewById(R.id.f7);

        // 标签按钮与布局
        tagLayout = (FlowLayoutView) dialogView.findViewById(R.id.hd);
        tagLayout.setOnFlowLayoutEvent(this);
        tagLayout.setSource(4);
        tagLayout.setAddVisible(true);
        tagLayout.setItems(loadTags());

        // 更改下载目录按钮
        pathLayout = dialogView.findViewById(R.id.f9);
        pathText = (TextView) dialogView.findViewById(R.id.qi);
        pathIcon = (ImageView) dialogView.findViewById(R.id.om);

        // 标签输入框
        tagInputContainer = (LinearLayout) dialogView.findViewById(R.id.hb);
        tagEdit = (EditText) dialogView.findViewById(R.id.ha);
        confirmTagButton = (TextView) dialogView.findViewById(R.id.h_);
        addTagButton = (TextView) dialogView.findViewById(R.id.h9);
        tagTouchArea = dialogView.findViewById(R.id.xk);

        // 标签输入框辅助
        tagsAnchor = (LinearLayout) dialogView.findViewById(R.id.f5);
        bottomAnchor = (LinearLayout) dialogView.findViewById(R.id.ey);

        // 设置网络状态
        String netStatus = NetUtils.getNetWorkString(context);
        // With no network text, only the icon is hidden. networkText keeps its text from the
        // layout.
        if (TextUtils.isEmpty(netStatus)) {
            statusIcon.setVisibility(View.GONE);
        } else {
            networkText.setText(netStatus);
        }

        // 默认选中第一个视频
        VideoInfo firstVideo = videos.get(0);
        ImageLoader.loadRoundImage(context, firstVideo.getImageUrl(), thumbnail, thumbRadius);
        titleEdit.setText(firstVideo.getTitle());
        // 默认选中当前文件名
        titleEdit.requestFocus();
        titleEdit.setSelection(titleEdit.getText().length());
        titleEdit.selectAll();

        durationText.setText(MediaInfo.formatDuration(firstVideo.getDuration()));

        // 初始化视频列表
        int videoCount = videos.size();
        // Every tile shares one LayoutParams instance: 56dp wide, content height, with an 8dp
        // right margin.
        itemViews = new VideoItem[videoCount];
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(context, 56), ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemLayoutParams.rightMargin = DensityUtils.dip2px(context, 8);
        for (int i = 0; i < videoCount; i++) {
            final VideoInfo video = videos.get(i);

            final VideoItem item = new VideoItem();
            itemViews[i] = item;
            item.container = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.g8, null);
            item.typeText = (TextView) item.container.findViewById(R.id.pi);
            item.sizeText = (TextView) item.container.findViewById(R.id.sw);
            listContainer.addView(item.container, itemLayoutParams);
            // Tile 0 gets the selected background and colors, and the header size, so the first
            // view matches selectedVideo.
            if (i == 0) {
                item.container.setBackgroundResource(R.drawable.ai);
                item.selected = true;

                // 记录所选视频
                selectedVideo = video;
                sizeText.setText(video.getSize());
                // 设置视频列表文字颜色
                item.sizeText.setTextColor(ContextCompat.getColor(context, com.braranor.commontools.R.color.half_white));
                item.typeText.setTextColor(ContextCompat.getColor(context, com.braranor.commontools.R.color.white));
            } else {
                item.container.setBackgroundResource(R.drawable.ah);
            }

            item.typeText.setText(video.getType());
            String size = video.getSize();
            if (TextUtils.isEmpty(size)) {
                // 获取合适的Content-Length
                MediaInfo.fetchContentLength(video.getUrl(), new MediaInfo.SizeCallback() {
                    @Override
                    public void onSizeReceived(long length) {
                        // 格式化文件大小
                        String fileSize = FormatterUtils.formatFileSize(context, length);
                        item.sizeText.setText(fileSize);
                        video.setSize(fileSize);
                        // 检查当前视频是否被选中
                        if (item.selected) {
                            sizeText.setText(fileSize);
                        }
                    }
                });
            } else {
                item.sizeText.setText(size);
            }
        }

        // 设置监听器
        bindClickListeners();

        // 固定下载目录
        if ("0".equals(privacySpaceId)) {
            pathLayout.setClickable(true);
            pathIcon.setImageResource(com.braranor.commontools.R.mipmap.ic_folder);
            pathText.setText(DownloadSettings.getInstance().getDownloadPath());
            pathText.setTextColor(ContextCompat.getColor(activity, com.braranor.commontools.R.color.dark_414141));
        } else {
            pathLayout.setClickable(false);
            pathIcon.setImageResource(com.braranor.commontools.R.mipmap.ic_folder_privacy);
            pathText.setText(activity.getResources().getString(com.braranor.commontools.R.string.privacy_space));
            pathText.setTextColor(ContextCompat.getColor(activity, com.braranor.commontools.R.color.gray_999999));
        }

        // 创建Dialog
        dialog = new MaterialDialog.Builder(activity).customView(dialogView, false).cancelable(false).showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Registering on show and unregistering on dismiss limits bus events to the time
                // the dialog is visible. Close, download and play all close it through
                // dialog.dismiss().
                AppBus.getInstance().register(VideoDownloadDialog.this);
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppBus.getInstance().unregister(VideoDownloadDialog.this);
            }
        }).build();
        dialog.show();
    }

    /**
     * 绑定所有事件监听器
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                dialog.dismiss();
            }
        });

        // 更改下载目录
        pathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadPathActivity.startActivity(activity, DownloadSettings.getInstance().getDownloadPath(), true);
            }
        });

        // 自定义Item点击事件
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem item;
                for (int i = 0; i < itemViews.length; i++) {
                    item = itemViews[i];
                    if (item.container == v) {
                        // Guards against videos having fewer entries than there are tiles.
                        if (videos != null && i < videos.size()) {
                            selectedVideo = videos.get(i);

                            // 选中状态
                            item.selected = true;
                            item.container.setBackgroundResource(R.drawable.ai);
                            item.sizeText.setTextColor(ContextCompat.getColor(context, com.braranor.commontools.R.color.half_white));
                            item.typeText.setTextColor(ContextCompat.getColor(context, com.braranor.commontools.R.color.white));

                            // 显示当前选中视频信息
                            sizeText.setText(selectedVideo.getSize());

                            // 修改标题
                            titleEdit.setText(selectedVideo.getTitle());
                            // 默认选中当前文件名
                            titleEdit.setSelection(titleEdit.getText().length());
                            titleEdit.selectAll();

                            durationText.setText(MediaInfo.formatDuration(selectedVideo.getDuration()));

                            // 显示当前选中视频封面
                            ImageLoader.loadRoundImage(context, selectedVideo.getImageUrl(), thumbnail, thumbRadius);
                        }
                    } else {
                        // 取消选中状态
                        item.selected = false;
                        item.container.setBackgroundResource(R.drawable.ah);
                        int color = ContextCompat.getColor(context, com.braranor.commontools.R.color.dark_414141);
                        item.sizeText.setTextColor(color);
                        item.typeText.setTextColor(color);
                    }
                }
            }
        };

        // 视频列表Item的点击事件
        for (VideoItem item : itemViews) {
            item.container.setOnClickListener(itemClickListener);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是否有可用的视频
                if (selectedVideo != null) {
                    // 关闭弹窗
                    dialog.dismiss();

                    // 获取当前主Tab的UA
                    Tab currentTab = BrowserCore.getInstance().getTabModel().getCurrentTab();
                    // With no current tab, no user agent is passed to the download.
                    String userAgent = currentTab != null ? currentTab.getUserAgentString() : null;

                    // 获取视频文件名
                    String title = titleEdit.getText() + "";
                    if (!TextUtils.isEmpty(title)) {
                        title = title + ".mp4";
                    }

                    // 发起下载请求
                    DownloadHelper.downloadFile(
                            activity, title, selectedVideo.getUrl(),
                            userAgent, "", "video/*", 0, "", "", selectedTag
                    );
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedVideo != null) {
                    dialog.dismiss();

                    // 获取当前主Tab的UA
                    Tab currentTab = BrowserCore.getInstance().getTabModel().getCurrentTab();
                    String userAgent = currentTab != null ? currentTab.getUserAgentString() : null;

                    // Play passes the title as typed, with no ".mp4" added.
                    PlayUtils.playVideoOnline(
                            context, selectedVideo.getUrl(), titleEdit.getText() + "",
                            selectedTag, userAgent, "video/*", "", ""
                    );
                }
            }
        });

        // 取消添加标签，隐藏输入框
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFlowAddStart(false);
            }
        });

        confirmTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addTag ignores blank input, but the input overlay closes either way.
                addTag(tagEdit.getText().toString());
                onFlowAddStart(false);
            }
        });

        // 触摸区域即隐藏输入框
        tagTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFlowAddStart(false);
            }
        });
    }

    /**
     * 加载所有分类标签
     */
    private ArrayList<String> loadTags() {
        // Turns the stored tag records for the current privacy space into plain strings for the
        // FlowLayoutView.
        ArrayList<String> tags = new ArrayList<>();
        List<EDownloadTag> downloadTags = DownloadManager.getInstance().getTags(privacySpaceId);
        for (EDownloadTag downloadTag : downloadTags) {
            tags.add(downloadTag.getTag());
        }
        return tags;
    }

    @Override
    public boolean onFlowClick(String s, String tag) {
        // Saves the clicked tag for the next download or play. It always returns true.
        selectedTag = s == null ? "" : s;
        return true;
    }

    /**
     * Blank or null input is dropped. The trim is only used for this check, so the tag is stored
     * as typed, with the current time. Before show() the list is not refreshed, because tagLayout
     * is still null.
     */
    public void addTag(String s) {
        if (s == null || TextUtils.isEmpty(s.trim())) {
            // 不存储无效标签
            return;
        }

        // 添加标签到数据库
        DownloadManager.getInstance().addTag(s, privacySpaceId, System.currentTimeMillis());

        // 刷新标签列表
        if (tagLayout != null) {
            tagLayout.setItems(loadTags());
        }
    }

    /**
     * Opens or closes the tag input overlay. Its position comes from the anchors' current
     * positions on screen, so it is only placed correctly after the dialog has been laid out.
     * Example: with tagsAnchor at top 200 and 120 high, the input sits 320px from the top. The
     * touch area covers bottomAnchor, and tapping it closes the input. The text is cleared on both
     * open and close.
     */
    @Override
    public void onFlowAddStart(boolean addStart) {
        // 标签输入框是否可见
        int visibility = addStart ? View.VISIBLE : View.GONE;
        tagInputContainer.setVisibility(visibility);

        // 输入框显示时，将其位置调整到标签区域下方
        if (addStart) {
            RelativeLayout.LayoutParams lpTagInputContainer = (RelativeLayout.LayoutParams) tagInputContainer.getLayoutParams();
            if (lpTagInputContainer != null) {
                lpTagInputContainer.topMargin = tagsAnchor.getTop() + tagsAnchor.getHeight();
            }
            tagInputContainer.setLayoutParams(lpTagInputContainer);

            RelativeLayout.LayoutParams lpTagTouchArea = (RelativeLayout.LayoutParams) tagTouchArea.getLayoutParams();
            if (lpTagTouchArea != null) {
                lpTagTouchArea.topMargin = bottomAnchor.getTop();
                lpTagTouchArea.height = bottomAnchor.getHeight();
            }
            tagTouchArea.setLayoutParams(lpTagTouchArea);
        }

        // 触摸区域是否可见
        int tagTouchAreaVisible = addStart ? View.VISIBLE : View.GONE;
        tagTouchArea.setVisibility(tagTouchAreaVisible);

        // 清空输入框
        tagEdit.setText("");

        // 主标题若已被选中，需先取消选中状态
        if (addStart) {
            // The title may hold focus with all its text selected. Focus moves to the tag field
            // before the keyboard is shown.
            titleEdit.clearFocus();
            tagEdit.requestFocus();
            showKeyboard();
        } else {
            tagEdit.clearFocus();
            hideKeyboard();
        }
    }

    @Override
    public void onFlowDelete(String s) {
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        // Shows the keyboard for the tag field, which onFlowAddStart has just focused.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(tagEdit, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped before show(), because tagEdit is null then.
        if (imm != null && tagEdit != null) {
            imm.hideSoftInputFromWindow(tagEdit.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onSavePathChanged(BusEvent event) {
        // Only bus events with this code are handled. The path text is then read again from
        // DownloadSettings.
        if (event.getCode() == 1795) {
            pathText.setText(DownloadSettings.getInstance().getDownloadPath());
        }
    }

    /**
     * Views of one video tile, plus its selected flag. The async size callback reads the flag to
     * decide whether to update the header.
     */
    private static class VideoItem {
        LinearLayout container;
        TextView typeText;
        TextView sizeText;
        boolean selected;
    }

}
