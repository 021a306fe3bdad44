/*
 * Builds and shows a confirmation dialog for a new download. The constructor inflates the layout
 * and sends every clickable view's clicks to onClick. showDownloadInfo fills the views and keeps
 * the request fields, and showDialog wraps the prepared view in a MaterialDialog. The url,
 * headers, save path and chosen tag stay in fields until the download button passes them, with the
 * possibly edited title, to DownloadHelper.startDownloadTask. While the dialog is visible the
 * instance is registered on AppBus, so onSavePathChanged can refresh the folder after the path
 * settings screen changes it. onFlowAddStart shows and hides the add-tag overlay.
 */
package com.braranor.browser.downloadprovider.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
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

import com.squareup.otto.Subscribe;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadHelper;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.files.FileNameParser;
import com.braranor.browser.downloadprovider.files.FileTypes;
import com.braranor.browser.downloadprovider.dao.EDownloadTag;
import com.braranor.browser.downloadprovider.settings.DownloadPathActivity;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.NetUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Dialog showing a new download's details before it starts.
 */
public class DownloadInfoDialog implements View.OnClickListener, FlowLayoutView.FlowListener{

    private Activity activity;

    private MaterialDialog dialog;

    private View contentView;

    private LayoutInflater inflater;

    private ImageView closeButton;

    private ImageView networkSign;

    private TextView networkInfo;

    private ImageView thumbnail;

    private EditText titleEdit;

    private TextView sizeText;

    private TextView durationText;

    private View downloadPathView;

    private TextView savePathText;

    private FlowLayoutView flowLayout;

    private FrameLayout downloadButton;

    private TextView rightButton;

    private LinearLayout tagContainer;

    private EditText tagEdit;

    private TextView tagDone;

    private TextView tagCancel;

    private View shadowView;

    private LinearLayout infoPart1;

    private LinearLayout contentRoot;

    private ImageView pathIcon;

    /**
     * Privacy space that was current when the dialog was built. The value "0" selects the normal
     * download folder and a clickable path row. The id also scopes the tag list and new tags.
     */
    private String privacySpaceId;

    /**
     * Tag picked in the flow layout. It stays null until a tag is clicked and is then passed
     * unchanged to the download task.
     */
    private String tag;

    private String url;

    /**
     * Folder the download is written to. showDownloadInfo sets it and onSavePathChanged replaces
     * it.
     */
    private String savePath;

    private String fileName;

    private long fileSize;

    private String pageUrl;

    private String userAgent;

    private String contentDisposition;

    private String mimeType;

    private String cookies;

    /**
     * The order matters: bindActivity must create the inflater before initViews inflates the
     * layout.
     */
    public DownloadInfoDialog(Activity activity) {
        bindActivity(activity);
        initViews();
    }

    private void bindActivity(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        // Read only once here, so a privacy space switch made while this instance exists is not
        // picked up.
        privacySpaceId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private void initViews() {

        // Inflated with no parent because MaterialDialog later takes it as its custom view.
        contentView = inflater.inflate(R.layout.layout_download_info_view, null);

        closeButton = (ImageView) contentView.findViewById(R.id.close);

        networkSign = (ImageView) contentView.findViewById(R.id.network_sign);
        networkInfo = (TextView) contentView.findViewById(R.id.network_info);

        thumbnail = (ImageView) contentView.findViewById(R.id.thumbnail);
        titleEdit = (EditText) contentView.findViewById(R.id.title_edit);
        sizeText = (TextView) contentView.findViewById(R.id.size);
        durationText = (TextView) contentView.findViewById(R.id.duration);

        downloadPathView = contentView.findViewById(R.id.download_path);
        savePathText = (TextView) contentView.findViewById(R.id.save_path);

        flowLayout = (FlowLayoutView)contentView.findViewById(R.id.flow_layout_view);
        downloadButton = (FrameLayout) contentView.findViewById(R.id.download_btn);
        pathIcon = (ImageView) contentView.findViewById(R.id.path_icon);
        rightButton = (TextView) contentView.findViewById(R.id.btn_right);

        //add tag
        tagContainer = (LinearLayout) contentView.findViewById(R.id.flow_add_tag_container);
        tagEdit = (EditText) contentView.findViewById(R.id.flow_add_edit);
        tagDone = (TextView) contentView.findViewById(R.id.flow_add_done);
        tagCancel = (TextView) contentView.findViewById(R.id.flow_add_cancel);
        shadowView = contentView.findViewById(R.id.view_shadow);
        infoPart1 = (LinearLayout) contentView.findViewById(R.id.download_info_part_1);

        contentRoot = (LinearLayout) contentView.findViewById(R.id.download_content_root);

        // All listeners point at this instance, and onClick tells the sources apart by object
        // identity.
        tagDone.setOnClickListener(this);
        tagCancel.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        downloadPathView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shadowView.setOnClickListener(this);
    }

    /**
     * Call this before showDialog, because the dialog only displays the contentView that is
     * already filled in. Every request field is copied here for the later download button click.
     */
    public void showDownloadInfo(String textUrl, String textPageUrl, String textUa, long textFileSize,
            String textDisposition, String textMimetype, String textCookies) {

        // The file name is derived from the URL, page URL and user agent, not from the content
        // disposition.
        fileName = FileNameParser.getFileName(textUrl, textPageUrl, textUa);

        url = textUrl;
        fileSize = textFileSize;

        if ("0".equals(privacySpaceId)) {
            downloadPathView.setClickable(true);
            pathIcon.setImageResource(R.drawable.ic_folder);
            savePath = DownloadSettings.getInstance().getDownloadPath();
            savePathText.setText(savePath);
            savePathText.setTextColor(ContextCompat.getColor(activity,R.color.dark_414141));
        } else {
            // Outside the "0" space the path row cannot be clicked, so the folder screen cannot be
            // reached. The privacy download path is used, and a fixed label is shown instead of
            // the path.
            downloadPathView.setClickable(false);
            pathIcon.setImageResource(R.drawable.ic_folder_privacy);
            savePath = DownloadSettings.getInstance().getPrivacyDownloadPath();
            savePathText.setText(activity.getResources().getString(R.string.privacy_space));
            savePathText.setTextColor(ContextCompat.getColor(activity,R.color.gray_999999));
        }

        pageUrl = textPageUrl;
        userAgent = textUa;
        contentDisposition = textDisposition;
        mimeType = textMimetype;
        cookies = textCookies;

        final String networkString = NetUtils.getNetWorkString(activity);
        // With no network description only the icon is hidden, and the text view is left as it
        // was.
        if (TextUtils.isEmpty(networkString)) {
            networkSign.setVisibility(View.GONE);
        } else {
            networkInfo.setText(networkString);
        }

        // The download URL is given to ImageLoader as the image source. The type icon chosen from
        // the file name is the fallback, and a 3dp value is converted to pixels for the last
        // argument.
        ImageLoader.loadImage(activity,thumbnail,url, FileTypes.getFileIcon(fileName), DensityUtils.dip2px(activity, 3.0F));

        // The title takes focus and its whole text is selected, so typing replaces the suggested
        // name. setSelection moves the cursor to the end, and selectAll then widens the selection.
        titleEdit.requestFocus();
        titleEdit.setText(fileName);
        titleEdit.setSelection(titleEdit.getText().length());
        titleEdit.selectAll();

        // A size of 0 or below hides the label, but the formatted text is still set.
        sizeText.setVisibility(fileSize <= 0 ? View.GONE : View.VISIBLE);
        sizeText.setText(Formatter.formatFileSize(activity, fileSize));

        // This instance receives tag click, add and delete events from the flow layout. The list
        // shows DownloadManager's tags for the current privacy space.
        flowLayout.setOnFlowLayoutEvent(this);
        flowLayout.setSource(4);
        flowLayout.setAddVisible(true);
        flowLayout.setItems(loadFlowTags());
    }

    /**
     * A new MaterialDialog is built only when none is showing, so a second call while the dialog
     * is visible does nothing. A null or finishing activity is skipped, and any exception while
     * building or showing is caught and ignored.
     */
    public void showDialog() {
        try {
            if (activity != null) {
                if (!activity.isFinishing()) {
                    if (dialog ==  null || !dialog.isShowing()) {
                        dialog = new MaterialDialog.Builder(activity)
                                .customView(contentView, false)
                                .cancelable(true)
                                .showListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        // Bus registration follows the dialog's visible life: it
                                        // registers on show and unregisters on dismiss, so save
                                        // path events only reach a dialog that is showing.
                                        AppBus.getInstance().register(DownloadInfoDialog.this);
                                    }
                                })
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        AppBus.getInstance().unregister(DownloadInfoDialog.this);
                                    }
                                })
                                .build();
                        dialog.show();
                    }
                }
            }
        }catch( Exception e ){
        }
    }

    /**
     * Does nothing if the dialog was never built or is already gone.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Done, Cancel and the shadow all close the tag overlay, and Done first stores the typed tag.
     * Close and the path row act directly, and the download button starts the task and then closes
     * the dialog.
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
        } else if (v == closeButton) {
            dismissDialog();
        } else if (v == downloadPathView) {
            openSavePathSettings();
        } else if (v == downloadButton) {
            // The text in the title field, not the parsed fileName, becomes the download's name.
            // tag is still null here if no tag was ever clicked.
            DownloadHelper.startDownloadTask(activity,savePath,url,pageUrl,titleEdit.getText().toString(),userAgent, mimeType, contentDisposition,cookies,tag);
            dismissDialog();
        }
    }

    private void openSavePathSettings() {
        // Opens the path settings starting from the normal download path. A changed path comes
        // back as a bus event, which onSavePathChanged handles.
        DownloadPathActivity.startActivity(activity, DownloadSettings.getInstance().getDownloadPath(),true);
    }

    /**
     * Turns the tag records for the current privacy space into their strings, in the order
     * DownloadManager returns them.
     */
    private ArrayList<String> loadFlowTags() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        ArrayList<String> tags = new ArrayList<>();
        for ( EDownloadTag EDownloadTag : downloadManager.getTags(privacySpaceId) ) {
            tags.add(EDownloadTag.getTag());
        }
        return tags;
    }

    @Override
    public boolean onFlowClick(String title, String url) {
        // A null title is stored as empty text. Returning true tells the flow layout the click was
        // handled.
        this.tag = title == null ? "" : title;
        return true;
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the untrimmed text is saved with the
     * current time, so " a " keeps its spaces, and the list is reloaded so the new tag appears at
     * once.
     */
    public void addTag(String newTag) {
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
                // Places the tag input just below the first info block. For example, a top of 40
                // and a height of 200 give a 240px top margin.
                layoutParams.topMargin = infoPart1.getTop() + infoPart1.getHeight();
            }
            tagContainer.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            if (layoutParams != null) {
                // The shadow is sized to the content root's current bounds, so a tap anywhere
                // outside the input closes the overlay.
                layoutParams.topMargin = contentRoot.getTop();
                layoutParams.height = contentRoot.getHeight();
            }
            shadowView.setLayoutParams(layoutParams);
        }

        shadowView.setVisibility(start ? View.VISIBLE : View.GONE);

        // The input is cleared on both open and close, so a cancelled entry does not show up
        // again.
        tagEdit.setText("");

        if (start) {
            titleEdit.clearFocus();
            tagEdit.requestFocus();
            showKeyboard();
        } else {
            tagEdit.clearFocus();
            hideKeyboard();
        }
    }

    @Override
    public void onFlowDelete(String title) {}

    /**
     * Returns early when the system input service is unavailable.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        imm.showSoftInput(tagEdit, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also returns if the tag field is missing, because its window token is needed to hide the
        // keyboard.
        if (imm == null || tagEdit == null) {
            return;
        }
        imm.hideSoftInputFromWindow(tagEdit.getWindowToken(), 0);
    }

    /**
     * Only events with code 1795 are acted on. The handler re-reads the normal download path into
     * savePath and shows it.
     */
    @Subscribe
    public void onSavePathChanged(BusEvent event) {
        if (event.getCode() == 1795) {
            savePath = DownloadSettings.getInstance().getDownloadPath();
            savePathText.setText(savePath);
        }
    }
}
