/*
 * Edits a bookmark's title, URL and parent folder, or renames a folder, and can also add the URL
 * as a speed-dial website. onCreate first reads the title, URL, folder id and isFile flag from the
 * launch extras, then fills the views from them, then wires the clicks. Choosing a parent folder
 * opens FolderActivity, which replies with bus event 1025 instead of an activity result. That is
 * why the activity registers on AppBus in initConfig and unregisters in onDestroy. The confirm
 * button runs updateOperator, which validates the input, saves according to the three toggles,
 * posts bus events 1032 or 1030, and closes the screen.
 */
package com.braranor.bookmark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.res.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.websites.IWebsiteProvider;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;

import java.util.Map;

public class EditActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private ImageView mToolbarBack,mBookmarkSelected;
    private ImageView mSpeedSelected,mHomeSelected;
    private TextView mToolbarTitle,mToolbarConfirm,mFolderPath;
    private EditText mFolderEdit,mTitleEdit,mUrlEdit;
    private LinearLayout mEditBookmarkContainer,mEditFolderContainer,mParentFolder;
    private LinearLayout mBookmarkContainer,mSpeedContainer,mHomeContainer;
    private boolean isBookmarkSelected = true;
    private boolean isSpeedSelected = false;
    private boolean isHomeSelected = false;
    private String mTitle,mUrl;
    private long mFolderId;
    private boolean mIsFile;
    private String mCurPrivacyId;
    private BookmarkManager mDataProvider;

    /**
     * Packs the four extras that initConfig reads back under the same keys. FLAG_ACTIVITY_NEW_TASK
     * is needed when the caller is not an Activity, because such a context has no task to start
     * into. A missing activity is ignored silently.
     */
    public static void startActivity(Context context, String title, String url, long folderId, boolean isFile) {
        try {
            Intent sIntent = new Intent(context, EditActivity.class);
            if (!(context instanceof Activity)) {
                sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putLong("folderId", folderId);
            bundle.putBoolean("isFile", isFile);
            sIntent.putExtras(bundle);
            context.startActivity(sIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initConfig must run before initView, because the views are filled from mTitle, mUrl,
        // mIsFile and mDataProvider. initView must run before initEvent, because listeners go on
        // the views it finds.
        super.onCreate(savedInstanceState);
        initConfig();
        initView();
        initEvent();
    }

    /**
     * The privacy space id read here scopes every BookmarkManager and website call in this screen.
     * Registering here lets updateFilePath receive folder picks. Without extras, mTitle and mUrl
     * stay null, mFolderId stays 0 and mIsFile stays false.
     */
    private void initConfig() {
        AppBus.getInstance().register(this);
        mCurPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        mDataProvider = BookmarkManager.getInstance(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mTitle = bundle.getString("title");
                mUrl = bundle.getString("url");
                mFolderId = bundle.getLong("folderId");
                mIsFile = bundle.getBoolean("isFile");
            }
        }
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    private void initEvent() {
        mToolbarConfirm.setOnClickListener(this);
        mToolbarBack.setOnClickListener(this);
        mBookmarkContainer.setOnClickListener(this);
        mSpeedContainer.setOnClickListener(this);
        mHomeContainer.setOnClickListener(this);
        mParentFolder.setOnClickListener(this);
    }

    private void initView() {
        initToolbar();
        initBookmarkView();
        initFolderView();
    }

    private void initFolderView() {
        mEditFolderContainer = (LinearLayout) findViewById(R.id.edit_folder);
        mFolderEdit = (EditText) findViewById(R.id.edit_folder_name);
        // In folder mode only the name field shows, prefilled with the current title.
        // initBookmarkView hides the bookmark section under the opposite condition, so exactly one
        // section is visible.
        mEditFolderContainer.setVisibility(mIsFile ? View.VISIBLE : View.GONE);
        mFolderEdit.setText(mTitle);
    }

    private void initBookmarkView() {
        mEditBookmarkContainer = (LinearLayout) findViewById(R.id.edit_bookmark);
        mParentFolder = (LinearLayout) findViewById(R.id.edit_parent_folder);
        mFolderPath = (TextView) findViewById(R.id.edit_folder_path);
        mTitleEdit = (EditText) findViewById(R.id.edit_title);
        mUrlEdit = (EditText) findViewById(R.id.edit_url);

        mBookmarkContainer = (LinearLayout) findViewById(R.id.add_to_bookmark);
        mBookmarkSelected = (ImageView) findViewById(R.id.icon_bookmark_selected);
        mSpeedContainer = (LinearLayout) findViewById(R.id.add_to_topsite);
        mSpeedSelected = (ImageView) findViewById(R.id.icon_speed_selected);
        mHomeContainer = (LinearLayout) findViewById(R.id.add_to_screen);
        mHomeSelected = (ImageView) findViewById(R.id.icon_home_selected);

        mTitleEdit.setText(mTitle);
        mUrlEdit.setText(mUrl);
        mTitleEdit.setSelection(0);

        // The bookmark toggle starts on, so the parent-folder row starts enabled with dark text.
        updateBookmarkPosition(isBookmarkSelected);
        mEditBookmarkContainer.setVisibility(mIsFile ? View.GONE : View.VISIBLE);

        // Looks up the title of the starting folder. A null or empty title makes setParentPath
        // show the root label.
        String mPath = mDataProvider.getTitleById(mFolderId, mCurPrivacyId);

        setParentPath(mPath);
    }

    private void initToolbar() {
        mToolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarConfirm = (TextView) findViewById(R.id.toolbar_confirm);

        mToolbarTitle.setText(getString(R.string.edit));
        mToolbarConfirm.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_edit_bookmark;
    }

    @Override
    public void onClick(View view) {
        // Each toggle flips its flag and its checkmark. The bookmark toggle also enables or
        // disables the parent-folder row, because the folder only matters when saving as a
        // bookmark.
        if(mBookmarkContainer == view) {
            isBookmarkSelected = !isBookmarkSelected;
            updateBookmarkPosition(isBookmarkSelected);
        } else if(mSpeedContainer == view) {
            isSpeedSelected = !isSpeedSelected;
            mSpeedSelected.setVisibility(!isSpeedSelected ? View.GONE : View.VISIBLE);
        } else if(mHomeContainer == view) {
            isHomeSelected = !isHomeSelected;
            mHomeSelected.setVisibility(!isHomeSelected ? View.GONE : View.VISIBLE);
        } else if(mToolbarBack == view) {
            finish();
        } else if(mToolbarConfirm == view) {
            updateOperator();
        } else if(mParentFolder == view) {
            // The chosen folder comes back through updateFilePath, not through onActivityResult.
            FolderActivity.startActivity(mContext);
        }
    }

    /**
     * The parameter shadows the field of the same name; every caller passes that field.
     */
    private void updateBookmarkPosition(boolean isBookmarkSelected) {
        mParentFolder.setClickable(isBookmarkSelected);
        mParentFolder.setEnabled(isBookmarkSelected);
        mFolderPath.setTextColor(ContextCompat.getColor(mContext, isBookmarkSelected ? R.color.black_1F272B : R.color.gray_dedede));
        mBookmarkSelected.setVisibility(isBookmarkSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * At least one toggle must be on. In folder mode only a rename happens. Otherwise the title
     * and URL must both be non-empty and the URL valid. The bookmark is saved before the website
     * is added. So if the website already exists, the bookmark stays saved while the success toast
     * is skipped.
     */
    private void updateOperator() {
        if(isBookmarkSelected || isSpeedSelected || isHomeSelected) {
            if(mIsFile) {
                updateFolderName();
            } else {
                Editable name = mTitleEdit.getText();
                Editable url = mUrlEdit.getText();
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                    if(!URLUtils.isValidUrl(url.toString())) {
                        Toast.makeText(mContext, getString(R.string.you_must_provide_url), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String newName = name.toString();
                    String newUrl = url.toString();
                    if(isBookmarkSelected) {
                        // An entry that already exists closes the screen without saving.
                        if(mDataProvider.existsInFolder(newName, newUrl, mFolderId, mCurPrivacyId)) {
                            Toast.makeText(mContext, getString(R.string.edit_already_exist), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // Passes the title and URL from the launch extras alongside the edited
                        // pair, together with the current folder id.
                        mDataProvider.saveBookmark(mTitle, mUrl, newName, newUrl, mFolderId, mCurPrivacyId);
                        // Code 1032 is posted after a bookmark change, and again after a folder
                        // rename in updateFolderName.
                        AppBus.getInstance().post(new BusEvent(1032));
                    }
                    if(isSpeedSelected) {
                        IWebsiteProvider mWebsiteProvider = DataProvider.getInstance().getWebsiteProvider();
                        if(mWebsiteProvider.isWebsiteExist(newUrl, mCurPrivacyId)) {
                            Toast.makeText(mContext, getString(R.string.edit_already_exist), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // The top domain becomes the icon key only when ImageLoader already has a
                        // picture under that name; otherwise an empty picName is stored.
                        String domainName = URLUtils.getTopDomainName(newUrl);
                        String picName = "";
                        if(ImageLoader.isPictureExist(mContext, null, domainName)) {
                            picName = domainName;
                        }
                        mWebsiteProvider.addWebsite(newName, newUrl, picName, true, mCurPrivacyId);
                        AppBus.getInstance().post(new BusEvent(1030));
                    }
                    if(isHomeSelected) {

                    }
                    // Reached when validation passes and nothing chosen already exists.
                    Toast.makeText(mContext, getString(R.string.add_successzed), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, getString(R.string.edit_empty), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mContext, getString(R.string.edit_selecte_one), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renames using the typed name and the title the screen was opened with. An empty name only
     * shows a toast, yet event 1032 is still posted and the screen still closes.
     */
    private void updateFolderName() {
        Editable name = mFolderEdit.getText();
        if(!TextUtils.isEmpty(name)) {
            mDataProvider.renameBookmark(name.toString(), mTitle, mFolderId, mCurPrivacyId);
        } else {
            Toast.makeText(mContext, getString(R.string.edit_empty), Toast.LENGTH_SHORT).show();
        }
        AppBus.getInstance().post(new BusEvent(1032));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    @Subscribe
    public void updateFilePath(BusEvent event) {
        try {
            if (event.getCode() == 1025) {
                Object object = event.getData();
                if (object instanceof Map<?, ?>) {
                    Map<String, String> data = (Map<String, String>) object;
                    String title = data.get("title");
                    setParentPath(title);
                    mFolderId = Long.parseLong(data.get("bookmarkId"));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the label as the folder_path string plus ":" plus the path. A null or empty path is
     * replaced by the bookmark_root string.
     */
    private void setParentPath(String path) {
        String basePath = mContext.getString(R.string.folder_path) + ":";
        basePath += !TextUtils.isEmpty(path) ? path : mContext.getString(R.string.bookmark_root);
        mFolderPath.setText(basePath);
    }

}
