package com.braranor.browser.mini.settings.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.config.api.RestProxy;
import com.braranor.browser.dataprovider.config.model.RequestParams;
import com.braranor.browser.dataprovider.utils.ConversionUtils;
import com.braranor.browser.dataprovider.version.IVersionProvider;
import com.braranor.commontools.utils.BrowserUtils;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.NetUtils;
import com.braranor.commontools.utils.PkgUtils;
import com.braranor.commontools.utils.ThirdUrlHandler;
import com.braranor.commontools.utils.URLUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingAboutActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private ImageView mToolbarBack;
    private TextView mToolbarTitle;
    private LinearLayout mCopyRightContainer;
    private int flag = 1;
    /**
     * Fraction of the screen width given to the update prompt. initConfig replaces this default in
     * onCreate before any dialog can be shown.
     */
    private float ratio = 0.8f;
    private View mVersionView, mAgreementView, mContactView, mRateView;
    private TextView mVersionTitle, mVersionValue, mAgreementTitle, mAgreementValue,
            mContactTitle, mContactValue, mRateTitle, mRateValue;
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String GOOGLE_PLAY_CLASS = "com.google.android.finsky.activities.MainActivity";
    /**
     * Request parameters converted to a map once, on the first feedback send, and reused for later
     * sends.
     */
    private Map<String, String> mParamsMap;
    /**
     * Values passed to showUpdatedDialog. Any value other than TYPE_NO_NETWORK produces the
     * up-to-date view.
     */
    private static int TYPE_NO_NETWORK = 0;
    private static int TYPE_LATEST = 1;
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires when
     * starting an activity from such a context. A missing activity is ignored silently.
     */
    public static void startActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, SettingAboutActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfig();
        initView();
    }
    private void initConfig() {
        // On a screen 1080 pixels wide this makes the update prompt 1080 * 0.8055556 wide,
        // truncated to 870 pixels.
        ratio = 0.8055556f;
    }
    private void initView() {
        initToolbar();
        initCopyRightView();
        initVersionView();
        initRateView();
        initContactView();
        initAgreementView();
    }

    private void initContactView() {
        mContactView = (View)findViewById(R.id.rk);
        mContactTitle = (TextView)mContactView.findViewById(R.id.title);
        mContactValue = (TextView)mContactView.findViewById(R.id.wy);
        mContactTitle.setText(getResources().getString(R.string.setting_contact));
        mContactView.setOnClickListener(this);
    }

    private void initRateView() {
        mRateView = (View)findViewById(R.id.rm);
        mRateTitle = (TextView)mRateView.findViewById(R.id.title);
        mRateValue = (TextView)mRateView.findViewById(R.id.wy);
        mRateTitle.setText(getResources().getString(R.string.setting_rate));
        mRateView.setOnClickListener(this);
    }

    private void initCopyRightView() {
        mCopyRightContainer = (LinearLayout)findViewById(R.id.e3);
        mCopyRightContainer.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbarTitle = (TextView) findViewById(R.id.title);
        mToolbarBack = (ImageView) findViewById(R.id.bl);
        mToolbarTitle.setText(getString(R.string.setting_about));
        mToolbarBack.setOnClickListener(this);
    }

    private void initAgreementView() {
        mAgreementView = (View)findViewById(R.id.rn);
        mAgreementTitle = (TextView)mAgreementView.findViewById(R.id.title);
        mAgreementValue = (TextView)mAgreementView.findViewById(R.id.wy);
        mAgreementTitle.setText(R.string.setting_about_agreenment);
        mAgreementView.setOnClickListener(this);
    }

    private void initVersionView() {
        mVersionView = (View)findViewById(R.id.ro);
        mVersionTitle = (TextView)mVersionView.findViewById(R.id.title);
        mVersionValue = (TextView)mVersionView.findViewById(R.id.wy);
        mVersionTitle.setText(R.string.setting_about_version);
        // Clears any drawables on the value text, so the version row shows only the installed
        // package's version name.
        mVersionValue.setCompoundDrawables(null, null, null, null);
        mVersionValue.setText(PkgUtils.getVersionName(getApplicationContext()));
        mVersionView.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.d9;
    }

    /**
     * Dispatches by comparing the clicked view with each stored row or button. Clicks from any
     * other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == mAgreementView) {
            UserAgreementActivity.startActivity(mContext);
        } else if (view == mVersionView) {
            updateVersion();
        } else if (view == mToolbarBack) {
            finish();
        } else if (view == mCopyRightContainer) {
            if (flag == 5) {
                showConfigInfo();
            } else {
                flag++;
            }
        } else if (view == mRateView) {
            updateRateView();
        } else if (view == mContactView) {
            updateContactView();
        }
    }

    private void updateContactView() {
        try {
            Uri uri = Uri.parse("mailto:feedback@mail.example");
            // The chooser title, subject and body are empty, so only the mailto address is
            // prefilled. Any failure to launch is swallowed and the screen stays as it is.
            String[] email = {""};
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_CC, email);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {}
    }

    private void updateRateView() {
        RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.setListener(new RatingDialog.RatingListener() {
            @Override
            public void onRateInStore() {
                jumpToGp();
            }

            @Override
            public void onRatingSubmitted(float rating, String feedback) {
                sendToServer(feedback, rating);
            }
        });
        ratingDialog.showDialog();
    }

    private void sendToServer(final String feedback, final float rating) {
        // Being offline shows a toast but does not stop the method. Whether the request below is
        // sent depends only on the feedback text.
        if (!NetUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.contect_network), Toast.LENGTH_SHORT).show();
        }
        // Empty or null feedback sends nothing, so a rating with no text is not reported.
        if (!TextUtils.isEmpty(feedback)) {
            if (mParamsMap == null) {
                mParamsMap = ConversionUtils.bean2Map(new RequestParams(mContext));
            }
            // A fresh map is filled on each call, so the per-call keys never enter the cached
            // parameter map.
            Map<String, String> params = new HashMap<>(16);
            params.putAll(mParamsMap);
            params.put("package_name", getPackageName());
            params.put("content", feedback);
            // The rating is truncated to a whole number, so 3.5 stars is sent as "3".
            params.put("stars", String.valueOf((int)rating));
            // The server's reply is not used
            RestProxy.getInstance().getRequestApi().postFeedbackServer(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    private void jumpToGp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity checks that some app handles market links, and the intent is then
            // pinned to the Play Store package. If only another store handles it, startActivity
            // throws and the catch below falls back to openGpInter.
            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                marketIntent.setPackage(GOOGLE_PLAY_PACKAGE);
                startActivity(marketIntent);
            } else {
                openGpInter();
            }
        } catch (Exception e) {
            openGpInter();
        }
    }

    private void openGpInter() {
        // Web fallback for the store page: a valid URL from PkgUtils.getUrl opens in this browser,
        // and anything else goes to ThirdUrlHandler.
        String url = PkgUtils.getUrl(getPackageName());
        if (URLUtils.isValidUrl(url)) {
            BrowserUtils.openUrl(mContext, url, false);
        } else {
            ThirdUrlHandler.handleThirdApplication(mContext, url);
        }
    }

    private void updateVersion() {
        if (!NetUtils.isNetworkConnected(mContext)) {
            showUpdatedDialog(TYPE_NO_NETWORK);
        } else {
            IVersionProvider versionProvider = DataProvider.getInstance().getVersionProvider();
            // Only a strictly higher remote version code prompts an update. An equal or lower one
            // shows the up-to-date dialog.
            if (versionProvider.getVersionCode() > PkgUtils.getVersionCode(mContext)) {
                showUpdatingDialog(versionProvider.getVersionName(), versionProvider.getVersionUrl());
            } else {
                showUpdatedDialog(TYPE_LATEST);
            }
        }
    }

    private void showUpdatingDialog(final String versionName, final String versionUrl) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fs, null);
        TextView mDescriptionView = (TextView) view.findViewById(R.id.wh);
        TextView mCancel = (TextView) view.findViewById(R.id.wj);
        TextView mConfirm = (TextView) view.findViewById(R.id.wk);
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).build();
        // The update_activate_description string is used as a format, with the new version name as
        // its argument.
        String description = String.format(getResources().getString(R.string.update_activate_description), versionName);
        mDescriptionView.setText(description);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null && dialog.isShowing()) dialog.dismiss();
                return;
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = versionUrl;
                // An empty download URL from the version provider falls back to the package's URL
                // from PkgUtils. It then takes the same valid-URL or third-party path as
                // openGpInter.
                if (TextUtils.isEmpty(url)) {
                    url = PkgUtils.getUrl(mContext.getPackageName());
                }
                if (URLUtils.isValidUrl(url)) {
                    BrowserUtils.openUrl(mContext, url, false);
                } else {
                    ThirdUrlHandler.handleThirdApplication(mContext, url);
                }
                if (dialog!=null && dialog.isShowing()) dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams m_LayoutParam = window.getAttributes();
            // The width is the screen width times ratio, truncated to int, and is written into the
            // window's attributes object before show.
            m_LayoutParam.width = (int) (DensityUtils.screenWidth(mContext) * ratio);
        }
        dialog.show();
    }

    public void showUpdatedDialog(int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fr, null);
        ImageView imgType = (ImageView) view.findViewById(R.id.wl);
        TextView title = (TextView) view.findViewById(R.id.wm);
        TextView description = (TextView) view.findViewById(R.id.wi);
        // The no-network case shows the failure image and texts. The other case puts the installed
        // version name into both the title and the formatted description.
        if (type == TYPE_NO_NETWORK) {
            imgType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.gl));
            title.setText(mContext.getResources().getString(R.string.update_version_failed_title));
            description.setText(mContext.getResources().getString(R.string.update_version_failed_description));
        } else {
            String versionName = PkgUtils.getVersionName(mContext);
            imgType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.gk));
            title.setText(mContext.getResources().getString(R.string.setting_about_version) + ":" + versionName);
            description.setText(String.format(getResources().getString(R.string.update_version_success_description), versionName));
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(view, false);
        MaterialDialog dialog = builder.build();
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchored at the bottom of the screen, with the same window animation as the rating
            // dialog.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.ke);
        }
        dialog.show();
    }

    private void showConfigInfo() {
        ConfigInfoDialog configInfoDialog = new ConfigInfoDialog(this);
        Window window = configInfoDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            // Full screen width at the bottom. All of this setup, the show and the counter reset
            // happen only when the window exists; otherwise flag stays at 5 and the next tap tries
            // again.
            wl.width =  DensityUtils.screenWidth(getApplicationContext());
            window.setAttributes(wl);
            RequestParams params = new RequestParams(getApplicationContext());
            StringBuilder sb = new StringBuilder();
            // The message is plain text, not URL-encoded, and lists every parameter including
            // nulls, which StringBuilder appends as the text "null". mid comes last here, unlike
            // in AgreementUrlBuilder.
            sb.append("location=").append(params.getLocation()).append("&")
                    .append("lang=").append(params.getLang()).append("&")
                    .append("packageId=").append(params.getPackageId()).append("&")
                    .append("cid=").append(params.getCid()).append("&")
                    .append("operator=").append(params.getOperator()).append("&")
                    .append("version=").append(params.getVersion()).append("&")
                    .append("device=").append(params.getDevice()).append("&")
                    .append("imsi=").append(params.getImsi()).append("&")
                    .append("mid=").append(params.getMid());
            configInfoDialog.setMessage(sb.toString());
            configInfoDialog.show();
            // Resetting to 1 means another five taps are needed to open the dialog again.
            flag = 1;
        }
    }
}
