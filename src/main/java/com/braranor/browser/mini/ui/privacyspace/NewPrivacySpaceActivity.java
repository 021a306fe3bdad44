/*
 * Screen that creates a new privacy space from a six-character entry typed into its password
 * field. The button click and the keyboard's editor action both pass the current text to
 * createPrivacySpace. That method checks the length, asks the provider whether the space already
 * exists, and then asks the provider to create it. On success it shows a toast, posts bus event
 * 261, logs an analytics event and closes the screen. The provider is fetched in onCreate before
 * any handler is attached, so the handlers can use it.
 */
package com.braranor.browser.mini.ui.privacyspace;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;

public class NewPrivacySpaceActivity extends BaseStatusBarActivity {

    private View mToolbar;
    private TextView mTitle;
    private TextView mDone;
    private EditText mPasswordEdit;
    private View mNewPrivacySpaceButton;
    private View mRootView;

    /**
     * Assigned in onCreate before the listeners are set, so createPrivacySpace can use it without
     * a null check.
     */
    private IPrivacySpaceProvider mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvider = DataProvider.getInstance().getPrivacySpaceProvider();

        // initViews must run before initToolbar, because initToolbar dereferences the view fields
        // that initViews fills.
        initViews();
        initToolbar();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.aa;
    }

    private void initViews() {
        mToolbar = findViewById(R.id.uz);
        mTitle = (TextView) findViewById(android.support.v4.R.id.title);
        mDone = (TextView) findViewById(R.id.es);
        mPasswordEdit = (EditText) findViewById(R.id.ol);
        mNewPrivacySpaceButton = findViewById(R.id.nt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts focus back on the password field each time the screen returns to the foreground.
        mPasswordEdit.requestFocus();
    }

    private void initToolbar() {
        mTitle.setText(com.braranor.commontools.R.string.privacy_space_title);
        mNewPrivacySpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPrivacySpace(mPasswordEdit.getText().toString());
            }
        });

        // Every editor action, whatever its actionId, triggers a creation attempt and returns true
        // to consume the event.
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                createPrivacySpace(mPasswordEdit.getText().toString());
                return true;
            }
        });
    }

    /**
     * Checks run in order: an entry of exactly six characters, then no existing space, then
     * creation. For example, "12345" only shows the invalid-length toast. If the provider's
     * createPrivacySpace returns false, nothing is shown and the screen stays open.
     */
    private void createPrivacySpace(String id) {
        if (id.length() != 6) {
            Toast.makeText(mContext, com.braranor.commontools.R.string.privacy_space_hint_invalid_length, Toast.LENGTH_SHORT).show();
        } else if (mProvider.isPrivacySpaceExist(id)) {
            Toast.makeText(mContext, com.braranor.commontools.R.string.privacy_space_hint_id_exist, Toast.LENGTH_SHORT).show();
        } else {
            if (mProvider.createPrivacySpace(id)) {
                Toast.makeText(mContext, com.braranor.commontools.R.string.privacy_space_hint_create_succeed, Toast.LENGTH_SHORT).show();
                // Bus event code 261 is the same code PrivacySpaceDialogHelper posts after opening
                // a space.
                AppBus.getInstance().post(new BusEvent(261));
                UmeAnalytics.logEvent(mContext, "new_privacy_space");
                finish();
            }
        }
    }

    /**
     * Closes the screen without creating anything.
     */
    public void onBackClick(View v) {
        finish();
    }
}
