/*
 * Drives the QR scanner under Robolectric. qrPicture renders text as a QR code into a temporary
 * PNG. scanPicture feeds that file through CaptureActivity's picture pick and returns the result
 * Intent the scanner finishes with. The tests pass such results to
 * ScanResultHandler.handleActivityResult on a bare activity and check which activity it starts.
 * The camera test instead launches the scanner from that activity and checks that only a result
 * with the scanner's own request code is acted on.
 */
package com.braranor.browser.homeview.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.homeview.R;
import com.braranor.browser.mini.ScanResultHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** QR scan: decoding a picture, the scanner's result, and the page that shows text results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /**
     * Created in setUp and stopped in tearDown, so each test starts from a fresh support state.
     */
    private HomeTestSupport support;

    @Before
    public void setUp() {
        support = HomeTestSupport.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Encodes the text as a 240 by 240 QR matrix and copies it pixel by pixel into an RGB image,
     * set modules black and clear ones white. The image size must equal the matrix size because
     * matrix.get is read for every pixel. The PNG is written to a new temp file, and its file Uri
     * is returned the way a picker would hand it back.
     */
    private static Uri qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Picks the picture in the scanner screen; returns the result it hands back. */
    private static Intent scanPicture(Uri picture) throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Granted after the scanner is built but before openFromPicture, so the pick and the later
        // read of the picked file run with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called with null, so starting the pick must not depend on a clicked view; it has to
        // start a GET_CONTENT activity for result.
        scanner.openFromPicture(null);
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers that pick with RESULT_OK and the PNG's Uri as data, as a gallery app would.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Polls instead of asserting at once, so a decode that finishes after receiveResult
        // returns still passes.
        HomeTestSupport.waitFor(scanner::isFinishing);
        // A decoded picture is reported with result code 101, not RESULT_OK; the tests pass the
        // same 101 on to ScanResultHandler.
        assertEquals(101, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    /** The browser's onActivityResult hands each scan result to ScanResultHandler. */
    @Test
    public void pictureScanOpensUrlOrShowsText() throws Exception {
        // Any activity can take the scan result here, because the handler only needs it to start
        // the next activity.
        AppCompatActivity browser = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScanResultHandler.handleActivityResult(browser, IntentIntegrator.REQUEST_CODE, 101,
                scanPicture(qrPicture("https://qr.example/page")));
        // A URL result starts the OPENURL action with the URL as data.
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.braranor.browser.mini.intent.OPENURL", open.getAction());
        assertEquals("https://qr.example/page", open.getDataString());

        // Plain text is not opened as a URL; it is sent in an intent that builds
        // CaptureResultActivity.
        ScanResultHandler.handleActivityResult(browser, IntentIntegrator.REQUEST_CODE, 101,
                scanPicture(qrPicture("Meet at the station at nine")));
        Intent show = shadowOf(browser).getNextStartedActivity();
        // The result page is built from the started intent itself, so the text must travel inside
        // it to appear in tv_scan_result.
        CaptureResultActivity page = Robolectric.buildActivity(CaptureResultActivity.class, show).setup().get();
        assertEquals("Meet at the station at nine", ((TextView) page.findViewById(R.id.tv_scan_result)).getText().toString());
    }

    @Test
    public void cameraScanResultOfItsOwnRequestOpens() {
        AppCompatActivity browser = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CaptureActivity.start(browser);
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        // The request is also recorded as a plain started activity, and equality shows nothing
        // else was started first.
        assertEquals(started.intent, shadowOf(browser).getNextStartedActivity());
        // The scanner intent must resolve to a declared activity, or the launch would fail on a
        // device.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0));

        // A camera-style result carries text and format in extras rather than as data.
        Intent scanned = new Intent().putExtra("SCAN_RESULT", "https://cam.example/").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // A request code one above the scanner's is ignored even with RESULT_OK: nothing is
        // started.
        ScanResultHandler.handleActivityResult(browser, started.requestCode + 1, Activity.RESULT_OK, scanned);
        assertNull(shadowOf(browser).getNextStartedActivity());
        // With the scanner's own request code the same result opens its URL.
        ScanResultHandler.handleActivityResult(browser, started.requestCode, Activity.RESULT_OK, scanned);
        assertEquals("https://cam.example/", shadowOf(browser).getNextStartedActivity().getDataString());
    }
}
