/*
 * Shows the home-page search header: a logo, the current search engine's icon, a tappable search
 * box and a code-scan button. The constructor fetches the search engine provider before building
 * the views, because building the views already draws the engine icon. A tap on the box posts bus
 * event 1027. A scan tap opens CaptureActivity or shows a camera dialog, depending on the
 * permission check, and logs analytics.
 */
package com.braranor.browser.homeview.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.capture.CaptureActivity;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.permisssion.PermissionsChecker;

public class HomeSearchBoxView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private ImageView logoView;
    private ImageView engineIcon;
    private LinearLayout container;
    private ImageView scanButton;
    private ISearchEngineProvider searchEngineProvider;

    public HomeSearchBoxView(Context context) {
        this(context, null);
    }

    public HomeSearchBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSearchBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Must precede initViews, since refreshEngineIcon (called from there) reads this provider.
        searchEngineProvider = DataProvider.getInstance().getSearchEngineProvider();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_home_search_view, this);
        container = (LinearLayout) this.findViewById(R.id.home_search_box_container);
        scanButton = (ImageView) this.findViewById(R.id.home_code_scan);
        logoView = (ImageView) this.findViewById(R.id.iv_home_logo);
        engineIcon = (ImageView) findViewById(R.id.iv_search_engine);
        scanButton.setOnClickListener(this);
        container.setOnClickListener(this);
        refreshEngineIcon();
    }

    /**
     * Exposes the logo image so code outside this view can reach it directly.
     */
    public View getHomeLogoView() {
        return logoView;
    }

    /**
     * Public so callers can redraw the icon after the current engine changes.
     */
    public void refreshEngineIcon() {
        // Before any search engine is loaded the default engine drawable is shown.
        if (searchEngineProvider.getCurrentEngine() == null) {
            engineIcon.setImageResource(R.drawable.icon_default_search_engine);
            return;
        }
        String favicon_uri = searchEngineProvider.getCurrentEngine().getFavicon_uri();
        // Drops as many leading characters as the fixed prefix has; for example
        // "icon_homepage_search_engine_abc" yields "abc", which is then looked up in the "engine"
        // asset folder.
        String fileName = favicon_uri.substring("icon_homepage_search_engine_".length());
        Bitmap bitmap = ImageLoader.getBitmapFromAsset(context, "engine", fileName);
        // A null bitmap, such as when no asset matches, falls back to the default engine drawable.
        if (bitmap != null) {
            engineIcon.setImageBitmap(bitmap);
        } else {
            engineIcon.setImageResource(R.drawable.icon_default_search_engine);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == container) {
            AppBus.getInstance().post(new BusEvent(1027));
            UmeAnalytics.logEvent(context, "home_search_box_click");
        } else if (v == scanButton) {
            // CaptureActivity starts only when checkCameraPermission returns false; a true result
            // shows the camera dialog instead.
            if (!PermissionsChecker.checkCameraPermission(context)) {
                CaptureActivity.start(context);
                UmeAnalytics.logEvent(context, "home_qrcode_enter");
            } else {
                PermissionsChecker.showCameraDialog(context);
            }
            // Logged on every scan tap, whichever branch ran above.
            UmeAnalytics.logEvent(context, "home_qrcode_click");
        }
    }


}
