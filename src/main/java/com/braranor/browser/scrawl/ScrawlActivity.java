/*
 * Lets the user draw over a cached screenshot bitmap and then save it to a chosen folder or share
 * it. onCreate bails out when BitmapCache has no bitmap; otherwise it sizes ScrawlView to the
 * bitmap and wires the tool buttons and palette. The palette listeners only record choices in the
 * selected* fields. Those choices reach the pen when OK is pressed or the palette checkbox opens
 * it. Saving and sharing both go through SaveTask, which writes the picture off the UI thread,
 * then posts a bus event or opens a share chooser, and finally closes the activity.
 */
package com.braranor.browser.scrawl;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.browser.scrawl.shape.BaseShape;
import com.braranor.browser.scrawl.shape.ShapeFactory;
import com.braranor.browser.scrawl.shape.StrokePaint;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.StorageUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.braranor.scrawl.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for clicks on tool and dialog buttons and for check changes on the palette checkbox. It
 * also acts as ScrawlView's draw listener, so the view can report whether unsaved strokes exist.
 */
public class ScrawlActivity extends Activity implements OnClickListener,
        OnCheckedChangeListener, ScrawlView.DrawListener {

    private ScrawlView scrawlView;

    private PicScrollView scrollView;

    private EditText filenameEdit;

    private TextView pathText;

    private Button saveButton;
    private Button shareButton;
    private Button okButton;
    private Button discardButton;

    private LinearLayout paletteLayout;

    private LinearLayout colorLayout;

    private LinearLayout sizeLayout;

    private LinearLayout shapeLayout;

    private LinearLayout effectLayout;

    private MaskFilter embossFilter;

    private MaskFilter blurFilter;

    // hand tool: scroll the picture instead of drawing
    private boolean handMode = false;

    private ImageButton handButton;

    private ImageButton selectButton;

    private ImageButton undoButton;

    private ImageButton eraserButton;

    private ImageButton textButton;

    /**
     * This is the pen ScrawlView draws with. selectPen replaces it with a new instance from
     * penFactory, so earlier references to it go stale.
     */
    private BaseShape currentPen = null;

    /**
     * Holds a copy of currentPen taken when the pen or eraser tool is clicked. showSelectTool
     * restores it before reapplying the palette choices; it stays null until the first such click.
     */
    private BaseShape savedPen = null;

    private ShapeFactory penFactory = null;

    private List<ImageButton> colorButtons = null;

    private List<ImageButton> sizeButtons = null;

    private List<ImageButton> shapeButtons = null;

    private List<ImageButton> effectButtons = null;


    /**
     * Holds the color of each palette button, matched by index to colorButtons. initColorButtons
     * fills it and copies each value into its button's tag.
     */
    private int[] colors = new int[6];

    /**
     * Holds the shape code of each shape button, matched by index and passed to penFactory.create
     * through the button tags.
     */
    private int[] shapes = new int[5];

    /**
     * Holds the base size of each size button. Every place that reads it doubles the value before
     * it becomes a stroke width.
     */
    private int[] sizes = new int[6];

    /**
     * Holds the folder the save dialog writes into. It starts as the screenshot directory and
     * PathReceiver may replace it.
     */
    private String savedPath;

    private Context context;

    /**
     * True for the pen tool and false for the eraser. It decides which palette sections open and
     * what confirmSelection rebuilds.
     */
    private boolean selectMode = true;

    /**
     * Set only by onDrawChanged; onBackPressed asks about saving only while it is true.
     */
    private boolean hasChanges = false;

    /**
     * Makes the first click in the file name field select the whole name. It is reset to true
     * whenever the save dialog is dismissed.
     */
    boolean selectAllPending = true;

    /**
     * The four selected* fields record palette choices without touching the pen; applyPenSettings
     * and confirmSelection apply them later.
     */
    private int selectedColor = 0;

    /**
     * Holds the stroke width already doubled, e.g. the size button tagged 6 stores 12.
     */
    private int selectedSize = 0;

    private int selectedShape = 0;

    private int selectedEffect = 0;

    private CheckBox paletteCheck;

    private int screenHeight;

    private int screenWidth;

    private int orientation;

    /**
     * Non-null only while the save dialog is showing; unregisterPathReceiver clears it.
     */
    PathReceiver pathReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Stored so the inner listeners and receiver registration can reach the activity.
        this.context = this;
        // Paired with the unregister in onDestroy. That runs even when the missing-bitmap check
        // below finishes the activity early.
        AppBus.getInstance().register(this);

        // 全屏显示
        if (getIntent().getIntExtra("TopHeight", 0) == 0) {
            // requestWindowFeature has to run before setContentView, which is why the fullscreen
            // check comes ahead of the layout choice. A missing TopHeight extra counts as 0 and so
            // also goes fullscreen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().
                    setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The Whole extra chooses the layout and also makes the editor start in hand mode at the
        // end of onCreate.
        if (!getIntent().getBooleanExtra("Whole", false)) {
            this.setContentView(R.layout.scrawl_window);
        } else {
            this.setContentView(R.layout.scrawl_window_whole);
        }

        this.orientation = getIntent().getIntExtra("Orientation",
                Configuration.ORIENTATION_PORTRAIT);
        // Locks the screen to the orientation the caller passed, so the view sized to the bitmap
        // below is not laid out again by a rotation.
        this.setRequestedOrientation(this.orientation);
        // 获得屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;


        // There is nothing to draw on without the cached bitmap. Returning here leaves scrawlView
        // null, which onDestroy guards against.
        if (BitmapCache.getInstance().bitmap == null) {
            finish();
            return;
        }

        scrawlView = (ScrawlView) findViewById(R.id.scrawlview);

        // 初始化画板捕获回调
        scrawlView.setOnDrawedListener(this);

        // The cached bitmap is also written as a JPEG at quality 100 to the app's screenPic folder,
        // creating the parent folders on first use; any I/O error is swallowed so editing still opens.
        try {

            String bitmapfile = "bitmap.jpg";
            String path = StorageUtils.getScreenCapturePath();

            File file = new File(path + bitmapfile);
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream bitmapFile = new FileOutputStream(file);

            BitmapCache.getInstance().bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapFile);
            bitmapFile.flush();
            bitmapFile.close();
        }
        catch (Exception e){

        }

        // The view gets the bitmap's pixel size, e.g. 1080 by 2400, so a picture taller than the
        // screen is reached by scrolling the PicScrollView in hand mode.
        scrawlView.getLayoutParams().height = BitmapCache.getInstance().bitmap.getHeight();
        scrawlView.getLayoutParams().width = BitmapCache.getInstance().bitmap.getWidth();
        scrawlView.setBitmap(BitmapCache.getInstance().bitmap);
        // Touch and scroll are always set as opposites from handMode. At start handMode is false,
        // so drawing works and scrolling is off.
        scrawlView.setTouchable(!handMode);

        scrollView = (PicScrollView) findViewById(R.id.scrollview);
        scrollView.setScrollable(handMode);


        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        discardButton = (Button) findViewById(R.id.discard);
        discardButton.setOnClickListener(this);


        // Sets the emboss light direction to (1,1,1), ambient 0.4, specular 6 and blur radius 3.5,
        // with a blur of radius 8. These two shared filter instances are reused by every pen
        // through applyEffect.
        embossFilter = new EmbossMaskFilter(
                new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        handButton = (ImageButton) findViewById(R.id.pen_hand);
        handButton.setOnClickListener(this);
        if (CaptureWindow.cropped == true) {
            // 裁剪模式下隐藏手形工具按钮
            handButton.setVisibility(View.INVISIBLE);
        } else {
            handButton.setVisibility(View.VISIBLE);
        }

        selectButton = (ImageButton) findViewById(R.id.pen_select);
        selectButton.setOnClickListener(this);
        // The pen tool starts highlighted with a drawable, while later highlights use a color.
        // That is why clearToolBackgrounds clears both.
        selectButton.setBackgroundResource(R.drawable.scrawl_selected_black);

        undoButton = (ImageButton) findViewById(R.id.pen_undo);
        undoButton.setOnClickListener(this);

        eraserButton = (ImageButton) findViewById(R.id.pen_eraser);
        eraserButton.setOnClickListener(this);

        textButton = (ImageButton) findViewById(R.id.pen_text);
        textButton.setOnClickListener(this);

        paletteCheck = (CheckBox) findViewById(R.id.pen_palette);
        paletteCheck.setOnCheckedChangeListener(this);

        paletteLayout = (LinearLayout) findViewById(R.id.palettelayout);
        colorLayout = (LinearLayout) findViewById(R.id.scrawl_window_color);
        sizeLayout = (LinearLayout) findViewById(R.id.scrawl_window_size);
        shapeLayout = (LinearLayout) findViewById(R.id.scrawl_window_shape);
        effectLayout = (LinearLayout) findViewById(R.id.scrawl_window_effect);

        // The palette stays hidden until the pen or eraser tool, or the palette checkbox, opens
        // it.
        paletteLayout.setVisibility(View.GONE);

        // The order matters: initDefaultPen reads the tags set by initColorButtons and
        // initSizeButtons. Calling it first would throw on null lists or tags.
        this.initColorButtons();
        this.initSizeButtons();
        this.initShapeButtons();
        this.initEffectButtons();
        this.initDefaultPen();

        // 默认打开画笔
        if (!getIntent().getBooleanExtra("Whole", false)) {
            // Here savedPen is still null, so showSelectTool only turns hand mode off and
            // highlights the pen tool; the default pen from initDefaultPen stays active.
            this.showSelectTool();
        } else {

            // 开启手形工具
            setHandMode(true);
            // In whole mode the editor opens for scrolling, with the hand tool highlighted instead
            // of the pen.
            clearToolBackgrounds();
            handButton.setBackgroundColor(ContextCompat.getColor(context, R.color.pen_bg_scrawl));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }




    /**
     * Pairs six colors with six buttons by index and stores each color in its button's tag, where
     * ColorClickListener reads it back.
     */
    private void initColorButtons() {
        this.colors[0] = -2744804;
        this.colors[1] = -28928;
        this.colors[2] = -14375937;
        this.colors[3] = -5622530;
        this.colors[4] = -1;
        this.colors[5] = -16777216;
        this.colorButtons = new ArrayList<>();
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor1));
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor2));
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor3));
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor4));
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor5));
        this.colorButtons.add((ImageButton) this.findViewById(R.id.pencolor6));

        // The loop bound comes from the button list while the values come from the fixed array of
        // six. Adding a button without enlarging colors would overrun the array.
        int count = this.colorButtons.size();

        for (int index = 0; index < count; ++index) {
            ImageButton button = (ImageButton) this.colorButtons.get(index);
            button.setTag(Integer.valueOf(this.colors[index]));
            button.setOnClickListener(new ScrawlActivity.ColorClickListener());
        }

    }

    /**
     * Stores base sizes in the button tags. SizeClickListener and initDefaultPen double them, so
     * the button tagged 12 gives a stroke width of 24.
     */
    private void initSizeButtons() {
        this.sizes[0] = 2;
        this.sizes[1] = 4;
        this.sizes[2] = 6;
        this.sizes[3] = 7;
        this.sizes[4] = 9;
        this.sizes[5] = 12;

        this.sizeButtons = new ArrayList<>();
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size1));
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size2));
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size3));
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size4));
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size5));
        this.sizeButtons.add((ImageButton) this.findViewById(R.id.size6));

        int count = this.sizeButtons.size();

        for (int index = 0; index < count; ++index) {
            ImageButton button = (ImageButton) this.sizeButtons.get(index);
            button.setTag(Integer.valueOf(this.sizes[index]));
            button.setOnClickListener(new ScrawlActivity.SizeClickListener());
        }

    }

    /**
     * Each tag holds a shape code for penFactory.create. The first button, code 8, is highlighted
     * to match the pen initDefaultPen creates.
     */
    private void initShapeButtons() {
        this.shapes[0] = 8;
        this.shapes[1] = 1;
        this.shapes[2] = 2;
        this.shapes[3] = 4;
        this.shapes[4] = 3;

        this.shapeButtons = new ArrayList<>();
        this.shapeButtons.add((ImageButton) this.findViewById(R.id.shape1));
        this.shapeButtons.add((ImageButton) this.findViewById(R.id.shape2));
        this.shapeButtons.add((ImageButton) this.findViewById(R.id.shape3));
        this.shapeButtons.add((ImageButton) this.findViewById(R.id.shape4));
        this.shapeButtons.add((ImageButton) this.findViewById(R.id.shape5));

        int count = this.shapeButtons.size();

        for (int index = 0; index < count; ++index) {
            ImageButton button = (ImageButton) this.shapeButtons.get(index);
            button.setTag(Integer.valueOf(this.shapes[index]));
            button.setOnClickListener(new ScrawlActivity.ShapeClickListener());
        }
        this.shapeButtons.get(0).setBackgroundResource(
                R.drawable.pen_selected_white);
    }

    /**
     * Each tag is the button's index 0 to 2, which maps straight onto the applyEffect cases: 0
     * clears the filter, 1 embosses and 2 blurs.
     */
    private void initEffectButtons() {
        this.effectButtons = new ArrayList<>();
        this.effectButtons.add((ImageButton) this.findViewById(R.id.effect1));
        this.effectButtons.add((ImageButton) this.findViewById(R.id.effect2));
        this.effectButtons.add((ImageButton) this.findViewById(R.id.effect3));

        int count = this.effectButtons.size();

        for (int index = 0; index < count; ++index) {
            ImageButton button = (ImageButton) this.effectButtons.get(index);
            button.setTag(Integer.valueOf(index));
            button.setOnClickListener(new ScrawlActivity.EffectClickListener());
        }
        // Highlights the no-effect button to match selectedEffect being 0 after initDefaultPen.
        this.effectButtons.get(0).setBackgroundResource(
                R.drawable.pen_selected_white);
    }

    /**
     * selectedColor of 0 is skipped, so fully transparent black can never be applied; the color
     * is set after selectPen, so a pen newly created for a nonzero shape carries both the size
     * and the color.
     */
    private void applyPenSettings() {
        // The width set here lands on the current pen. When selectPen then replaces the pen, it
        // sets the same selectedSize on the new one.
        if (selectedSize != 0) {
            this.currentPen.setStrokeWidth(selectedSize);
        }

        if (selectedShape != 0) {
            this.selectPen(selectedShape);
        }

        if (selectedColor != 0) {
            this.currentPen.setColor(selectedColor);
        }

        // The effect comes last so the mask filter lands on the pen that selectPen just created,
        // not on the one it replaced.
        if (selectedEffect != -1) {
            this.applyEffect(selectedEffect);
        }
    }

    /**
     * Builds a fresh pen for the shape code and gives it the selected width. Color and mask filter
     * are not carried over from the old pen, so callers that need them set them afterwards.
     */
    private void selectPen(int shape) {
        this.currentPen = this.penFactory.create(shape);
        this.currentPen.setStrokeWidth(this.selectedSize);
        if (this.currentPen != null) {
            this.scrawlView.setDrawing(this.currentPen);
        }

    }

    /**
     * Changes the mask filter on currentPen's Paint in place. Any value other than 0, 1 or 2
     * leaves the filter as it was.
     */
    private void applyEffect(int effect) {
        Paint paint = this.currentPen.getPaint();
        switch (effect) {
            case 0:
                paint.setMaskFilter(null);
                break;
            case 1:
                paint.setMaskFilter(this.embossFilter);
                break;
            case 2:
                paint.setMaskFilter(this.blurFilter);
                break;
            default:
                break;
        }

    }

    /**
     * Preselects the fourth color and third size. StrokePaint gets the same color and doubled
     * width (6 × 2 = 12), so it matches the selected* fields and the shape-8 pen created here.
     */
    private void initDefaultPen() {
        this.colorButtons.get(3).setBackgroundResource(R.drawable.pen_selected_white);
        this.sizeButtons.get(2).setBackgroundResource(
                R.drawable.pen_selected_white);
        StrokePaint.getInstance().configure(
                ((Integer) this.colorButtons.get(3).getTag()).intValue(),
                ((Integer) this.sizeButtons.get(2).getTag()).intValue() * 2);
        this.penFactory = new ShapeFactory();
        this.currentPen = this.penFactory.create(8);
        this.selectedColor = ((Integer) this.colorButtons.get(3).getTag())
                .intValue();
        this.selectedSize = ((Integer) this.sizeButtons.get(2).getTag())
                .intValue() * 2;
        this.selectedEffect = 0;
        this.selectedShape = 8;
        this.scrawlView.setDrawing(this.currentPen);
    }

    /**
     * Tools are highlighted either by a drawable or by a color, so both are cleared. The caller
     * then highlights exactly one tool.
     */
    private void clearToolBackgrounds() {
        this.handButton.setBackgroundDrawable(null);
        this.selectButton.setBackgroundDrawable(null);
        this.eraserButton.setBackgroundDrawable(null);
        this.textButton.setBackgroundDrawable(null);
        this.handButton.setBackgroundColor(Color.TRANSPARENT);
        this.selectButton.setBackgroundColor(Color.TRANSPARENT);
        this.eraserButton.setBackgroundColor(Color.TRANSPARENT);
        this.textButton.setBackgroundColor(Color.TRANSPARENT);
    }

    // 设置手形工具，动态调整画板可操作性
    private void setHandMode(boolean handMode) {
        this.handMode = handMode;
        this.scrawlView.setTouchable(!this.handMode);
        this.scrollView.setScrollable(this.handMode);
    }

    // 显示画笔
    private void showSelectTool() {
        this.setHandMode(false);
        this.clearToolBackgrounds();
        this.selectButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pen_bg_scrawl));
        // On later calls the copy taken at click time becomes current again. applyPenSettings then
        // rebuilds it from the selected shape, size, color and effect.
        if (this.savedPen != null) {
            this.currentPen = this.savedPen;
            this.applyPenSettings();
            this.scrawlView.setDrawing(this.currentPen);
        }
    }

    // 显示擦除
    private void showEraseTool() {
        this.setHandMode(false);
        this.clearToolBackgrounds();
        this.eraserButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pen_bg_scrawl));
        this.selectPen(6);
    }

    // 点击事件分发
    @Override
    public void onClick(View v) {
        if (v == handButton){
            // 点击手型工具
            hidePalette();
            setHandMode(true);
            clearToolBackgrounds();
            handButton.setBackgroundColor(ContextCompat.getColor(context, R.color.pen_bg_scrawl));
            paletteCheck.setChecked(false);
            if (CaptureWindow.cropped == true) {
                // 裁剪模式下隐藏手形工具按钮
                handButton.setVisibility(View.INVISIBLE);
            } else {
                handButton.setVisibility(View.VISIBLE);
            }
        } else if (v == selectButton) {
            // 点击画笔选择
            if (!this.selectMode && paletteLayout.getVisibility() == View.VISIBLE) {
                paletteLayout.setVisibility(View.GONE);
            }
            this.selectMode = true;
            setHandMode(false);
            clearToolBackgrounds();
            selectButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pen_bg_scrawl));
            // The copy is taken before the palette opens, so showSelectTool can start from this
            // pen after OK.
            this.savedPen = this.penFactory.copy(this.currentPen);
            this.togglePalette();
            paletteCheck.setChecked(false);
        } else if (v == undoButton) {
            // 点击撤销按钮
            this.scrawlView.refresh();
            hidePalette();
            paletteCheck.setChecked(false);
        } else if (v == eraserButton) {
            // 点击橡皮工具
            if (this.selectMode && this.paletteLayout.getVisibility() == View.VISIBLE) {
                this.paletteLayout.setVisibility(View.GONE);
            }
            this.selectMode = false;
            this.setHandMode(false);
            this.clearToolBackgrounds();
            this.eraserButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pen_bg_scrawl));
            this.savedPen = this.penFactory.copy(this.currentPen);
            this.togglePalette();
            this.paletteCheck.setChecked(false);
        } else if (v == textButton) {
            // 点击文字工具
            this.setHandMode(false);
            clearToolBackgrounds();
            this.textButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pen_bg_scrawl));
            // The text tool uses shape code 7 at the selected width and leaves the palette as it
            // is.
            this.selectPen(7);
            this.paletteCheck.setChecked(false);
        } else if (v == saveButton) {
            // 点击保存
            this.saveToGallery();

            // 统计截屏保存
            UmeAnalytics.logEvent(this, "screen_shot_save_click");
        } else if (v == shareButton) {
            // 点击分享
            this.shareScreenshot();

            // 统计截屏分享
            UmeAnalytics.logEvent(this, "screen_shot_share_click");
        } else if (v == okButton) {
            // 点击确定
            this.paletteCheck.setChecked(false);
            // The choice is applied before the palette closes; neither showSelectTool nor
            // showEraseTool changes palette visibility.
            this.confirmSelection();
            this.hidePalette();
        } else if (v == discardButton) {
            // 点击放弃
            finish();
        }
    }

    /**
     * From API 23 on, without write permission, this asks for it with request code 33.
     * onRequestPermissionsResult maps that code back to opening the path dialog.
     */
    private void saveToGallery() {
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionsChecker.showStorageDialog(this, 33);
        } else {
            showSavePathDialog();
        }
    }

    private void shareScreenshot() {
        // 分享
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionsChecker.showStorageDialog(this, 34);
        } else {
            // Sharing skips the dialog: it saves under a timestamp name plus .png in the
            // screenshot folder. The false flag makes SaveTask share the file rather than post a
            // bus event.
            new ScrawlActivity.SaveTask(false, getDefaultFileName() + ".png", ScreenshotOpener.screenshotDir.toString()).execute(new Void[0]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The interrupted action resumes only when every requested permission was granted; a
        // denial leaves the editor as it was.
        if(requestCode == 33) {
            if(PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                this.showSavePathDialog();
            }
        } else if(requestCode == 34 && PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            (new ScrawlActivity.SaveTask(false, this.getDefaultFileName() + ".png", ScreenshotOpener.screenshotDir.toString())).execute(new Void[0]);
        }

    }

    /**
     * In pen mode the color is set on the current pen before showSelectTool rebuilds it. In eraser
     * mode the eraser is rebuilt at the newly chosen size.
     */
    private void confirmSelection() {
        if (this.selectMode) {
            this.currentPen.setColor(this.selectedColor);
            this.showSelectTool();
        } else {
            this.showEraseTool();
        }

    }

    private void hidePalette() {
        if (this.paletteLayout.getVisibility() == View.VISIBLE) {
            this.paletteLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Pen mode shows color, size, shape and effect, while eraser mode shows only size. In both
     * modes a call made while the palette is visible hides it.
     */
    private void togglePalette() {
        if (this.selectMode) {
            if (this.paletteLayout.getVisibility() != View.VISIBLE) {
                this.paletteLayout.setVisibility(View.VISIBLE);
                this.colorLayout.setVisibility(View.VISIBLE);
                this.sizeLayout.setVisibility(View.VISIBLE);
                this.shapeLayout.setVisibility(View.VISIBLE);
                this.effectLayout.setVisibility(View.VISIBLE);
            } else {
                this.paletteLayout.setVisibility(View.GONE);
            }
        } else if (this.paletteLayout.getVisibility() != View.VISIBLE) {
            this.paletteLayout.setVisibility(View.VISIBLE);
            this.colorLayout.setVisibility(View.GONE);
            this.sizeLayout.setVisibility(View.VISIBLE);
            this.shapeLayout.setVisibility(View.GONE);
            this.effectLayout.setVisibility(View.GONE);
            this.scrollView.postInvalidate();
        } else {
            this.paletteLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // scrawlView is null when onCreate finished early for lack of a bitmap, so releasing is
        // skipped then.
        if (this.scrawlView != null) {
            this.scrawlView.releaseBitmaps();
        }

        AppBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void unregisterPathReceiver() {
        // Re-arms select-all for the next dialog. The null check makes a second call harmless,
        // since unregistering a receiver twice throws IllegalArgumentException.
        this.selectAllPending = true;
        if (this.pathReceiver != null) {
            this.context.unregisterReceiver(this.pathReceiver);
            this.pathReceiver = null;
        }

    }

    @Override
    public void onBackPressed() {
        // With unsaved strokes, the positive button goes through saveToGallery and does not finish
        // directly; the activity closes once SaveTask completes. Only the negative button discards
        // and finishes.
        if (this.hasChanges) {
            (new MaterialDialog.Builder(this)).title(R.string.exit).content(R.string.scrawl_exit).positiveText(R.string.scrawl_exit_save).negativeText(R.string.scrawl_exit_nosave).theme(Theme.LIGHT).onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    if (action == DialogAction.POSITIVE) {
                        ScrawlActivity.this.saveToGallery();
                    } else if (action == DialogAction.NEGATIVE) {
                        ScrawlActivity.this.finish();
                    }

                }
            }).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Finds the MediaStore row whose _data column equals the file's absolute path and builds a
     * content URI from its _id. If there is no row but the file exists, it inserts one. Otherwise
     * it returns null.
     */
    public static Uri getMediaUri(Context context, File file) {
        Uri uri = null;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else if(file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    public void shareFile(String filePath, Activity activity) {
        Intent intent = new Intent("android.intent.action.SEND");
        File file = new File(filePath);
        if(Build.VERSION.SDK_INT >= 24) {
            Uri uri = getMediaUri(activity.getBaseContext(), new File(filePath));
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.STREAM", uri);
        } else {
            intent.addFlags(268435456);
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        }

        // The chooser is titled with the activity's title and always declares PNG, matching the
        // .png names SaveTask is given.
        intent.setType("image/png");
        this.startActivity(Intent.createChooser(intent, activity.getTitle()));
    }

    /**
     * Writing is delegated to ScrawlView. A write failure returns null at once, while a failed
     * scanner broadcast is only logged and the path is still returned.
     */
    public String saveBitmap(String name, String directory) {
        String path;
        try {
            path = this.scrawlView.saveBitmap(name, directory);
        } catch (Exception e) {
            // on failure null is returned in place of the file path
            path = null;
            e.printStackTrace();
            return path;
        }
        try {
            // The scan request makes the new file show up in gallery apps.
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public String getDefaultFileName() {
        // With the pattern yyyy.MM.dd.hh.mm.ss, hh is the 12-hour clock, so 3 pm and 3 am both
        // format their hour as 03.
        CharSequence date = DateFormat.format("yyyy.MM.dd.hh.mm.ss", new Date());
        return date.toString();
    }


    /**
     * Registers the receiver before showing the dialog, so a folder chosen in the path picker
     * updates this dialog while it is open. It always returns false.
     */
    private boolean showSavePathDialog() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_PATH");
        this.pathReceiver = new PathReceiver();
        this.context.registerReceiver(this.pathReceiver, filter);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.capture_path_modify, null);
        ScrollView wrapper = (ScrollView)dialogView.findViewById(R.id.capture_confirm_wrapper);
        wrapper.requestFocus();
        LinearLayout filenameLayout = (LinearLayout)dialogView.findViewById(R.id.capcure_filename_layout);
        LinearLayout filepathLayout = (LinearLayout)dialogView.findViewById(R.id.capcure_filepath_layout);

        this.filenameEdit = (EditText)dialogView.findViewById(R.id.capcurealert_filename);
        // The name is prefilled with the timestamp; the positive button appends .png.
        this.filenameEdit.setText(this.getDefaultFileName());
        TextView filepathTitle = (TextView)dialogView.findViewById(R.id.capcure_filepath_title);
        this.pathText = (TextView)dialogView.findViewById(R.id.capcurealert_filepath);
        // Returning false lets the touch carry on to the normal handling, so the click listener
        // below still runs.
        this.filenameEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ScrawlActivity.this.filenameEdit.hasFocus();
                ScrawlActivity.this.filenameEdit.requestFocus();
                ScrawlActivity.this.filenameEdit.setFocusable(true);
                ScrawlActivity.this.filenameEdit.hasFocus();
                return false;
            }
        });
        this.filenameEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrawlActivity.this.filenameEdit.getText().toString();

                // Selecting everything on the first click lets typing replace the timestamp. Later
                // clicks place the cursor normally until the dialog is reopened.
                if(ScrawlActivity.this.selectAllPending) {
                    ScrawlActivity.this.filenameEdit.selectAll();
                    ScrawlActivity.this.selectAllPending = false;
                    ScrawlActivity.this.filenameEdit.setCursorVisible(true);
                }

            }
        });

        this.savedPath = ScreenshotOpener.screenshotDir.toString();

        // Only the displayed text gets the friendly label; savedPath keeps the real directory.
        String displayPath = this.savedPath.replace("/storage/sdcard0", context.getString(R.string.capture_mobile));
        this.pathText.setText(displayPath);
        final Context activity = this;
        this.pathText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The picker is started with an app-specific action and reports back through
                    // the DOWNLOAD_PATH broadcast caught by PathReceiver.
                    Intent intent = new Intent("com.braranor.sumebrowser.intent.FileVolumActivity");
                    activity.startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });

        // Saving starts from the dialog's positive button with the name in the filename field and
        // the screenshot directory, or the folder the path picker sent.
        new MaterialDialog.Builder(this).customView(dialogView, false)
                .positiveText(R.string.scrawl_save).negativeText(R.string.scrawl_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The name and folder are read when Save is pressed, so the latest picker
                        // choice is used. An empty name field produces the file name .png.
                        String fileName = ScrawlActivity.this.filenameEdit.getText().toString();
                        String directory = ScrawlActivity.this.savedPath;
                        (ScrawlActivity.this.new SaveTask(true, fileName + ".png", directory)).execute(new Void[0]);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The receiver lives as long as the dialog; this also re-arms the
                        // select-all-on-first-click behaviour for the next dialog.
                        ScrawlActivity.this.unregisterPathReceiver();
                    }
                }).show();
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The checkbox opens the same sections as togglePalette. It also reapplies the tool, so
        // opening the pen palette restores savedPen and its choices, and opening it in eraser mode
        // rebuilds the eraser. Unchecking always hides the palette.
        if(button == this.paletteCheck) {
            // 如果是画笔模式，切换画笔选择面板
            if (this.selectMode) {
                if (isChecked && this.paletteLayout.getVisibility() != View.VISIBLE) {
                    this.paletteLayout.setVisibility(View.VISIBLE);
                    this.colorLayout.setVisibility(View.VISIBLE);
                    this.sizeLayout.setVisibility(View.VISIBLE);
                    this.shapeLayout.setVisibility(View.VISIBLE);
                    this.effectLayout.setVisibility(View.VISIBLE);
                    this.showSelectTool();
                } else {
                    this.paletteLayout.setVisibility(View.GONE);
                }
            } else if (isChecked && this.paletteLayout.getVisibility() != View.VISIBLE) {
                // 橡皮模式只显示大小
                this.paletteLayout.setVisibility(View.VISIBLE);
                this.colorLayout.setVisibility(View.GONE);
                this.sizeLayout.setVisibility(View.VISIBLE);
                this.shapeLayout.setVisibility(View.GONE);
                this.effectLayout.setVisibility(View.GONE);
                this.showEraseTool();
            } else {
                // 隐藏选择面板
                this.paletteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDrawChanged(boolean drawChanged) {
        // ScrawlView reports both true and false, so undoing back to a clean state can clear the
        // exit prompt.
        this.hasChanges = drawChanged;
    }

    /**
     * Saves the drawing and then acts on the result: with showInBus true (save dialog) it posts
     * bus event 517 carrying the path, otherwise (share) it opens the share chooser.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {
        String fileName;
        String directory;
        boolean showInBus = false;
        SaveTask(boolean showInBus, String fileName, String directory) {
            this.showInBus = showInBus;
            this.fileName = fileName;
            this.directory = directory;
        }

        /**
         * This runs on AsyncTask's background thread, so ScrawlView.saveBitmap is called off the
         * UI thread.
         */
        protected String saveInBackground(Void... params) {
            return ScrawlActivity.this.saveBitmap(fileName, this.directory);
        }

        /**
         * This runs on the UI thread through onPostExecute, so toasts, bus posts and starting the
         * chooser are done from the main thread.
         */
        protected void handleResult(String path) {
            super.onPostExecute(path);

            // A null path means the bitmap could not be written; a failure inside saveBitmap
            // returns null, so that case shows the failure toast.
            if(path != null) {
                if(this.showInBus) {
                    BusEvent event = new BusEvent(517, path);
                    AppBus.getInstance().post(event);
                }
                else if (path != null) {
                    ScrawlActivity.this.shareFile(path, ScrawlActivity.this);
                }
            } else {
                Toast.makeText(ScrawlActivity.this, R.string.screenshot_save_failed, Toast.LENGTH_SHORT).show();
            }

            // The editor closes after every outcome, including a failed save that has just shown
            // its toast.
            ScrawlActivity.this.finish();
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String path) {
            handleResult(path);
        }
    }

    /**
     * All four palette listeners clear every button in their row and then highlight the clicked
     * one, so exactly one stays marked. Each only records the choice, which is applied on OK or
     * when the palette checkbox opens.
     */
    class EffectClickListener implements OnClickListener {
        EffectClickListener() {
        }

        @Override
        public void onClick(View view) {
            Iterator iterator = ScrawlActivity.this.effectButtons.iterator();

            while(iterator.hasNext()) {
                ImageButton button = (ImageButton)iterator.next();
                button.setBackgroundDrawable(null);
            }

            // The tag is the button's index, which is the case number in applyEffect.
            int effect = ((Integer)view.getTag()).intValue();
            ScrawlActivity.this.selectedEffect = effect;
            view.setBackgroundResource(R.drawable.pen_selected_white);
        }
    }

    class ShapeClickListener implements OnClickListener {
        ShapeClickListener() {
        }

        @Override
        public void onClick(View view) {
            Iterator iterator = ScrawlActivity.this.shapeButtons.iterator();

            while(iterator.hasNext()) {
                ImageButton button = (ImageButton)iterator.next();
                button.setBackgroundDrawable(null);
            }

            // The tag is the shape code later passed to penFactory.create through selectPen.
            int shape = ((Integer)view.getTag()).intValue();
            ScrawlActivity.this.selectedShape = shape;
            view.setBackgroundResource(R.drawable.pen_selected_white);
        }
    }

    class SizeClickListener implements OnClickListener {
        SizeClickListener() {
        }

        @Override
        public void onClick(View view) {
            Iterator iterator = ScrawlActivity.this.sizeButtons.iterator();

            while(iterator.hasNext()) {
                ImageButton button = (ImageButton)iterator.next();
                button.setBackgroundDrawable(null);
            }

            int size = ((Integer)view.getTag()).intValue();
            // Doubles the tag to match initDefaultPen, e.g. the button tagged 9 gives a stroke
            // width of 18.
            ScrawlActivity.this.selectedSize = size * 2;
            view.setBackgroundResource(R.drawable.pen_selected_white);
        }
    }

    class ColorClickListener implements OnClickListener {
        ColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            Iterator iterator = ScrawlActivity.this.colorButtons.iterator();

            while(iterator.hasNext()) {
                ImageButton button = (ImageButton)iterator.next();
                button.setBackgroundDrawable(null);
            }

            // The stored color is applied by confirmSelection and applyPenSettings.
            // applyPenSettings skips the value 0.
            int color = ((Integer)view.getTag()).intValue();
            ScrawlActivity.this.selectedColor = color;
            view.setBackgroundResource(R.drawable.pen_selected_white);
        }
    }

    /**
     * Registered at runtime without a handler, so onReceive runs on the main thread and may update
     * pathText directly.
     */
    private final class PathReceiver extends BroadcastReceiver {
        private PathReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a non-empty path replaces the shown and saving folder; an empty extra keeps
            // the current one.
            if(intent.getAction().equals("android.intent.action.DOWNLOAD_PATH")) {
                // The picker sends the chosen folder in the path extra.
                String path = intent.getStringExtra("path");
                if(!TextUtils.isEmpty(path)) {
                    ScrawlActivity.this.pathText.setText(path);
                    ScrawlActivity.this.savedPath = path;
                }
            }

        }
    }
}
