/*
 * Shows an existing download's details in a dialog where the only thing the user can change is its
 * tag. bindDownloadInfo fills the views from an EDownloadInfo, hides the save path row and makes
 * the title read-only, and showDialog then wraps the view in a MaterialDialog. Clicking a tag
 * records selectedTag. Pressing the download button writes that tag into the record and hands the
 * record to the OnTagRefreshListener, which must be set beforehand. Deleting a tag clears it from
 * every download in the privacy space that carries it, saves those records and posts a bus event.
 */
package com.braranor.browser.downloadprovider.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.files.FileTypes;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadTag;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.glide.apk.ApkCover;
import com.braranor.commontools.utils.DateUtils;
import com.braranor.commontools.utils.DensityUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class DownloadRetagDialog implements View.OnClickListener, FlowLayoutView.FlowListener{

    private Activity activity;

    private MaterialDialog dialog;

    private View dialogView;

    private ImageView closeButton;

    private ImageView networkSign;

    private TextView networkInfo;

    private ImageView thumbnail;

    private EditText titleEdit;

    private TextView sizeText;

    private TextView durationText;

    private LinearLayout savePathRoot;

    private TextView savePathText;

    private FlowLayoutView flowLayout;

    private FrameLayout downloadButton;

    private TextView rightButton;

    private LinearLayout tagContainer;

    private EditText tagEdit;

    private TextView tagDone;

    /**
     * Privacy space read at construction, and it scopes both the tag list and tag deletion.
     */
    private String privacySpaceId;

    private TextView tagCancel;

    private View shadowView;

    private LinearLayout infoPart1;

    private LinearLayout contentRoot;

    private EDownloadInfo downloadInfo;

    /**
     * Tag the record had when it was bound. A pick equal to it is not written back.
     */
    private String originalTag;

    /**
     * Last tag clicked in the flow layout. It is null until a click happens, and an empty value is
     * never applied.
     */
    private String selectedTag;

    private OnTagRefreshListener refreshListener;

    /**
     * The privacy space id has to be read before initViews, because later tag loading depends on
     * it.
     */
    public DownloadRetagDialog(Activity activity) {
        this.activity = activity;
        initPrivacySpace();
        initViews();
    }

    private void initPrivacySpace() {
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    /**
     * Each call inflates a new view and rebinds every field to it.
     */
    public void initViews() {

        dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_download_dialog_two, null);

        closeButton = (ImageView) dialogView.findViewById(R.id.close);
        networkSign = (ImageView) dialogView.findViewById(R.id.network_sign);
        networkInfo = (TextView) dialogView.findViewById(R.id.network_info);

        thumbnail = (ImageView) dialogView.findViewById(R.id.thumbnail);
        titleEdit = (EditText) dialogView.findViewById(R.id.title_edit);
        sizeText = (TextView) dialogView.findViewById(R.id.size);
        durationText = (TextView) dialogView.findViewById(R.id.duration);

        savePathRoot = (LinearLayout) dialogView.findViewById(R.id.save_path_root);
        savePathText = (TextView) dialogView.findViewById(R.id.save_path);

        flowLayout = (FlowLayoutView) dialogView.findViewById(R.id.flow_layout_view);

        downloadButton = (FrameLayout) dialogView.findViewById(R.id.download_btn);

        rightButton = (TextView) dialogView.findViewById(R.id.btn_right);

        //add tag
        tagContainer = (LinearLayout) dialogView.findViewById(R.id.flow_add_tag_container);
        tagEdit = (EditText) dialogView.findViewById(R.id.flow_add_edit);
        tagDone = (TextView) dialogView.findViewById(R.id.flow_add_done);
        tagCancel = (TextView) dialogView.findViewById(R.id.flow_add_cancel);
        shadowView = dialogView.findViewById(R.id.view_shadow);
        infoPart1 = (LinearLayout) dialogView.findViewById(R.id.download_info_part_1);

        contentRoot = (LinearLayout) dialogView.findViewById(R.id.download_content_root);


        closeButton.setOnClickListener(this);
        savePathRoot.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        tagDone.setOnClickListener(this);
        tagCancel.setOnClickListener(this);
        shadowView.setOnClickListener(this);
    }

    /**
     * A null record leaves the views unfilled, and the null check in onClick then reduces every
     * click to a dismiss.
     */
    public void bindDownloadInfo(EDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        if (this.downloadInfo == null) {
            return;
        }

        networkSign.setVisibility(View.GONE);
        // The network row is reused as a header: its icon is hidden and it shows the retag label.
        networkInfo.setText(activity.getResources().getString(R.string.download_retag));

        String fileName = this.downloadInfo.getFile_name();
        long totalBytes = this.downloadInfo.getTotal_bytes();
        long creationTime = this.downloadInfo.getCreation_time();
        originalTag = this.downloadInfo.getTag();

        titleEdit.setText(fileName);

        // The thumbnail source is the file on disk, built by joining the save path and the file
        // name.
        loadCoverThumbnail(new java.io.File(this.downloadInfo.getSave_path(), this.downloadInfo.getFile_name()).getPath(),fileName);

        sizeText.setVisibility(totalBytes <= 0 ? View.GONE : View.VISIBLE);
        sizeText.setText(Formatter.formatFileSize(activity, totalBytes));
        durationText.setText(DateUtils.formatDownloadTime(creationTime));
        rightButton.setText(R.string.done);

        // The save path row is hidden, so the location cannot be changed in this dialog.
        savePathRoot.setVisibility(View.GONE);

        flowLayout.setOnFlowLayoutEvent(this);
        flowLayout.setSource(5);
        flowLayout.setAddVisible(true);
        flowLayout.setItems(loadFlowTags());

        // Clears any drawables on the right button, which leaves only the Done text.
        rightButton.setCompoundDrawables(null,null,null,null);
        // The title is shown but cannot be focused or edited here.
        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(false);
        titleEdit.clearFocus();
    }

    /**
     * Each call builds and shows a new dialog. Call bindDownloadInfo first so the view holds data.
     */
    public void showDialog() {

        dialog = new MaterialDialog.Builder(activity)
                .customView(dialogView, false)
                .cancelable(true)
                .build();
        dialog.show();
    }

    private ArrayList<String> loadFlowTags() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        ArrayList<String> tags = new ArrayList<>();
        for ( EDownloadTag EDownloadTag : downloadManager.getTags(privacySpaceId) ) {
            tags.add(EDownloadTag.getTag());
        }

        return tags;

    }

    /**
     * Any click other than the three overlay ones closes the dialog. The tag is written back only
     * when the download button was pressed, a non-empty tag different from originalTag was picked,
     * a record is bound and a listener is set. For example, an original of "work" with "work"
     * picked again only dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v == tagDone) {
            addTag(tagEdit.getText().toString());
            onFlowAddStart(false);
        } else if (v == tagCancel) {
            onFlowAddStart(false);
        } else if (v == shadowView) {
            onFlowAddStart(false);
        } else {
            if (v == downloadButton && !TextUtils.isEmpty(selectedTag) && !selectedTag.equals(originalTag) && downloadInfo != null
                    && refreshListener != null) {
                // Only the in-memory record is changed here, and the listener receives it.
                downloadInfo.setTag(selectedTag);
                refreshListener.refreshTag(downloadInfo);
            }
            dismissDialog();
        }
    }

    /**
     * Chooses the thumbnail from the file type looked up by name. APK files load through ApkCover
     * with the app placeholder. Other known types use their type icon as the fallback, and unknown
     * names use the generic icon.
     */
    private void loadCoverThumbnail(String path,String icon) {
        FileTypes.FileTypeResult fileTypeResult = FileTypes.lookupFileType(icon);
        if (fileTypeResult != null) {
            if (FileTypes.isApkType(fileTypeResult.type)) {
                ApkCover apkCover = new ApkCover(path);
                ImageLoader.loadImage(activity,thumbnail,apkCover, R.drawable.ic_thumbnail_app, DensityUtils.dip2px(activity, 3.0F));
            } else {
                loadResourceThumbnail(path, FileTypes.getFileIconRes(fileTypeResult.type));
            }
        } else {
            loadResourceThumbnail(path, R.drawable.ic_thumbnail_other);
        }
    }

    private void loadResourceThumbnail(String path, int res) {
        ImageLoader.loadImage(activity,thumbnail,path, res, DensityUtils.dip2px(activity, 3.0F));
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onFlowClick(String title, String url) {
        // A null title is stored as empty text, which onClick then refuses to apply.
        this.selectedTag = title == null ? "" : title;
        return true;
    }

    public void addTag(String newTag) {
        // Whitespace-only input is ignored. The untrimmed text is stored with the current time,
        // and the list is reloaded.
        if (newTag != null && !TextUtils.isEmpty(newTag.trim())) {
            DownloadManager.getInstance().addTag(newTag, privacySpaceId, System.currentTimeMillis());
            if (flowLayout != null) {
                flowLayout.setItems(loadFlowTags());
            }
        }
    }

    @Override
    public void onFlowAddStart(boolean start) {

        tagContainer.setVisibility(start ? View.VISIBLE : View.GONE);

        if (start) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagContainer.getLayoutParams();
            if (layoutParams != null) {
                // Places the tag input just below the first info block, for example a top of 40
                // plus a height of 200 gives 240px.
                layoutParams.topMargin = infoPart1.getTop() + infoPart1.getHeight();
            }
            tagContainer.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            if (layoutParams != null) {
                // The shadow covers the content root's current bounds, so a tap outside the input
                // closes the overlay.
                layoutParams.topMargin = contentRoot.getTop();
                layoutParams.height = contentRoot.getHeight();
            }
            shadowView.setLayoutParams(layoutParams);
        }

        shadowView.setVisibility(start ? View.VISIBLE : View.GONE);

        tagEdit.setText("");

        if (start) {
            titleEdit.clearFocus();
            tagEdit.requestFocus();
            showKeyboard();
        } else {
            // On close, focus is requested back for the title before the tag field loses focus.
            titleEdit.requestFocus();
            tagEdit.clearFocus();
            hideKeyboard();
        }
    }

    @Override
    public void onFlowDelete(String title) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.removeTag(title, privacySpaceId);
        for ( EDownloadInfo downloadInfo : downloadManager.queryByPrivacyIdAndTag(privacySpaceId, title) ) {
            downloadInfo.setTag("");
            downloadManager.saveDownload(downloadInfo);
        }

        if (flowLayout != null) {
            flowLayout.setItems(loadFlowTags());
        }

        //update bus
        AppBus.getInstance().post(new BusEvent(1796));
    }

    /**
     * Receives the bound record after its tag field has been set to the selected tag.
     */
    public interface OnTagRefreshListener{
        void refreshTag(EDownloadInfo downloadInfo);
    }

    public void setRefreshListener(OnTagRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        // Returns early if the input service is unavailable.
        imm.showSoftInput(tagEdit, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns early without the input service or the tag field, whose window token is needed.
        if (imm == null || tagEdit == null) {
            return;
        }
        imm.hideSoftInputFromWindow(tagEdit.getWindowToken(), 0);
    }
}
