/*
 * Receives the chrome events of one web view and answers the few questions it asks back: title,
 * icon and progress changes, custom views shown and hidden, windows opened and closed, JavaScript
 * alert, confirm, prompt and before-unload dialogs, geolocation prompts, console messages and file
 * choosers. The getters supply a default video poster and a view shown while video loads, and
 * isVideoFullscreen reports fullscreen state.
 */
package com.braranor.sumebrowser.core.apis;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Chrome events of one web view, as ChromeClientBridge hands them on.
 */
public interface WebChromeCallback {

    void onReceivedTitle(String title);

    void onReceivedIcon(Bitmap icon);

    void onProgressChanged(int newProgress);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Like onShowCustomView, with the screen orientation the page asks for.
     */
    void onShowCustomViewWithOrientation(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onCloseWindow();

    boolean onJsAlert(String url, String message, JsResult result);

    boolean onJsConfirm(String url, String message, JsResult result);

    boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsBeforeUnload(String url, String message, JsResult result);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    void onExitFullscreen();

    boolean isVideoFullscreen();

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

    /**
     * Array form of the file chooser; openFileChooser is the single-URI form.
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();
}
