/*
 * Binds download records returned by a search to rows that reuse the download list layout. Each
 * record is shown as a finished file: its creation time, progress text, file-type thumbnail and
 * edit icon, with no status or speed handling. convert casts and hands off to bindSearchItem,
 * which fills the texts and calls loadThumbnail. loadThumbnail picks icons in the same order as
 * DownloadAdapter's, but it shows the video overlay for any video. There is no edit mode, so the
 * selection icon stays hidden.
 */
package com.braranor.browser.downloadprovider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.ui.FlikerProgressBar;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.glide.apk.ApkCover;
import com.braranor.commontools.utils.DateUtils;
import com.braranor.commontools.utils.DensityUtils;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter {
    private Context context;
    /**
     * 3 dp converted to pixels once and passed to each path-based thumbnail load.
     */
    private int iconSize;

    public SearchAdapter(Context context, List<EDownloadInfo> data) {
        super(R.layout.layout_download_list_item, data);
        this.context = context;
        iconSize = DensityUtils.dip2px(context, 3.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Rows must be created as SearchHolder and items must be EDownloadInfo, or these casts
        // throw.
        SearchHolder holder = (SearchHolder) helper;
        EDownloadInfo info = (EDownloadInfo) o;
        bindSearchItem(holder, info);
    }

    protected void bindSearchItem(SearchHolder holder, EDownloadInfo info) {
        if (holder == null || info == null) {
            return;
        }

        // Hidden on every search row, though its checked image still follows isActionSelected.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.selectedIcon.setImageResource(info.isActionSelected() ? R.drawable.icon_edit_selected
                : R.drawable.icon_edit_unselected);
        // Edit icon forced on and status icon off, since no download state is handled here.
        holder.editIcon.setVisibility(View.VISIBLE);
        holder.statusIcon.setVisibility(View.GONE);

        String title = info.getFile_name();
        holder.titleView.setText(title);
        // Rows are recycled, so the overlay is reset before loadThumbnail, which shows it again
        // only for videos.
        holder.videoPlayerIcon.setVisibility(View.GONE);
        // The speed view holds the creation time here, not a speed.
        holder.speedText.setText(DateUtils.formatDownloadTime(info.getCreation_time()));
        holder.progressText.setText(DownloadUtils.formatProgress(context, info.getCurrentProgress(),
                info.getTotal_bytes()));
        String mimeType = info.getMime_type();
        // Joins save directory and file name, e.g. "dir" and "a.pdf" give "dir/a.pdf".
        String filePath = new java.io.File(info.getSave_path(), info.getFile_name()).getPath();
        loadThumbnail(holder.iconView, holder.videoPlayerIcon, mimeType, filePath);

        if (TextUtils.isEmpty(info.getTag())) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(info.getTag());
        }

        holder.addOnClickListener(R.id.item_edit);
    }

    private void loadThumbnail(ImageView imageView, ImageView videoView, String mimeType, String filePath){
        // A null mime type returns the generic icon at once, before any suffix check.
        if (mimeType == null) {
            ImageLoader.loadImage(context, imageView, R.drawable.ic_file_other);
            return;
        }
        String suffix = "";
        if(!TextUtils.isEmpty(filePath)){
            // Suffix from the last dot in the path, e.g. "dir/A.PDF" gives ".PDF", which matches
            // ".pdf" below because the comparison ignores case.
            int index = filePath.lastIndexOf(".");
            if(index >= 0)
                suffix = filePath.substring(index);
        }
        if (mimeType.startsWith("audio/")) {
            ImageLoader.loadImage(context, imageView, R.drawable.ic_file_audio);
        } else if (mimeType.startsWith("video/") || ".mp4".equalsIgnoreCase(suffix)) {
            ImageLoader.loadImage(context, imageView, filePath, R.drawable.ic_file_video, iconSize);
            videoView.setVisibility(View.VISIBLE);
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
         }  else {
            ImageLoader.loadImage(context, imageView, R.drawable.ic_file_other);
        }
    }

    /**
     * Caches the child views of the shared download row layout so binding sets them directly.
     */
    public class SearchHolder extends BaseViewHolder {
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

        public SearchHolder(View view) {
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
