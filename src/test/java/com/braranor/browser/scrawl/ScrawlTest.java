/*
 * Exercises the screenshot flow in a host activity that stacks a 100 px red header over a green
 * fake WebView. The inner Browser subscriber, registered on AppBus for each test, answers capture
 * events by filling BitmapCache, so CaptureWindow's buttons produce the bitmaps that
 * ScrawlActivity then opens. Helpers build touch drags, render the drawing board into a bitmap and
 * compare colors per channel within a tolerance. Because AsyncTasks go to a paused executor, tests
 * call tasks.runAll() and then idle the main looper before checking saved or shared files. The
 * tests cover crop, screen and whole-page captures, every drawing tool, saving a PNG and opening
 * it through a FileProvider, sharing through a media-store provider, and the back-press
 * confirmation.
 */
package com.braranor.browser.scrawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.downloadprovider.settings.DownloadPathActivity;
import com.braranor.browser.scrawl.shape.BaseShape;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.scrawl.res.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Screenshot and drawing; the application class is plain until UmeApplication is in the build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlTest {
    /**
     * ARGB colors the tests expect: PURPLE for the default pen, RED for the palette's first color.
     */
    private static final int PURPLE = 0xFFAA34FE, RED = 0xFFD61E1C;
    private Application app;
    private Activity host;
    private WebView page;
    /**
     * Receives every AsyncTask once setUp overrides the executor; nothing runs until a test calls
     * runAll.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();

    /** Answers the capture and save events the way BrowserActivity does (bottom bar height 0). */
    public class Browser {
        @Subscribe
        public void onScreenshotEvent(BusEvent event) {
            // Codes 512 and 514 call ScreenshotUtils.captureScreen with 0 as its second argument.
            // Code 515 clears BitmapCache and stores ScreenshotCapturer's capture of host and
            // page. Each of these three then posts 516. Code 517 gives the event data to a
            // ScreenshotOpener as its path and calls showToast. Any other code is ignored.
            switch (event.getCode()) {
                case 512:
                case 514:
                    ScreenshotUtils.captureScreen(host, 0);
                    AppBus.getInstance().post(new BusEvent(516));
                    break;
                case 515:
                    // The previous bitmap is cleared before the new capture replaces it.
                    BitmapCache.getInstance().clear();
                    BitmapCache.getInstance().bitmap = ScreenshotCapturer.capture(host, page);
                    AppBus.getInstance().post(new BusEvent(516));
                    break;
                case 517:
                    ScreenshotOpener opener = new ScreenshotOpener(host);
                    // The event data must be a String, or this cast throws ClassCastException.
                    opener.path = (String) event.getData();
                    opener.showToast();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One instance, registered in setUp and unregistered in tearDown, so the bus never keeps a
     * subscriber that points at an earlier test's host.
     */
    private final Browser browser = new Browser();

    /** A page three times as tall as its view (1000 px), painted green. */
    static class Page extends WebView {
        Page(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        public int getContentHeight() {
            // With getScale at 1, the page's full height is 1000 px, which the whole-page capture
            // must reproduce.
            return 1000;
        }

        @Override
        public float getScale() {
            return 1f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Every pixel of the page is green, so a captured pixel tells the page apart from the
            // red header.
            canvas.drawColor(Color.GREEN);
        }

        /** The frame the WebView provider (absent here) would set. */
        void place(int left, int top, int right, int bottom) {
            // Sets View's frame fields directly instead of going through layout.
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
        }
    }

    /** Takes inserts into the media store as a device does for an app targeting API 28. */
    public static class LegacyMediaStore extends android.content.ContentProvider {
        /**
         * Each insert's values in arrival order; tests read rows.get(0) for the first file stored.
         */
        final List<ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Queries return null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the row count after adding, so the first insert yields an id of
            // 1.
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // External storage reports mounted before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Must come before any AsyncTask is created, so every task lands on tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        View top = new View(host);
        top.setBackgroundColor(Color.RED);
        // A 100 px red header on top; the page takes the remaining height through weight 1.
        root.addView(top, new LinearLayout.LayoutParams(-1, 100));
        page = new Page(host);
        root.addView(page, new LinearLayout.LayoutParams(-1, 0, 1));
        host.setContentView(root);
        // Layout runs here first, so the frame set next is not overwritten by this pass.
        idle();
        ((Page) page).place(0, 100, 320, 470);
        // Registered last, once the host and page the handler uses exist.
        AppBus.getInstance().register(browser);
    }

    @After
    public void tearDown() {
        AppBus.getInstance().unregister(browser);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CaptureWindow> openCapture() {
        // The CaptureWindow intent started by the host is then built into a fully set-up activity.
        ScreenshotUtils.startCapture(host, "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<CaptureWindow> c = Robolectric.buildActivity(CaptureWindow.class, intent).setup();
        idle();
        return c;
    }

    /** Presses a capture button; the window finishes, and is destroyed as the system would. */
    private Intent capture(int button) {
        ActivityController<CaptureWindow> c = openCapture();
        click(c.get(), button);
        // Every capture button must finish the window. The intent it started is returned and is
        // null when none was started.
        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // Pausing, stopping and destroying follows what the system does after finish, so cleanup
        // in those callbacks runs before the test reads BitmapCache.
        c.pause().stop().destroy();
        return next;
    }

    private ActivityController<ScrawlActivity> scrawl(Intent intent) {
        ActivityController<ScrawlActivity> c = Robolectric.buildActivity(ScrawlActivity.class, intent).setup();
        idle();
        return c;
    }

    /** An editor on a white 300x300 picture, started as after a crop. */
    private ScrawlActivity editor() {
        // 300x300, so the board is 300 wide as drawsWithEachTool asserts; BitmapCache supplies the
        // picture the editor opens.
        Bitmap white = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        BitmapCache.getInstance().bitmap = white;
        return scrawl(new Intent(app, ScrawlActivity.class)).get();
    }

    /**
     * xy holds x,y pairs. The first pair is ACTION_DOWN, each later pair an ACTION_MOVE, and the
     * last pair is repeated as ACTION_UP. Event times step by the array index from the current
     * uptime, so they always increase. Fewer than two values, or an odd count, reads past the end
     * of the array.
     */
    private static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        int n = xy.length;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < n; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
    }

    private static Bitmap render(View v) {
        // The view must be laid out, since createBitmap throws IllegalArgumentException for a zero
        // width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Checks the four bytes from low to high (blue, green, red, alpha) and fails when any
            // differs by more than 12. Example: expected 0xFFD61E1C against 0xFFD0201C differs by
            // 6 in red and 2 in green, so it passes.
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 12) {
                fail(String.format("expected #%08X but was #%08X", expected, actual));
            }
        }
    }

    private static void click(Activity a, int... ids) {
        // Clicks run in argument order; an id not found in the activity throws
        // NullPointerException.
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static void assertPng(File file) throws IOException {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(file)) {
            // The read must fill all 8 bytes; only the first 4 are compared.
            assertEquals(8, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void capturesCropZoneScreenWholePageAndDiscards() {
        // crop zone: the frame starts on the middle two thirds of the 320x414 area above the bar
        Intent next = capture(R.id.crop_zone);
        // The crop zone goes straight to the editor with Whole false.
        assertEquals(ScrawlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!next.getBooleanExtra("Whole", false));
        Bitmap cut = BitmapCache.getInstance().bitmap;
        // The frame spans the middle two thirds: across, 320/6 ≈ 53 to 5·320/6 ≈ 266, giving 213;
        // down, 414/6 = 69 to 5·414/6 = 345, giving 276.
        assertEquals(266 - 53, cut.getWidth());
        assertEquals(345 - 69, cut.getHeight());
        // The top row at y 69 still lies in the 100 px red header, while the bottom row at 344
        // lies in the green page.
        assertColor(Color.RED, cut.getPixel(0, 0));
        assertColor(Color.GREEN, cut.getPixel(0, cut.getHeight() - 1));
        ScrawlActivity editor = scrawl(next).get();
        // The editor opened after a crop hides pen_hand; after a full capture it shows it.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.pen_hand).getVisibility());

        // the screen as it is
        next = capture(R.id.crop_Printscreen);
        assertTrue(next.getBooleanExtra("Whole", false));
        // Matches the bottom edge of 470 given to place().
        assertEquals(470, BitmapCache.getInstance().bitmap.getHeight());
        editor = scrawl(next).get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pen_hand).getVisibility());

        // the whole page, taller than the screen
        next = capture(R.id.crop_Whole);
        assertTrue(next.getBooleanExtra("Whole", false));
        Bitmap whole = BitmapCache.getInstance().bitmap;
        // The height is getContentHeight × getScale = 1000 × 1, well past the 370 px visible from
        // y 100 to 470.
        assertEquals(1000, whole.getHeight());
        // A pixel 990 px down, beyond the visible part, is still green, so the page was drawn at
        // full height.
        assertColor(Color.GREEN, whole.getPixel(10, 990));

        // discard drops the capture
        ActivityController<CaptureWindow> c = openCapture();
        // A small non-null bitmap, so clearing on discard shows as null afterwards.
        BitmapCache.getInstance().bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        click(c.get(), R.id.discard);
        assertTrue(c.get().isFinishing());
        // Discard starts no activity.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop().destroy();
        assertNull(BitmapCache.getInstance().bitmap);
    }

    @Test
    public void drawsWithEachTool() {
        ScrawlActivity a = editor();
        View board = a.findViewById(R.id.scrawlview);
        assertEquals(300, board.getWidth());

        // default pen: freehand, purple, 12 px
        drag(board, 20, 20, 60, 20, 100, 20, 140, 20);
        // The stroke runs along y 20 from x 20 to 140, so (80, 20) lies on it.
        assertColor(PURPLE, render(board).getPixel(80, 20));
        click(a, R.id.pen_undo);
        // Undo removes the last stroke and leaves white.
        assertColor(Color.WHITE, render(board).getPixel(80, 20));

        // palette: red, widest size (24 px), rectangle
        click(a, R.id.pen_select);
        assertEquals(View.VISIBLE, a.findViewById(R.id.palettelayout).getVisibility());
        // The palette's choices take effect on button_ok.
        click(a, R.id.pencolor1, R.id.size6, R.id.shape3, R.id.button_ok);
        drag(board, 50, 150, 100, 200, 150, 250);
        Bitmap b = render(board);
        // With a 24 px stroke, the left edge at x 50 covers roughly 38 to 62, so x 40 is red. The
        // centre (100, 200) stays white, so the rectangle is an outline, not a fill.
        assertColor(RED, b.getPixel(40, 200));
        assertColor(Color.WHITE, b.getPixel(100, 200));

        // line, circle and oval (the rings stay hollow)
        int[][] strokes = {{R.id.shape2, 180, 140, 290, 140}, {R.id.shape4, 180, 160, 220, 200}, {R.id.shape5, 230, 160, 290, 200}};
        // Each row holds the shape button, then the start and end points; the drag adds their
        // midpoint as a move.
        for (int[] s : strokes) {
            click(a, R.id.pen_select, s[0], R.id.button_ok);
            drag(board, s[1], s[2], (s[1] + s[3]) / 2f, (s[2] + s[4]) / 2f, s[3], s[4]);
        }
        b = render(board);
        // Midpoint of the line from x 180 to 290 at y 140.
        assertColor(RED, b.getPixel(235, 140));
        // The circle spans x 180 to 220 and the oval 230 to 290. At y 180, each left edge is red,
        // and each centre (200 and 260) stays white.
        assertColor(RED, b.getPixel(180, 180));
        assertColor(Color.WHITE, b.getPixel(200, 180));
        assertColor(RED, b.getPixel(230, 180));
        assertColor(Color.WHITE, b.getPixel(260, 180));

        // text is stamped where the drag ends
        click(a, R.id.pen_text);
        drag(board, 150, 60, 200, 100);
        b = render(board);
        // Searches x 200–299, y 60–99, beside the drag's end at (200, 100), for any non-white
        // pixel. The !inked conditions end both loops at the first hit.
        boolean inked = false;
        for (int x = 200; x < 300 && !inked; x++) {
            for (int y = 60; y < 100 && !inked; y++) inked = b.getPixel(x, y) != Color.WHITE;
        }
        assertTrue(inked);

        // effect: blur
        click(a, R.id.pen_select, R.id.effect3, R.id.button_ok);
        // currentPen is private and read by reflection, so renaming the field breaks this check.
        BaseShape pen = ReflectionHelpers.getField(a, "currentPen");
        assertTrue(pen.getPaint().getMaskFilter() instanceof BlurMaskFilter);

        // eraser over the rectangle's left side
        click(a, R.id.pen_eraser, R.id.button_ok);
        // A vertical drag at x 50 crosses the rectangle's red left edge from y 170 to 230.
        drag(board, 50, 170, 50, 200, 50, 230);
        assertColor(Color.WHITE, render(board).getPixel(50, 200));

        // hand mode: the picture no longer takes strokes
        click(a, R.id.pen_hand);
        drag(board, 20, 280, 80, 280, 140, 280);
        // In hand mode, the stroke along y 280 leaves no ink.
        assertColor(Color.WHITE, render(board).getPixel(80, 280));
    }

    @Test
    public void savesToScreenshotsFolderAndOpensFromBanner() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScrawlActivity a = editor();
        View board = a.findViewById(R.id.scrawlview);
        drag(board, 20, 20, 60, 20, 100, 20, 140, 20);

        click(a, R.id.save);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.capcurealert_filename);
        // The default name is four digits followed by five dot-separated two-digit groups.
        assertTrue(name.getText().toString().matches("\\d{4}(\\.\\d\\d){5}"));
        // the path text opens the folder picker
        dialog.getCustomView().findViewById(R.id.capcurealert_filepath).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // Resolving through the package manager confirms the intent reaches DownloadPathActivity
        // as the manifest declares it.
        assertEquals(DownloadPathActivity.class.getName(), app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        name.setText("trip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the queued save task, then idles so its main-thread completion runs.
        tasks.runAll();
        idle();

        // The file takes the typed name plus .png inside the static
        // ScreenshotOpener.screenshotDir.
        File shot = new File(ScreenshotOpener.screenshotDir, "trip.png");
        assertTrue(shot.isAbsolute() && shot.exists());
        assertPng(shot);
        byte[] png = java.nio.file.Files.readAllBytes(shot.toPath());
        // The decoded file keeps the stroke drawn before saving.
        assertColor(PURPLE, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(80, 20));
        assertTrue(a.isFinishing());

        // the banner BrowserActivity shows opens the picture through the app's FileProvider
        File root = ScreenshotOpener.screenshotDir.getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        View banner = host.findViewById(R.id.save_btn);
        banner.performClick();
        // The banner's grandparent container is hidden after the tap.
        assertEquals(View.GONE, ((View) banner.getParent().getParent()).getVisibility());
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        Uri uri = view.getData();
        // The authority is the package name plus .fileprovider, and the path ends with the saved
        // file name.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/trip.png"));
    }

    @Test
    public void sharesAsPngThroughTheMediaStore() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LegacyMediaStore media = new LegacyMediaStore();
        // Registered under the media authority, so media-store inserts reach this provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", media);
        ScrawlActivity a = editor();
        drag(a.findViewById(R.id.scrawlview), 20, 20, 60, 20, 100, 20, 140, 20);
        click(a, R.id.share);
        tasks.runAll();
        idle();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first insert's _data column is the path of the written file, which must be a PNG.
        ContentValues row = media.rows.get(0);
        assertPng(new File(row.getAsString("_data")));
    }

    @Test
    public void backAsksBeforeDroppingADrawing() {
        ScrawlActivity a = editor();
        // With nothing drawn, back finishes at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = editor();
        drag(a.findViewById(R.id.scrawlview), 20, 20, 60, 20, 100, 20);
        a.onBackPressed();
        // After a stroke, back only shows the exit dialog; its negative button then finishes the
        // activity.
        assertTrue(!a.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.exit), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }
}
