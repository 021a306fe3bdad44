/*
 * Hosts the screenshot chooser. It reads the toolbar insets and orientation from its launching
 * intent and overlays a CropView sized to the screen area left after those insets and its own
 * button bar. Each button posts a numbered BusEvent on the shared AppBus and records that code in
 * pendingAction. When the bus later delivers the finished event, onCaptureFinishEvent uses the
 * code to decide whether to crop the bitmap held in BitmapCache, then starts ScrawlActivity and
 * finishes. The cached bitmap outlives this Activity unless no capture button was pressed, in
 * which case onDestroy clears it.
 */
package com.braranor.browser.scrawl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.braranor.scrawl.res.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;

public class CaptureWindow extends Activity implements View.OnClickListener{
    Button cropZoneButton, printScreenButton, wholeButton, discardButton;
    /**
     * Created only inside the runnable posted in onCreate, so it stays null until that runnable
     * runs; the crop branch of onCaptureFinishEvent depends on it.
     */
    CropView cropView;
    /**
     * False only when a full-screen capture was requested.
     * */
    static boolean cropped = false;
    private int topHeight;
    private int bottomHeight;
    private int leftWidth;
    private int rightWidth;
    private int contentWidth;//crop area width
    private int contentHeight;//remaining screen height
    private int bottomBarHeight;//the height of screenshot's button area
    /**
     * Only its emptiness matters: a non-empty tag makes a crop post 513, while empty or missing
     * makes it post 514.
     */
    private String fromTag;
    private int orientation;
    /**
     * Set to false before finish when the Activity shall not recycle the bitmap stored in BitmapCache.
     * */
    public boolean recycleOnDestroy = true;
    /**
     * Set in onCreate before the posted sizing runs, which subtracts it on long screens; 0 when no
     * bar is detected or the system dimension is not found.
     */
    private int navBarHeight;//navigation bar height
    
    /**
     * Starts at 0, which matches no case in onCaptureFinishEvent, so a finish event arriving
     * before any button press does nothing.
     */
    private int pendingAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent receiveIntent = getIntent();
        // Every inset defaults to 0 when its extra is absent, and a zero topHeight is what
        // switches the window to full screen below.
        topHeight = receiveIntent.getIntExtra("TopHeight",0);
        bottomHeight = receiveIntent.getIntExtra("BottomHeight", 0);
        leftWidth = receiveIntent.getIntExtra("LeftWidth", 0);
        rightWidth = receiveIntent.getIntExtra("RightWidth", 0);
        orientation = receiveIntent.getIntExtra("Orientation",Configuration.ORIENTATION_PORTRAIT);
        fromTag = receiveIntent.getStringExtra("fromTag");
        if(topHeight == 0) {// in full screen mode currently
            // Window features must be requested before setContentView below, otherwise the
            // platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        navBarHeight = getNavigationBarHeight(getApplicationContext());
        
        setContentView(R.layout.capture_window);
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(orientation);
        }
        initViews();

        // Posting runs this after onCreate returns and the view hierarchy is attached; the
        // CropView is then laid over the existing content at the computed size.
        cropZoneButton.post(new Runnable() {
            @Override
            public void run() {
                computeSizes(getApplicationContext());
                cropView = new CropView(CaptureWindow.this, contentWidth, contentHeight);
                ViewGroup.LayoutParams params =
                        new ViewGroup.LayoutParams(contentWidth, contentHeight);
                LinearLayout layout = new LinearLayout(CaptureWindow.this);
                layout.addView(cropView);
                layout.setTop(50);
                addContentView(layout, params);
            }
        });
        // Paired with the unregister in onDestroy; bus events reach onCaptureFinishEvent only in
        // between.
        AppBus.getInstance().register(this);
    }

    /**
     * Decides once per process whether the real display ratio is at least 1.97. For example, 1080
     * x 2160 gives 2.0 and counts as long, while 1080 x 1920 gives about 1.78 and does not. The
     * answer is cached in the static fields below, so later calls ignore the context and any
     * display change. Below API 21, or without a WindowManager, it stays false.
     */
    public static boolean isLongScreen(Context context) {
        boolean longScreen = false;

        if (longScreenChecked) {
            longScreen = longScreenResult;
        } else {
            longScreenChecked = true;
            longScreenResult = false;
            if (Build.VERSION.SDK_INT >= 21) {  // 21 -> 5.0
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    final Display display = wm.getDefaultDisplay();
                    final Point point = new Point();
                    display.getRealSize(point);
                    final float shortSide;
                    final float longSide;
                    if (point.x < point.y) {
                        shortSide = point.x;
                        longSide = point.y;
                    } else {
                        shortSide = point.y;
                        longSide = point.x;
                    }
                    if (longSide / shortSide >= 1.97f) {
                        longScreenResult = true;
                        longScreen = true;
                    }
                }
            }
        }

        return longScreen;
    }

    /**
     * Starts from the full real display size, not the app window. On an external display the sizes
     * and the bar height are divided by density. Example on a long screen: a height of 2160 with
     * navBarHeight 130, topHeight 100 and a 150 px bar gives contentHeight 2160 - 130 - 100 - 150
     * = 1780.
     */
    public void computeSizes(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        CaptureWindow.this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float density = displayMetrics.density;
        LinearLayout capture_bottom_bar_layout = (LinearLayout) findViewById(R.id.capturebottombarlayout);
        if (ScreenshotUtils.isOnExternalDisplay(this)) {
            contentHeight = (int) (displayMetrics.heightPixels / density);
            contentWidth = (int) (displayMetrics.widthPixels / density);
            bottomBarHeight = (int) (capture_bottom_bar_layout.getLayoutParams().height / density);
        } else {
            contentHeight = displayMetrics.heightPixels;
            contentWidth = displayMetrics.widthPixels;
            // This is the declared layout height, not a measured one; it is a pixel size only when
            // the layout gives a fixed dimension.
            bottomBarHeight = capture_bottom_bar_layout.getLayoutParams().height;
        }

        if (isLongScreen(context)) {
            contentHeight = contentHeight - navBarHeight - topHeight - bottomBarHeight;
        } else {
            contentHeight = contentHeight - topHeight - bottomBarHeight;
        }
    }

    /**
     * Shared by all instances; volatile so a value written on one thread is seen on others.
     */
    private static volatile boolean longScreenChecked = false;
    private static volatile boolean longScreenResult = false;

    /**
     * Any positive gap between the real display size and the size reported for app use, in either
     * width or height, counts as a bar. For example, a real 1080 x 2340 against 1080 x 2210 gives
     * true.
     */
    public boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        //better to get real size
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
        }
        int displayHeight = outMetrics.heightPixels;
        int displayWidth = outMetrics.widthPixels;
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int reviseDisplayHeight = outMetrics.heightPixels;
        int reviseDisplayWidth = outMetrics.widthPixels;
        if ( (displayWidth - reviseDisplayWidth) > 0 // horizontal
                || (displayHeight - reviseDisplayHeight) > 0) // vertical
            hasNavigationBar = true;
        return hasNavigationBar;
    }

    /**
     * The bar check always uses this Activity, while the platform's navigation_bar_height
     * dimension is read from the given context's resources. An identifier of 0 means not found,
     * and the height stays 0.
     */
    public int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (hasNavigationBar(this)) { // only when a navigation bar is present
            Resources rs = context.getResources();
            int navigationBarHeightId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightId > 0) {
                navigationBarHeight = rs.getDimensionPixelSize(navigationBarHeightId);
            }
        }

        return navigationBarHeight;
    }

    private void initViews() {
        cropZoneButton = findViewById(R.id.crop_zone);
        printScreenButton = findViewById(R.id.crop_Printscreen);
        wholeButton = findViewById(R.id.crop_Whole);
        discardButton = findViewById(R.id.discard);
        cropZoneButton.setOnClickListener(this);
        printScreenButton.setOnClickListener(this);
        wholeButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
    }

    /**
     * Every capture button clears recycleOnDestroy before posting, so the cached bitmap survives
     * finish for ScrawlActivity; discard leaves it set, so onDestroy clears the cache.
     */
    @Override
    public void onClick(View v) {
        if(v == cropZoneButton) {
            this.recycleOnDestroy = false;
            CaptureWindow.cropped = true;
            requestCrop();
            UmeAnalytics.logEvent(this,"screen_shot_cut_click");
        }
        else if(v == printScreenButton) {
            this.recycleOnDestroy = false;
            CaptureWindow.cropped = false;
            requestFullScreen();
            UmeAnalytics.logEvent(this,"screen_shot_full_screen_click");
        }
        else if(v == wholeButton) {
            this.recycleOnDestroy = false;
            CaptureWindow.cropped = true;
            requestFullPage();
            UmeAnalytics.logEvent(this,"screen_shot_full_page_click");
        }
        else if(v == discardButton) {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        if(this.recycleOnDestroy) {
            BitmapCache.getInstance().clear();
        }
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }

    /**
     * pendingAction is set before posting, so it is already in place if the finished event is
     * delivered during the post call itself.
     */
    private void requestFullScreen() {
        // full screen capture
        BusEvent action = new BusEvent(512);
        pendingAction = 512;
        AppBus.getInstance().post(action);
    }

    /**
     * Both codes take the same crop path when the capture finishes.
     */
    private void requestCrop() {
        BusEvent action;
        if(!TextUtils.isEmpty(fromTag)) {
            action = new BusEvent(513);
            pendingAction = 513;
        } else {
            action = new BusEvent(514);
            pendingAction = 514;
        }
        AppBus.getInstance().post(action);
    }

    private void requestFullPage() {
        // full page capture
        BusEvent action = new BusEvent(515);
        pendingAction = 515;
        AppBus.getInstance().post(action);
    }

    /**
     * Every BusEvent arrives here; all codes other than 516 are ignored.
     */
    @Subscribe
    public void onCaptureFinishEvent(BusEvent event) {
        // 516: capture finished
        if (event.getCode() == 516) {
            switch (pendingAction) {
                case 514:
                case 513: {
                    // Cuts the zone out of the captured bitmap, then puts the piece in the cache
                    // in place of the original so ScrawlActivity reads the cropped image.
                    Bitmap result = this.cropView.crop(BitmapCache.getInstance().bitmap);
                    //make sure we got the right bitmap in BitmapCache.
                    BitmapCache.getInstance().clear();
                    BitmapCache.getInstance().bitmap = result;
                    Intent intent = new Intent();
                    // Whole is set when the piece nearly fills the crop area. With contentHeight
                    // 1780 and a 150 px bar, a 1650 px tall piece gives 1800 >= 1780 and counts as
                    // whole; any piece as wide as contentWidth counts too.
                    if(result.getHeight() + bottomBarHeight >= contentHeight || result.getWidth() >= contentWidth) {
                        intent.putExtra("Whole",true);
                    }
                    intent.putExtra("TopHeight",topHeight);
                    intent.putExtra("Orientation", orientation);
                    intent.setClass(this, ScrawlActivity.class);
                    startActivity(intent);
                    finish();

                    break;
                }
                case 512: {
                    //just go to ScrawlActivity
                    Intent intent = new Intent();
                    intent.putExtra("TopHeight", topHeight);
                    intent.putExtra("Orientation", orientation);
                    intent.putExtra("Whole",true);
                    intent.setClass(this, ScrawlActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 515:{
                    Bitmap bm = BitmapCache.getInstance().bitmap;
                    // With no usable bitmap this branch stops without starting ScrawlActivity or
                    // finishing, so the window stays open.
                    if(bm == null || bm.isRecycled()) {
                        break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("TopHeight",topHeight);
                    if(bm.getHeight()+ bottomBarHeight >= contentHeight || bm.getWidth() >= contentWidth) {
                        intent.putExtra("Whole", true);
                    }
                    intent.putExtra("Orientation", orientation);
                    intent.setClass(CaptureWindow.this, ScrawlActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    }

}
