/*
 * Runs a barcode scanner screen on an embedded DecoratedBarcodeView, with every lifecycle call
 * forwarded to a ScannerController. A button toggles the torch. The user can also pick an image,
 * which is decoded on a pool thread; a decoded text is returned with result code 101 under
 * "qr_url", while an empty one shows a toast. The back button finishes with result code 102.
 */
package com.braranor.browser.homeview.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.braranor.browser.homeview.R;
import com.braranor.commontools.analytics.UmeAnalytics;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.permisssion.PermissionsChecker;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CaptureActivity extends Activity implements DecoratedBarcodeView.TorchListener {
  private ImageView backButton;
  private DecoratedBarcodeView barcodeView;
  private ScannerController controller;
  /**
   * The torch callbacks below are empty, so this field changes only in switchFlashlight.
   */
  boolean flashlightOn = false;
  private Button flashlightButton;

  public static void start(Context context) {
    // The cast means the caller must be an AppCompatActivity; any other context throws
    // ClassCastException. The "flag" extra set here is read back in onCreate.
    CaptureParser parser = new CaptureParser((AppCompatActivity) context);
    parser.setBeepEnabled(false);
    parser.addExtra("flag", 0);
    parser.setCaptureActivity(CaptureActivity.class);
    parser.initiateScan();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_scanner);

    barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    barcodeView.setTorchListener(this);

    flashlightButton = (Button) findViewById(R.id.switch_flashlight);
    backButton = (ImageView) findViewById(R.id.img_back);

    if (!hasFlashlight()){
      flashlightButton.setVisibility(View.GONE);
    }

    // The controller is set up from the launching intent and any saved state before decoding
    // starts. The flag is applied only after decode has been called.
    controller = new ScannerController(this, barcodeView);
    controller.initializeFromIntent(getIntent(), savedInstanceState);
    controller.decode();
    if (getIntent().getExtras() != null && getIntent().getExtras().get("flag") != null) {
      // The extra is cast to int, so a flag of another type throws ClassCastException.
      controller.setFlag((int) (getIntent().getExtras().get("flag")));
    }

    setupBackButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    controller.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    controller.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    controller.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    controller.onSaveInstanceState(outState);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The scanner view gets the key event first, and the activity handles it only if the scanner
    // returns false.
    return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public void onTorchOn() {

  }

  @Override
  public void onTorchOff() {

  }

  /**
   * the device has a flash.
   * @return true if has flash
   */
  private boolean hasFlashlight() {
    return getApplicationContext().getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  /**
   * turn on or off the camera flash.
   * @param v the view
   */
  public void switchFlashlight(View v) {
    // The toggle relies on flashlightOn matching the real torch state.
    if (!flashlightOn) {
      // turn on the light
      barcodeView.setTorchOn();
      flashlightOn = true;
    } else {
      barcodeView.setTorchOff();
      flashlightOn = false;
    }
    UmeAnalytics.logEvent(this,"qrcode_light_click");

  }

  public void openFromPicture(View v) {
    // When checkStoragePermission returns false, the image picker opens at once. Otherwise a
    // storage dialog with request code 18 is shown, and onRequestPermissionsResult opens the
    // picker later.
    if (!PermissionsChecker.checkStoragePermission(this)){
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      startActivityForResult(intent, 101);
    }else {
      PermissionsChecker.showStorageDialog(this,18);
    }
    UmeAnalytics.logEvent(this,"qrcode_photo_click");

  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    // Only request code 101 with a non-null intent is handled; resultCode is not read. An empty
    // resolved path skips decoding.
    if (requestCode == 101 && data != null) {
      final String imagePath = ImageUtil.getImageAbsolutePath(this, data.getData());
      if (!TextUtils.isEmpty(imagePath)) {
        //获取二维码
        ThreadPoolManager.getInstance().executor(new Runnable() {
          @Override
          public void run() {
            String result = decodeQrFromFile(imagePath);
            showResult(result);
          }
        });
      }
    }


  }

  private void showResult(final String result) {
    HandlerUtils.postOnMainThread(new Runnable() {
      @Override
      public void run() {
        // An empty string is how decodeQrFromFile reports every kind of failure.
        if(!TextUtils.isEmpty(result)){
          Intent data = new Intent();
          data.putExtra("qr_url", result);
          setResult(101, data);
          finish();
        }else{
          Toast.makeText(CaptureActivity.this, R.string.qr_code_error, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Returns "" if the file cannot be loaded, memory runs out, or no barcode is found. Otherwise it
   * returns the decoded text.
   */
  private String decodeQrFromFile(String path){
    String result = "";
    List<BarcodeFormat> allFormats = new ArrayList<>();
    allFormats.add(BarcodeFormat.AZTEC);
    allFormats.add(BarcodeFormat.CODABAR);
    allFormats.add(BarcodeFormat.CODE_39);
    allFormats.add(BarcodeFormat.CODE_93);
    allFormats.add(BarcodeFormat.CODE_128);
    allFormats.add(BarcodeFormat.DATA_MATRIX);
    allFormats.add(BarcodeFormat.EAN_8);
    allFormats.add(BarcodeFormat.EAN_13);
    allFormats.add(BarcodeFormat.ITF);
    allFormats.add(BarcodeFormat.MAXICODE);
    allFormats.add(BarcodeFormat.PDF_417);
    allFormats.add(BarcodeFormat.QR_CODE);
    allFormats.add(BarcodeFormat.RSS_14);
    allFormats.add(BarcodeFormat.RSS_EXPANDED);
    allFormats.add(BarcodeFormat.UPC_A);
    allFormats.add(BarcodeFormat.UPC_E);
    allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

    Hashtable<DecodeHintType, Object> hints = new Hashtable();
    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    // Every format in the list is allowed, TRY_HARDER trades speed for accuracy, and text is read
    // as UTF-8.
    hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);

    Bitmap srcBitmap;
    try {
      srcBitmap = BitmapFactory.decodeFile(path);
    } catch (OutOfMemoryError e) {
      return result;
    }
    if(srcBitmap == null){
      return  result;
    }
    int[] pixels;
    try {
      // One int is needed per pixel: a 4000 by 3000 photo needs 12 million ints, about 48 MB,
      // which is why OutOfMemoryError is caught here.
      pixels = new int[srcBitmap.getWidth() * srcBitmap.getHeight()];
    } catch (OutOfMemoryError e) {
      // The bitmap is recycled on this early return, because it is not reached by the finally
      // below.
      srcBitmap.recycle();
      return result;
    }
    srcBitmap.getPixels(pixels, 0, srcBitmap.getWidth(), 0, 0,srcBitmap.getWidth(), srcBitmap.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(srcBitmap.getWidth(), srcBitmap.getHeight(), pixels);
    try {
      BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
      MultiFormatReader reader1 = new MultiFormatReader();
      Result rawResult = reader1.decode(bBitmap, hints);
      result = rawResult.getText();
    } catch (NotFoundException e) {
      e.printStackTrace();
    } finally {
      // The pixels were already copied into the luminance source, so the bitmap can be freed
      // whether or not decoding succeeds.
      srcBitmap.recycle();
    }

    return result;
  }

  private void setupBackButton() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Code 102 lets the caller tell a back exit apart from a successful scan, which uses 101.
        setResult(102);
        finish();
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 18 matches the dialog shown in openFromPicture. The picker opens only if every
    // permission was granted.
    if (requestCode == 18){
      if (PermissionsChecker.hasAllPermissionsGranted(grantResults)){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
      }
    }
  }
}
