/*
 * Displays the user agreement in a KWebView, loading the address from AgreementUrlBuilder and
 * switching to a bundled asset copy when the page reports an error. A progress bar follows the web
 * view's callbacks, and the web view is resumed, paused and destroyed along with the activity. The
 * bottom bar's agree button simply closes the screen. Disagree asks for confirmation, then records
 * the refusal in shared preferences, closes the screen and posts an event on the app bus.
 */
package com.braranor.browser.mini.settings.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.view.KWebView;

public class UserAgreementActivity extends BaseStatusBarActivity implements View.OnClickListener{
    private ImageView mToolbarBack;
    private TextView mToolbarTitle;
    private ProgressBar mProgressBar;
    private TextView mOperatorAgree, mOperatorDisagree;
    private View mOperatorLine;
    private LinearLayout mOperatorContainer;
    private KWebView mWebView;
    private IKWebSettings mWebSettings;
    /**
     * Same launch pattern as the About screen: NEW_TASK is added for non-Activity contexts, and a
     * missing activity is ignored.
     */
    public static void startActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, UserAgreementActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Loading runs after initView, because it needs the web view and progress bar found there.
        loadingWebView();
    }

    private void initView() {
        initToolbar();
        initWebView();
        initBottombar();
        // Settings are applied after initWebView has called init() on the web view.
        initWebSettings();
    }

    private void initWebSettings() {
        mWebSettings = mWebView.getSettings();
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setDomStorageEnabled(true);
    }

    private void initBottombar() {
        mOperatorLine = findViewById(R.id.og);
        mOperatorAgree = (TextView)findViewById(R.id.oe);
        mOperatorDisagree = (TextView)findViewById(R.id.of);
        mOperatorContainer = (LinearLayout)findViewById(R.id.wt);
        mOperatorAgree.setOnClickListener(this);
        mOperatorDisagree.setOnClickListener(this);
    }

    private void initWebView() {
        mWebView = (KWebView)findViewById(R.id.ww);
        // init() is called right after lookup, before the settings are read or any URL is loaded.
        mWebView.init();
        mProgressBar = (ProgressBar)findViewById(R.id.wu);
    }

    private void initToolbar() {
        mToolbarTitle = (TextView) findViewById(R.id.title);
        mToolbarBack = (ImageView) findViewById(R.id.bl);
        mToolbarTitle.setText(getString(R.string.setting_about_agreenment));
        mToolbarBack.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mini_user_agreement;
    }

    private void loadingWebView() {
        String userAgreementUrl = AgreementUrlBuilder.buildUrl(getApplicationContext());
        // The bundled asset copy is used when the built address is empty.
        if (TextUtils.isEmpty(userAgreementUrl)) {
            userAgreementUrl = "file:///android_asset/html/user_agreement.html";
        }
        mWebView.loadUrl(new LoadUrlParams(userAgreementUrl));
        mWebView.setObserver(new KWebView.WebViewObserver() {
            @Override
            public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url, boolean isMainFrame) {return isMainFrame;}

            @Override
            public void onReceivedIcon(Bitmap favicon) {

            }

            @Override
            public void onReceivedTitle(String title) {}

            @Override
            public void onPageStarted(String url) {
                mProgressBar.setVisibility(View.VISIBLE);
                //Jump to 80 once loading starts
                mProgressBar.setProgress(80);
            }

            @Override
            public void onPageFinished(String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean onReceivedError(int errorCode) {
                // On any error the progress bar is hidden, the bundled asset copy is loaded in
                // place of the remote page, and true is returned.
                mProgressBar.setVisibility(View.GONE);
                mWebView.loadUrl(new LoadUrlParams("file:///android_asset/html/user_agreement.html"));
                return true;
            }

            // Integer division maps web progress onto the top of the bar: 0 gives 81, 7 gives 82
            // and 50 gives 91.
            @Override
            public void onProgressChanged(int percent) {
                //Progress from 80+1 to 100 according to webview progress
                mProgressBar.setProgress(80 + percent / 5 + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These forwards resume and pause the web view together with the activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == mToolbarBack) {
            finish();
        } else if (view == mOperatorAgree) {
            // Agreeing only closes the screen, and nothing is stored.
            finish();
        } else if (view == mOperatorDisagree) {
            showConfirmDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The web view is released when the activity is destroyed.
            mWebView.destroy();
        }

    }

    private void showConfirmDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.privacy_remind)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming the refusal logs an analytics event. It then stores
                        // isAgreeGDPRRule as false in the private gdprRule preferences through
                        // apply, which updates memory at once and writes to disk in the
                        // background. Finally it closes the screen and posts bus event 1537 for
                        // other listeners.
                        UmeAnalytics.logEvent(mContext, "setting_user_agreement_disagree");
                        SharedPreferences gdprSharedPreferences =
                                getSharedPreferences("gdprRule", Context.MODE_PRIVATE);
                        gdprSharedPreferences.edit().putBoolean("isAgreeGDPRRule", false).apply();
                        finish();
                        BusEvent e = new BusEvent(1537);
                        AppBus.getInstance().post(e);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel adds no action of its own, so the agreement screen stays open.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }
}
