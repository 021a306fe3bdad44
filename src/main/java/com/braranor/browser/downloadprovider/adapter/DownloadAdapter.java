/*
 * Binds download records to rows of the download list, choosing the icons, texts and progress bar
 * state from each record's raw status code. convert casts the row and the record and hands them to
 * bindDownloadItem. That method fills the fields every state shares, then calls
 * updateDownloadStatus, which switches on the state that DownloadManager maps the code to.
 * loadThumbnail picks a file-type icon or thumbnail from the mime type and file suffix. editMode
 * is the only state set from outside, and it is read on each bind, so a change shows only on rows
 * bound afterwards.
 */
package com.braranor.browser.downloadprovider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.ui.FlikerProgressBar;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.glide.apk.ApkCover;
import com.braranor.commontools.utils.DateUtils;
import com.braranor.commontools.utils.DensityUtils;

import java.util.List;

public class DownloadAdapter extends BaseQuickAdapter {
    /**
     * Zero hides the per-row selection icon and any other value shows it.
     */
    private int editMode = 0;
    private DownloadManager downloadManager;
    private Context context;
    /**
     * 3 dp converted to pixels once in the constructor and passed to every path-based thumbnail
     * load.
     */
    private int iconSize;

    public DownloadAdapter(Context context, List<EDownloadInfo> data) {
        super(R.layout.layout_download_list_item, data);
        this.context = context;
        downloadManager = DownloadManager.getInstance();
        iconSize = DensityUtils.dip2px(context, 3.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Rows must be created as DownloadHolder and items must be EDownloadInfo, or these casts
        // throw ClassCastException.
        DownloadHolder holder = (DownloadHolder) helper;
        EDownloadInfo info = (EDownloadInfo) o;
        bindDownloadItem(holder, info);
    }

    // binding download
    protected void bindDownloadItem(DownloadHolder holder, EDownloadInfo info) {
        if (holder == null || info == null) {
            return;
        }

        holder.titleView.setText(info.getFile_name());

        holder.selectedIcon.setVisibility(editMode != 0 ? View.VISIBLE : View.GONE);
        holder.selectedIcon.setImageResource(info.isActionSelected() ? R.drawable.icon_edit_selected
                : R.drawable.icon_edit_unselected);
        // Rows are recycled, so the play overlay is hidden on every bind; only loadThumbnail for a
        // finished video shows it again, and without this reset a reused row could keep a stale
        // overlay.
        holder.videoPlayerIcon.setVisibility(View.GONE);

        if (TextUtils.isEmpty(info.getTag())) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(info.getTag());
        }

        updateDownloadStatus(holder, info);
        // Registers the edit/delete icon as a child view, so taps on it reach the adapter's
        // item-child click listener apart from taps on the whole row.
        holder.addOnClickListener(R.id.item_edit);
    }

    private void updateDownloadStatus(DownloadHolder holder, EDownloadInfo info) {
        if (info == null) {
            return;
        }

        int status = info.getCurrent_status();
        long total = info.getTotal_bytes();
        long current = info.getCurrentProgress();
        String mimeType = info.getMime_type();
        // Joins save directory and file name, e.g. "dir" and "clip.mp4" give "dir/clip.mp4"; the
        // result feeds both the thumbnail loader and the suffix checks.
        String filePath = new java.io.File(info.getSave_path(), info.getFile_name()).getPath();

        // Set before the switch so every state has it; SUCCESSFUL replaces it with the total size,
        // and a state matching none of the four cases gets only this update.
        holder.progressText.setText(DownloadUtils.formatProgress(context, current, total));

        switch (downloadManager.toDownloadStatus(status)) {
            case RUNNING:
                loadThumbnail(holder.iconView, holder.videoPlayerIcon, false, mimeType, filePath);
                // 130: actively downloading, otherwise still queued
                if (status == 130) {
                    holder.speedText.setText(DownloadUtils.formatSpeed(info.getSpeed_bytes()));
                } else {
                    holder.speedText.setText(R.string.download_queued);
                }
                holder.editIcon.setImageResource(R.drawable.ic_download_delete);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_download_pause);
                // Bar handling here differs from PAUSED only in setStop(false) versus
                // setStop(true).
                holder.progressBar.setProgress(getProgressPercent(current, total));
                holder.progressBar.setStop(false);
                break;
            case PAUSED:
                loadThumbnail(holder.iconView, holder.videoPlayerIcon, false, mimeType, filePath);
                holder.editIcon.setImageResource(R.drawable.ic_download_delete);
                holder.progressBar.setProgress(getProgressPercent(current, total));
                holder.progressBar.setStop(true);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_download_start);
                holder.speedText.setVisibility(View.VISIBLE);
                // 121, 122, 123: pause reasons with their own notice
                switch (status - 121) {
                    case 0:
                        holder.speedText.setText(R.string.storage_insufficient_notice);
                        break;
                    case 1:
                        holder.speedText.setText(R.string.device_not_found_notice);
                        break;
                    case 2:
                        holder.speedText.setText(R.string.file_copy_error_notice);
                        break;
                    default:
                        holder.speedText.setText(DownloadUtils.formatSpeed(0L));
                        break;
                }
                break;
            case FAILURE:
                holder.speedText.setVisibility(View.VISIBLE);
                holder.speedText.setText(R.string.notification_download_failure);
                holder.statusIcon.setVisibility(View.GONE);
                // Failed rows skip loadThumbnail and get a fixed retry image, so they never show a
                // file-type icon or the play overlay.
                ImageLoader.loadImage(context, holder.iconView, R.drawable.ic_file_retry);
                holder.progressBar.finish();
                break;
            case SUCCESSFUL:
                // Only this finished state passes play as true, so the play overlay appears on
                // completed videos alone.
                loadThumbnail(holder.iconView, holder.videoPlayerIcon, true, mimeType, filePath);
                holder.editIcon.setImageResource(R.drawable.download_item_edit);
                holder.progressText.setText(Formatter.formatFileSize(context, total));
                holder.speedText.setText(DateUtils.formatDownloadTime(info.getCreation_time()));
                holder.statusIcon.setVisibility(View.GONE);
                holder.progressBar.finish();
                break;
        }
    }

    /**
     * Branches are tried in order and the first match wins; a null mime type always gives the
     * generic icon, even for a file named .mp4, because the suffix checks come after it.
     */
    private void loadThumbnail(ImageView imageView, ImageView videoView, boolean play, String mimeType, String filePath) {
        String suffix = "";
        if(mimeType == null){
            ImageLoader.loadImage(context, imageView, R.drawable.ic_file_other);
        }else {
            if (!TextUtils.isEmpty(filePath)) {
                // The suffix starts at the last dot of the whole path, e.g. "dir/Movie.MP4" gives
                // ".MP4", which matches ".mp4" below because the comparison ignores case; with no
                // dot the suffix stays empty.
                int index = filePath.lastIndexOf(".");
                if (index >= 0)
                    suffix = filePath.substring(index);
            }
            if (mimeType.startsWith("audio/")) {
                ImageLoader.loadImage(context, imageView, R.drawable.ic_file_audio);
            } else if (mimeType.startsWith("video/") || ".mp4".equalsIgnoreCase(suffix)) {
                ImageLoader.loadImage(context, imageView, filePath, R.drawable.ic_file_video, iconSize);
                videoView.setVisibility(play ? View.VISIBLE : View.GONE);
            } else if (mimeType.startsWith("image/")) {
                ImageLoader.loadImage(context, imageView, filePath, R.drawable.ic_file_picture, iconSize);
            } else if (mimeType.startsWith("text/") || ".txt".equalsIgnoreCase(suffix)
                    || mimeType.startsWith("application/pdf") || ".pdf".equalsIgnoreCase(suffix)
                    || mimeType.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    || mimeType.startsWith("application/msword") || ".docx".equalsIgnoreCase(suffix)
                    || mimeType.startsWith("application/vnd.ms-excel") || ".xlsx".equalsIgnoreCase(suffix)) {
                ImageLoader.loadImage(context, imageView, filePath, R.drawable.ic_file_document, iconSize);
            } else if ("application/zip".equalsIgnoreCase(mimeType)
                    || "application/x-gzip".equalsIgnoreCase(mimeType)
                    || "application/x-compressed".equalsIgnoreCase(mimeType)) {
                ImageLoader.loadImage(context, imageView, filePath, R.drawable.ic_file_zip, iconSize);
            } else if (mimeType.endsWith("application/vnd.android.package-archive")) {
                ApkCover apkCover = new ApkCover(filePath);
                ImageLoader.loadImage(context, imageView, apkCover, R.drawable.ic_file_apk, iconSize);
            } else {
                ImageLoader.loadImage(context, imageView, R.drawable.ic_file_other);
            }
        }
    }

    /**
     * Truncated integer percent: current 512 and total 2048 give 51200 / 2048 = 25. A total of
     * zero or less gives 0 instead of dividing by zero.
     */
    public int getProgressPercent(long current, long total) {
        int progress;
        if (total <= 0) {
            progress = 0;
        } else {
            progress = (int) (current * 100 / total);
        }
        return progress;
    }

    /**
     * Only stores the mode, and rows pick it up the next time they are bound.
     */
    public void setEditMode(int mode) {
        this.editMode = mode;
    }

    /**
     * Looks up each child view of a row once so binding can set them directly.
     */
    class DownloadHolder extends BaseViewHolder {
        private FlikerProgressBar progressBar;
        private ImageView selectedIcon;
        private ImageView iconView;
        private ImageView editIcon;
        private ImageView statusIcon;
        private ImageView videoPlayerIcon;
        private TextView titleView;
        private TextView progressText;
        private TextView speedText;
        private TextView tagText;

        public DownloadHolder(View view) {
            super(view);
            selectedIcon = view.findViewById(R.id.item_selected);
            progressBar = view.findViewById(R.id.item_gradient);
            iconView = view.findViewById(R.id.item_icon);
            videoPlayerIcon = view.findViewById(R.id.item_video_player);
            titleView = view.findViewById(R.id.item_title);
            progressText = view.findViewById(R.id.item_progress);
            speedText = view.findViewById(R.id.item_speed);
            tagText = view.findViewById(R.id.item_tag);
            statusIcon = view.findViewById(R.id.item_status);
            editIcon = view.findViewById(R.id.item_edit);
        }
    }
}
