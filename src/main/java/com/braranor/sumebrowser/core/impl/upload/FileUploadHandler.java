/*
 * Drives one file-upload request from a WebView. It takes the page's callback, picks a picker or
 * capture intent from the accept type and capture hint, launches it with request code 11, and
 * later turns the activity result into the single Uri or Uri array that callback expects.
 * openFileChooser fills callbackUri and onShowFileChooser fills callbackUris; onActivityResult
 * answers whichever is set, so one of them must run before a result arrives. Building an
 * image-capture intent sets cameraFilePath and cameraUri as a side effect, and onActivityResult
 * falls back to them when the returned intent has no data Uri.
 */
package com.braranor.sumebrowser.core.impl.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.FileProviderUtils;
import com.braranor.sumebrowser.core.R;

import java.io.File;

public class FileUploadHandler
{
    /**
     * Used to launch intents, load strings, check and request permissions, insert into MediaStore
     * and send the scan broadcast.
     */
    private Activity mActivity;
    /**
     * Set by launchIntent when the intended activity was missing and the default chooser was
     * started instead. A cancelled result then only clears this flag and leaves the callback
     * unanswered.
     */
    private boolean usingFallback;
    /**
     * Becomes true once onActivityResult has passed a value to the callback.
     * WebViewClientImpl.cancelFileChooser reads it to decide whether a pending callback still
     * needs a cancel answer.
     */
    private boolean resultDelivered;
    /**
     * MediaStore row created for the next camera photo. It stays null until
     * createImageCaptureIntent runs.
     */
    private Uri cameraUri = null;
    private ValueCallback<Uri> callbackUri;
    private ValueCallback<Uri[]> callbackUris;
    /**
     * Reset to null at the start of each chooser request and set only by createImageCaptureIntent.
     * While it is null, new File(cameraFilePath) throws NullPointerException, which the catch in
     * onActivityResult swallows, leaving result null.
     */
    private String cameraFilePath;

    public FileUploadHandler(Activity activity)
    {
        mActivity = activity;
    }

    public boolean isResultDelivered()
    {
        return resultDelivered;
    }

    /**
     * Turns a picker or camera result into the callback value. It prefers the data Uri of a
     * successful result, then tries the camera file, and then answers whichever callback is set.
     */
    public void onActivityResult(int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_CANCELED && usingFallback)
        {
            usingFallback = false;
            return;
        }

        // A Uri is taken only from a RESULT_OK result that carries an intent. A cancel or a
        // missing intent starts from null.
        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();

        try
        {
            // Covers a successful result whose intent carries no data Uri. The FileProvider Uri of
            // the camera file is used then, and is discarded for any other combination.
            if (result == null)
            {
                File file = new File(cameraFilePath);
                Uri mediaLink = FileProvider.getUriForFile(
                        mActivity, FileProviderUtils.getFileProvider(mActivity.getApplicationContext()), file
                );
                result = (data != null && resultCode == Activity.RESULT_OK) ? mediaLink : null;
            }
            // Covers a successful result with no intent at all, where the camera wrote to the
            // EXTRA_OUTPUT location. Because this step shares the try above, an exception there
            // skips it too.
            if (result == null && data == null && resultCode == Activity.RESULT_OK)
            {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists())
                {
                    result = cameraUri;
                    // The scan broadcast adds the new photo to the media index.
                    mActivity.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result)
                    );
                }
            }
        }
        catch (Exception e)
        {
            UmeLogger.e("UploadHandler", "new cameraFile err");
        }

        // The single-Uri callback may receive null. The array callback receives an empty array
        // rather than null when nothing was chosen.
        if (callbackUri != null)
        {
            callbackUri.onReceiveValue(result);
        }
        else if (callbackUris != null)
        {
            if (result != null)
            {
                callbackUris.onReceiveValue(new Uri[]{result});
            }
            else
            {
                callbackUris.onReceiveValue(new Uri[0]);
            }
        }

        resultDelivered = true;
        usingFallback = false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType)
    {
        // Without storage permission the callback is answered with null at once.
        // hasStoragePermission has already started the permission request.
        if (!hasStoragePermission())
        {
            if (uploadFile != null)
            {
                uploadFile.onReceiveValue(null);
            }
            return;
        }

        String capture = "";
        // An instance holds one single-Uri callback. A second call on the same instance neither
        // launches anything nor answers the new callback.
        if (this.callbackUri == null)
        {
            this.callbackUri = uploadFile;

            String[] splits = acceptType.split(";");
            String accept = splits[0];
            for (String param : splits)
            {
                String[] keys = param.split("=");
                if (keys.length == 2)
                {
                    if ("capture".equals(keys[0]))
                    {
                        capture = keys[1];
                    }
                }
            }

            cameraFilePath = null;
            // The capture value that matches the media type starts that capture app directly, and
            // "filesystem" opens only the content picker. Any other value opens a chooser with the
            // capture intent as an initial choice and the content picker as EXTRA_INTENT. Accept
            // types other than these three use the default chooser.
            if (accept.equals("image/*"))
            {
                if (capture.equals("camera"))
                {
                    launchIntent(createImageCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("image/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createImageCaptureIntent());
                    Intent content = createContentIntent("image/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else if (accept.equals("video/*"))
            {
                if (capture.equals("camcorder"))
                {
                    launchIntent(createVideoCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("video/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createVideoCaptureIntent());
                    Intent content = createContentIntent("video/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else if (accept.equals("audio/*"))
            {
                if (capture.equals("microphone"))
                {
                    launchIntent(createAudioCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("audio/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createAudioCaptureIntent());
                    Intent content = createContentIntent("audio/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else
            {
                launchIntent(createDefaultChooserIntent());
            }
        }
    }

    /**
     * Follows the same mapping as openFileChooser, but takes the media type from
     * FileChooserParams. The first accept type decides it, so getAcceptTypes() must return at
     * least one entry.
     */
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        if (!hasStoragePermission())
        {
            if (filePathCallback != null)
            {
                filePathCallback.onReceiveValue(null);
            }
            return;
        }

        String capture = "";
        // When fileChooserParams is null, nothing is launched and callbackUris stays unset.
        if (callbackUris == null && fileChooserParams != null)
        {
            callbackUris = filePathCallback;

            String accept = fileChooserParams.getAcceptTypes()[0];
            // The capture hint is read only when there are exactly two accept types and the first
            // equals "capture".
            if (fileChooserParams.getAcceptTypes().length == 2)
            {
                if ("capture".equals(fileChooserParams.getAcceptTypes()[0]))
                {
                    capture = fileChooserParams.getAcceptTypes()[1];
                }
            }

            cameraFilePath = null;
            if (accept.equals("image/*"))
            {
                if (capture.equals("camera"))
                {
                    launchIntent(createImageCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("image/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createImageCaptureIntent());
                    Intent content = createContentIntent("image/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else if (accept.equals("video/*"))
            {
                if (capture.equals("camcorder"))
                {
                    launchIntent(createVideoCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("video/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createVideoCaptureIntent());
                    Intent content = createContentIntent("video/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else if (accept.equals("audio/*"))
            {
                if (capture.equals("microphone"))
                {
                    launchIntent(createAudioCaptureIntent());
                }
                else if (capture.equals("filesystem"))
                {
                    launchIntent(createContentIntent("audio/*"));
                }
                else
                {
                    Intent chooser = createChooserIntent(createAudioCaptureIntent());
                    Intent content = createContentIntent("audio/*");
                    chooser.putExtra(Intent.EXTRA_INTENT, content);
                    launchIntent(chooser);
                }
            }
            else
            {
                launchIntent(createDefaultChooserIntent());
            }
        }
    }

    /**
     * Request code 11 is the code WebViewClientImpl.onActivityResult routes back here. If the
     * intended intent has no handler, the default chooser is tried instead and usingFallback is
     * set. If that also fails, nothing is launched and the flag stays true.
     */
    private void launchIntent(Intent intent)
    {
        try
        {
            mActivity.startActivityForResult(intent, 11);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                usingFallback = true;
                intent = createDefaultChooserIntent();
                mActivity.startActivityForResult(intent, 11);
            }
            catch (ActivityNotFoundException ex)
            {

            }
        }
    }

    /**
     * Offers any openable file type, with photo and video capture as extra choices. Because it
     * builds an image-capture intent, every call also creates a camera file path and a MediaStore
     * row.
     */
    private Intent createDefaultChooserIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        Intent chooser = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    /**
     * The given intents become EXTRA_INITIAL_INTENTS. Callers add the main EXTRA_INTENT
     * themselves.
     */
    private Intent createChooserIntent(Intent... intents)
    {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, mActivity.getResources().getString(R.string.choose_upload));
        return chooser;
    }

    /**
     * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
     */
    private Intent createContentIntent(String type)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    private Intent createImageCaptureIntent()
    {
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is <external storage>/DCIM/browser-photos/<current millis>.jpg. The millisecond
        // name keeps each capture in its own file.
        String dcim = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM;
        File pg = new File(dcim);
        File folder = new File(pg.getAbsolutePath() + File.separator + "browser-photos");
        if (!folder.exists())
        {
            if (!folder.mkdirs())
            {

            }
        }
        cameraFilePath = folder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        // Inserting a MediaStore row for the path yields the content Uri passed as EXTRA_OUTPUT,
        // so the camera writes the full image there instead of returning a thumbnail.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, cameraFilePath);
        cameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return imageCapture;
    }

    /**
     * No output location is set, so the result Uri comes from the returned intent's data.
     */
    private Intent createVideoCaptureIntent()
    {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioCaptureIntent()
    {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    // Returns true when storage may be written; otherwise requests the permission and returns false
    private boolean hasStoragePermission()
    {
        try
        {
            // Below Android M, permissions are granted at install, so no runtime check is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ActivityCompat.checkSelfPermission(mActivity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            // The request is asynchronous, so this call still returns false. The current upload is
            // answered with null even if the user grants the permission afterwards.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    18);
        }
        catch (Exception e)
        {

        }

        // Reached when the permission is missing or any exception occurred, so either case counts
        // as not granted.
        return false;
    }
}
