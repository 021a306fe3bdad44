/*
 * Shows a MaterialDialog at the bottom of the screen offering to edit the page given through
 * setData, bookmark it, or save it as a website. setData must run before show and before any
 * click, since the actions read the stored title, url and thumbnail. Each click dismisses the
 * dialog first, then acts against the current privacy space from DataProvider, and reports the
 * outcome in a short Toast.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.web.browser.R;
import com.braranor.bookmark.EditActivity;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.URLUtils;
import com.afollestad.materialdialogs.MaterialDialog;

public class BookmarkDialog implements View.OnClickListener {
    private Context context;
    private MaterialDialog dialog;
    /**
     * These start empty and setData maps null to empty, so the checks in addWebsite always compare
     * strings rather than null.
     */
    private String title = "";
    private String url = "";
    private byte[] thumbnail;

    private View contentView;
    private TextView titleView;
    private LinearLayout editButton;
    private LinearLayout addBookmarkButton;
    private LinearLayout addWebsiteButton;
    private LinearLayout cancelButton;

    public BookmarkDialog(Context context) {
        this.context = context;
        this.initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with no parent because the view is handed to the dialog builder in show.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.bn, null);
        this.titleView = (TextView)this.contentView.findViewById(R.id.b5);
        this.editButton = (LinearLayout)this.contentView.findViewById(R.id.b4);
        this.addBookmarkButton = (LinearLayout)this.contentView.findViewById(R.id.b6);
        this.addWebsiteButton = (LinearLayout)this.contentView.findViewById(R.id.b8);
        this.cancelButton = (LinearLayout)this.contentView.findViewById(R.id.b7);
        this.editButton.setOnClickListener(this);
        this.addBookmarkButton.setOnClickListener(this);
        this.addWebsiteButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

    }

    public void setData(String title, String url, byte[] thumbnail) {
        this.title = title == null?"":title;
        this.url = url == null?"":url;
        this.thumbnail = thumbnail;
        this.titleView.setText(title);
    }

    public void show() {
        // A new dialog is built on each show, reusing the same content view. The false argument
        // keeps the view out of a scroll-view wrapper.
        MaterialDialog.Builder builder = (new MaterialDialog.Builder(this.context)).customView(this.contentView, false);

        this.dialog = builder.build();
        Window window = this.dialog.getWindow();
        // The window can be null, in which case the gravity and window animation are skipped.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.ke);
        }

        this.dialog.show();
    }

    private boolean isBookmarked() {
        // Only the current privacy space is checked, so the same url may already be bookmarked in
        // another space.
        return BookmarkManager.getInstance(this.context).hasUrl(this.url, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
    }

    public void onClick(View view) {
        // Dismissal comes first so the dialog is gone before an activity starts or a toast
        // appears. The cancel button does nothing more than this.
        this.dismissDialog();
        if(view == this.editButton) {
            EditActivity.startActivity(this.context, this.title, this.url, 0L, false);
        } else if(view == this.addBookmarkButton) {
            this.addBookmark();
        } else if(view == this.addWebsiteButton) {
            this.addWebsite();
        } else if(view == this.cancelButton) {
            ;
        }

    }

    private void addBookmark() {
        if(!this.isBookmarked()) {
            // The manager gets the application context, while the toasts use the dialog's own
            // context.
            BookmarkManager.getInstance(this.context.getApplicationContext()).addBookmarkWithIcon(this.title, this.url, this.thumbnail, 0L, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
            Toast.makeText(this.context, this.context.getResources().getString(com.braranor.commontools.R.string.add_successzed), 0).show();
        } else {
            Toast.makeText(this.context, this.context.getString(com.braranor.commontools.R.string.edit_already_exist), 0).show();
        }

    }

    private void addWebsite() {
        // An empty title, an empty url and an invalid url all show the same edit_empty message.
        // Only valid input is checked for a duplicate in the current space.
        if(!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.url)) {
            if(!URLUtils.isValidUrl(this.url)) {
                Toast.makeText(this.context, this.context.getString(com.braranor.commontools.R.string.edit_empty), 0).show();
            } else {
                IPrivacySpaceProvider privacySpaceProvider = DataProvider.getInstance().getPrivacySpaceProvider();
                IWebsiteProvider websiteProvider = DataProvider.getInstance().getWebsiteProvider();
                if(websiteProvider.isWebsiteExist(this.url, privacySpaceProvider.getCurrentPrivacySpaceId())) {
                    Toast.makeText(this.context, this.context.getString(com.braranor.commontools.R.string.edit_already_exist), 0).show();
                } else {
                    // The url's top domain name serves as the thumbnail file name. If no picture
                    // by that name exists, an empty name is stored instead.
                    String thumbnailFilename = URLUtils.getTopDomainName(this.url);
                    if(!ImageLoader.isPictureExist(this.context, (String)null, thumbnailFilename)) {
                        thumbnailFilename = "";
                    }

                    websiteProvider.addWebsite(this.title, this.url, thumbnailFilename, true, privacySpaceProvider.getCurrentPrivacySpaceId());
                    Toast.makeText(this.context, this.context.getResources().getString(com.braranor.commontools.R.string.add_successzed), 0).show();
                    // Posted only after a successful add, never on a duplicate or on invalid
                    // input.
                    AppBus.getInstance().post(new BusEvent(1030));
                }
            }
        } else {
            Toast.makeText(this.context, this.context.getString(com.braranor.commontools.R.string.edit_empty), 0).show();
        }

    }

    private void dismissDialog() {
        // Guarded because show may never have been called, which leaves dialog null.
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

}
