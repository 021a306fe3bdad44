/*
 * Screen with a title field and a URL field for adding one custom top site. Each field's focus
 * listener swaps its anchor background. When a field loses focus, it also checks that field and
 * shows or hides the one warning text the two fields share. A click on the bottom bar runs the
 * same checks: title first, then URL. If both pass, it builds a Website for the current privacy
 * space and posts it on the app bus with code 1029, which TopSiteAddWebActivity.onAccept receives.
 * It then finishes and hides the keyboard.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.homeview.R;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.URLUtils;

public class TopSiteAddCustomActivity extends WithTitleActivity {

        /**
         * Flag values that setWarningText uses to pick which field to check.
         */
        private static final int URL = 0;
        private static final int TITLE = 1;
        private View mAnchor;
        private View mTitleAnchor;
        private TextView mWarningText;
        private EditText mTitleEt, mUrlEt;
        private Context mContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setFlag(2);
            super.onCreate(savedInstanceState);
            setResourcesId(R.layout.activity_add_custom_topsite);
            setTitle(R.string.add_custom_top_site);
            mNameTv.setText(R.string.add_top_site);
            // The views are looked up after setResourcesId, the step that names the layout these
            // ids come from.
            mTitleEt = findViewById(R.id.et_title);
            mUrlEt = findViewById(R.id.et_url);
            mAnchor = findViewById(R.id.anchor);
            mTitleAnchor = findViewById(R.id.anchor_title);
            mWarningText = findViewById(R.id.warning);
            mContext = getApplicationContext();
            // Listeners are attached last because their callbacks use mAnchor, mTitleAnchor and
            // mWarningText, which are assigned just above.
            initFocusListener();
        }

        private void initFocusListener(){
            mUrlEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int drawableid = hasFocus ? R.drawable.bookmark_modify_selected :R.drawable.bookmark_modify_unselected;
                    mAnchor.setBackgroundResource(drawableid);
                    setWarningText(hasFocus, URL);
                }
            });
            mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int drawableid = hasFocus ? R.drawable.bookmark_modify_selected :R.drawable.bookmark_modify_unselected;
                    mTitleAnchor.setBackgroundResource(drawableid);
                    setWarningText(hasFocus, TITLE);
                }
            });
        }

        /**
         * Checks run only when a field loses focus; gaining focus leaves the warning as it is.
         * Both fields write to the same view, so the field that most recently lost focus decides
         * its text.
         */
        private void setWarningText(boolean hasFocus, int flag){
            if (flag == URL){
                if (!hasFocus){
                    mWarningText.setVisibility(View.VISIBLE);
                    // The URL is read exactly as typed, without the trim that onClick applies.
                    String url = mUrlEt.getText().toString();
                    // The first matching case wins: an empty field shows url_is_request without
                    // calling isValidUrl, and query reaches the database only for a non-empty,
                    // valid URL.
                    if (TextUtils.isEmpty(url))
                        mWarningText.setText(R.string.url_is_request);
                    else if (!URLUtils.isValidUrl(url))
                        mWarningText.setText(R.string.you_must_provide_url);
                    else if (query(url))
                        mWarningText.setText(R.string.url_duplicate);
                    else
                        mWarningText.setVisibility(View.GONE);
                }
            } else if (flag == TITLE){
                if (!hasFocus){
                    mWarningText.setVisibility(View.VISIBLE);
                    // A title holding only spaces is not empty, so it hides the warning.
                    if (TextUtils.isEmpty(mTitleEt.getText().toString())) {
                        mWarningText.setText(R.string.title_is_request);
                    }else
                        mWarningText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Only the bottom bar is handled here; every click still goes to super first.
            if (v.getId() == R.id.ll_bottom){
                String title = mTitleEt.getText().toString();
                String url = mUrlEt.getText().toString().trim();
                // The title is checked before the URL, so at most one warning appears per click.
                if (TextUtils.isEmpty(title)){
                    setWarningText(false, TITLE);
                } else if (TextUtils.isEmpty(url) || !URLUtils.isValidUrl(url) || query(url)){
                    setWarningText(false, URL);
                } else {
                    String domain = URLUtils.getTopDomainName(url);
                    BusEvent bev;
                    // The icon source is the top domain only when ImageLoader reports a picture
                    // stored for it; otherwise it is an empty string.
                    String imgsrc = ImageLoader.isPictureExist(mContext, null, domain) ?  domain : "";
                    // Code 1029 is the event TopSiteAddWebActivity.onAccept handles: it copies the
                    // title, URL and icon into its own list.
                    bev = new BusEvent(1029, new Website(null, title, url, imgsrc, 0, true, true, 0, 0, true,
                            DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId(), true, null));
                    AppBus.getInstance().post(bev);
                    finish();
                }
            }
        }

        /**
         * True only for a non-empty URL that the website provider already holds in the current
         * privacy space.
         */
        private boolean query(String url){
            return !TextUtils.isEmpty(url) &&
                    DataProvider.getInstance().getWebsiteProvider().isWebsiteExist(url, DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }

    @Override
    public void finish() {
        // The keyboard is closed through the title field's window token after super.finish has
        // run.
        super.finish();
        InputMethodManager imm = ( InputMethodManager )getSystemService( INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleEt.getWindowToken(), 0);
    }
}
