/*
 * Shows a web page for choosing top sites and passes it the user's current sites. On create it
 * registers on the app bus, reads the night flag and builds the view. It serialises the current
 * privacy space's websites to JSON, leaving out some fields, and fetches the hot-site URL on a
 * pool thread. mHandler then runs loadWebView on the main thread. That adds language, version and
 * an optional night mode to the URL, exposes the "topSiteWebAdd" script interface, and, once the
 * page finishes, calls getmyapplist with the JSON. "Add custom" opens TopSiteAddCustomActivity.
 * Its 1029 event is appended to mList and the JSON is rebuilt, so the next finished page load
 * receives the updated list.
 */
package com.braranor.browser.homeview.topsite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.squareup.otto.Subscribe;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;
import com.braranor.browser.homeview.R;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.PkgUtils;
import com.braranor.sumebrowser.core.apis.IKWebSettings;
import com.braranor.sumebrowser.core.impl.tab.LoadUrlParams;
import com.braranor.sumebrowser.core.impl.view.KWebView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 添加Top位置的Activity，显示为网页
 */
public class TopSiteAddWebActivity extends WithTitleActivity {
    private KWebView mWebView;
    private String url;
    /**
     * Filtered JSON of mList, rebuilt in getData and onAccept and read only in onPageFinished.
     */
    private String topSiteJsonStr;
    /**
     * One buffer shared by the URL build and the script callback, cleared before each use and set
     * to null in onDestroy.
     */
    private StringBuffer sb = new StringBuffer();
    private IKWebSettings mWebSettings;
    private Context mContext;
    private ProgressBar mProgressbar;
    private ArrayList<Website> mList;
    /**
     * Filled from the "night" intent extra, which defaults to false.
     */
    private boolean mNightModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFlag(1);
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        initConfig();
        initView();
        getData();
    }

    /**
     * Created with the activity on the main thread, so it runs on the main looper. Its only
     * message is the one getData sends once the hot-site URL is known.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadWebView();
        }
    };

    private void initConfig() {
        AppBus.getInstance().register(this);
        mNightModel = getIntent().getBooleanExtra("night", false);
        getSwipeBackLayout().setEnableGesture(false);
    }

    private void loadWebView() {
        String lang = Locale.getDefault().toString();
        sb.delete(0, sb.length());
        // Parameters are joined with '&', so the hot-site URL is expected to carry a query
        // already. For example, "…?a=1" with locale en_US and version code 10 in night mode
        // becomes "…?a=1&lang=en_US&vcd=10&mode=night".
        sb.append(url).append("&lang=").append(lang).append("&vcd=").append(PkgUtils.getVersionCode(mContext));
        if (mNightModel)
            sb.append("&mode=night");
        // Registered before loadUrl so page scripts can reach it as "topSiteWebAdd"; onDestroy
        // removes it under the same name.
        mWebView.addJavascriptInterface(new TopSiteJsInterface(TopSiteAddWebActivity.this), "topSiteWebAdd");
        mWebView.loadUrl(new LoadUrlParams(sb.toString()));
        mWebView.setObserver(new KWebView.WebViewObserver() {
            @Override
            public void onPageStarted(String url) {
                mProgressbar.setVisibility(View.VISIBLE); // 开始加载网页
                // Progress jumps to 80 as soon as loading starts.
                mProgressbar.setProgress(80);
            }

            @Override
            public void onPageFinished(String s) {
                sb.delete(0, sb.length());
                // The JSON array is placed directly as the call's argument, for example
                // getmyapplist([{"title":…}]).
                sb.append("getmyapplist").append("(").append(topSiteJsonStr).append(")");
                String callback = sb.toString();
                mWebView.evaluateJavascript(callback, true);
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int newProgress) {
                // Maps page progress onto the range above the initial 80: 0 gives 81, 50 gives 91
                // and 100 gives 101.
                mProgressbar.setProgress(80 + (newProgress/5) + 1);
            }

            @Override
            public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
                return false;
            }

            @Override
            public void onReceivedIcon(Bitmap bitmap) {

            }

            @Override
            public boolean onReceivedError(int code) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(String overrideUrl, boolean handled) {
                // Passes the caller's handled decision back unchanged.
                return handled;
            }
        });
    }

    private void initView() {
        setResourcesId(R.layout.activity_add_web_topsite);
        setTitle(R.string.add_top_site);
        mNameTv.setText(R.string.add_top_site);
        mWebView = findViewById(R.id.webview);
        mWebView.init();
        initWebSettings();
        mProgressbar = findViewById(R.id.pb_progressbar);
        TextView tvslide = findViewById(R.id.tv_add_custom_site);
        TextView tvurl = findViewById(R.id.url_address);
        findViewById(R.id.ll_add_custom).setOnClickListener(this);
        // The base class's bottom bar is hidden; the custom-add row registered above takes its
        // role.
        mBottomLL.setVisibility(View.GONE);
    }

    private void initWebSettings() {
        mWebSettings = mWebView.getSettings();
        mWebSettings.setLoadsImagesAutomatically(true);// 设置加载图片内容
        mWebSettings.setAllowFileAccess(true);// 支持访问文件
        mWebSettings.setSupportMultipleWindows(true);// 支持多个窗口
        mWebSettings.setDomStorageEnabled(true);
    }

    /**
     * Leaves bgColor, sort, id, textColor and isSelfAdded out of the JSON, matching names without
     * regard to case; every other property is kept.
     */
    PropertyFilter proFilter = new PropertyFilter() {
        @Override
        public boolean apply(Object object, String name, Object value) {
            if(name.equalsIgnoreCase("bgColor") || name.equalsIgnoreCase("sort") || name.equalsIgnoreCase("id")
                    || name.equalsIgnoreCase("textColor")
                    || name.equalsIgnoreCase("isSelfAdded")){
                return false;
            }
            return true;
        }
    };

    private void getData() {

        // The site list and its JSON are built on the calling thread before the background task
        // starts, so they are ready before any page loads.
        mList = DataProvider.getInstance().getWebsiteProvider().getAllWebsite(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
        topSiteJsonStr = JSON.toJSONString(mList, proFilter);
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                url = DataProvider.getInstance().getHotSiteProvider().getHotSiteUrl();
                // onDestroy sets mHandler to null, so copying it and checking for null means a URL
                // that arrives after destroy starts no load.
                Handler handler = mHandler;
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_add_custom){
            Intent custom = new Intent(mContext, TopSiteAddCustomActivity.class);
            startActivity(custom);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page's own history first and closes the screen only when there is
        // none.
        if (mWebView.canGoBack()){
            mWebView.goBack();
        } else
            finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
        if (sb != null){
            sb.delete(0, sb.length());
            sb = null;
        }
        if (mHandler != null){
            // Pending messages are dropped so loadWebView cannot run against the web view
            // destroyed below.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mWebView.removeJavascriptInterface("topSiteWebAdd");
        mWebView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Subscribe
    public void onAccept(BusEvent bev) {
        switch (bev.getCode()) {
            case 1029:
                Object data = bev.getData();
                if (data instanceof Website){
                    Website web = (Website) data;
                    // The new site's sort value is the list size before adding, so with 8 sites it
                    // gets 8 and lands last.
                    Website wb = new Website(null, web.getTitle(), web.getUrl(), web.getIcon(), mList.size(), true, true, 0, 0, true,
                            DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId(), true, null);
                    mList.add(wb);
                }
                // The JSON is rebuilt even when the data is not a Website. The page is not told
                // here; the new list reaches it on the next finished page load.
                topSiteJsonStr = JSON.toJSONString(mList, proFilter);
                break;
        }
    }
}
