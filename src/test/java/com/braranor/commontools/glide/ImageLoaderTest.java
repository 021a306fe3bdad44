/*
 * Exercises the image helpers against real decoding, with native graphics so bitmaps keep their
 * pixels. Tests write small single-colour PNGs to a temporary folder and ask ImageLoader to load
 * them into a 32x32 ImageView or a callback. They then pump the main looper until the view shows a
 * 32-pixel-wide bitmap or a timeout passes. The asset test compares lookups by loosely written
 * names against the raw asset, and the APK test loads an icon through the ApkCover model loader
 * and checks that a broken archive leaves the placeholder in place.
 */
package com.braranor.commontools.glide;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranor.commontools.R;
import com.braranor.commontools.glide.apk.ApkCover;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * This is the expected centre pixel of the placeholder; a loaded image is told apart from the
     * placeholder by comparing against this value.
     */
    private static final int PLACEHOLDER_COLOR = Color.rgb(255, 193, 7); // mipmap/ic_folder

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tearing Glide down after each test keeps its caches and registry from carrying over into
        // the next test.
        GlideApp.tearDown();
    }

    private ImageView newView() {
        ImageView view = new ImageView(app);
        // The fixed 32x32 size gives the loader a target size, and awaitLoadedWithin uses the
        // 32-pixel width to tell the final image from anything shown earlier.
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        return view;
    }

    private File png(int color) throws Exception {
        // A 20x10 source differs from the 32x32 view, so a 32-wide result shows that the loader
        // scaled the file to the view.
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Putting the colour in the file name keeps the red and blue files apart within one test.
        File file = tmp.newFile("pic" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the view shows a 32x32 result or the time is up. */
    private static Bitmap awaitLoadedWithin(ImageView view, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Glide delivers results on the main thread, so the looper must be idled before the
            // view updates; the 10 ms sleep lets background decoding progress between idles.
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = view.getDrawable();
            // A BitmapDrawable of any other width, such as the placeholder, does not count as
            // loaded.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32) {
                return ((BitmapDrawable) d).getBitmap();
            }
            Thread.sleep(10);
        }
        // Null means nothing 32 pixels wide appeared in time, which is what the broken-APK case
        // expects.
        return null;
    }

    private static Bitmap awaitLoaded(ImageView view) throws InterruptedException {
        return awaitLoadedWithin(view, 15000);
    }

    private static int centre(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the middle pixel of whichever bitmap is shown, whether the loaded image or the
        // placeholder; the cast throws if the drawable is not a BitmapDrawable.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void loadsFromAFileIntoViewAndAsBitmap() throws Exception {
        File file = png(Color.RED);
        ImageView view = newView();
        ImageLoader.loadImage(app, file.getPath(), R.mipmap.ic_folder, view);
        Bitmap shown = awaitLoaded(view);
        assertNotNull(shown);
        // Pixel (16,16) is the centre of the 32x32 result, so this shows the red fill survived
        // scaling.
        assertEquals(Color.RED, shown.getPixel(16, 16));

        final AtomicReference<Bitmap> got = new AtomicReference<>();
        ImageLoader.loadAsBitmap(app, png(Color.BLUE).getPath(), new ImageLoader.SimpleTarget() {
            @Override
            public void onResourceReady(Bitmap resource) {
                got.set(resource);
            }
        });
        // The callback path has no view to poll, so the loop waits on the reference instead, with
        // the same 15-second limit.
        long end = System.currentTimeMillis() + 15000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got.get());
        assertEquals(Color.BLUE, got.get().getPixel(5, 5));
    }

    @Test
    public void readsAssetPngWhateverCaseOrExtensionTheNameHas() throws Exception {
        String[] icons = app.getAssets().list("engine");
        assertTrue(icons.length > 0);
        // The base name is the first asset's file name up to its first dot; for example, "x.png"
        // gives "x".
        String base = icons[0].substring(0, icons[0].indexOf('.'));
        // The folder is passed in upper case and the name in upper case with an extra ".ico.jpg"
        // ending, so the lookup must ignore both case and the extension it is given.
        Bitmap bitmap = ImageLoader.getBitmapFromAsset(app, "ENGINE", base.toUpperCase() + ".ico.jpg");
        assertNotNull(bitmap);
        InputStream in = app.getAssets().open("engine/" + icons[0]);
        Bitmap direct = android.graphics.BitmapFactory.decodeStream(in);
        in.close();
        // Matching the width of a direct decode shows that the same asset was found, not just some
        // bitmap.
        assertEquals(direct.getWidth(), bitmap.getWidth());
        assertTrue(ImageLoader.isPictureExist(app, "engine", base));
        assertFalse(ImageLoader.isPictureExist(app, "engine", "no-such-icon"));
        // An empty name must give null.
        assertNull(ImageLoader.getBitmapFromAsset(app, "engine", ""));
    }

    @Test
    public void apkIconGoesThroughTheRegisteredApkCoverLoader() throws Exception {
        // the resource APK aapt builds for the app: a real archive with an application icon
        Properties config = new Properties();
        // The file is read from the test classpath; if it is absent, getResourceAsStream returns
        // null and load throws.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(config.getProperty("android_resource_apk"));
        assertTrue(apk.getPath(), apk.isFile());
        // A non-empty list of model loaders for an ApkCover shows that a loader is registered for
        // that model type.
        assertFalse(Glide.get(app).getRegistry().getModelLoaders(new ApkCover(apk.getPath())).isEmpty());
        // the hand-written generated module also makes the app's request managers GlideRequests
        assertTrue(Glide.with(app) instanceof GlideRequests);

        ImageView view = newView();
        ImageLoader.loadImage(app, view, new ApkCover(apk.getPath()), R.mipmap.ic_folder, 4);
        assertNotNull(awaitLoaded(view));
        // A centre pixel that differs from the placeholder colour shows that the APK icon, not the
        // placeholder, is displayed.
        assertTrue(centre(view) != PLACEHOLDER_COLOR);

        // not an archive: the fetcher fails and the placeholder stays
        File notApk = tmp.newFile("broken.apk");
        ImageView failed = newView();
        ImageLoader.loadImage(app, failed, new ApkCover(notApk.getPath()), R.mipmap.ic_folder, 4);
        // A shorter 1.5-second wait is enough here, because this load is expected to fail and
        // never show a 32-wide image.
        assertNull(awaitLoadedWithin(failed, 1500));
        assertEquals(PLACEHOLDER_COLOR, centre(failed));
    }
}
