/*
 * Adapts WebChromeClient callbacks for a page into calls on a WebChromeCallback set with
 * setListener, mostly passing arguments through and dropping the WebView. Return values from the
 * listener go straight back to WebView, so the listener decides whether JS dialogs, new windows,
 * console messages and file choosers are handled. The openFileChooser overloads all end in one
 * listener call, and the permission callbacks fall back to WebChromeClient's default handling.
 * setListener must be called before WebView fires callbacks, since most methods call the listener
 * without a null check.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.apis.WebChromeCallback;

public class ChromeClientBridge extends WebChromeClient {

    private KWebView2 handler;
    private WebChromeCallback listener;


    public ChromeClientBridge(KWebView2 handler) {
        this.handler = handler;
    }


    public void setListener(WebChromeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        listener.onReceivedIcon(icon);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        listener.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View paramView, int paramInt, CustomViewCallback paramCustomViewCallback) {
        // The orientation overload goes to its own listener method along with the requested
        // orientation.
        listener.onShowCustomViewWithOrientation(paramView,paramInt,paramCustomViewCallback);
    }

    @Override
    public void onHideCustomView() {
        listener.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
          // The listener's result goes back to WebView; true means it will deliver a new WebView
          // through resultMsg.
          return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView view) {
        listener.onCloseWindow();
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true tells WebView that the listener handles the dialog and will confirm or
        // cancel the JsResult; the confirm, prompt and unload variants below follow the same rule.
        return listener.onJsAlert(url,message,result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return listener.onJsConfirm(url,message,result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return listener.onJsPrompt(url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return listener.onJsBeforeUnload(url,message,result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String paramString, GeolocationPermissions.Callback paramCallback) {
        listener.onGeolocationPermissionsShowPrompt(paramString, paramCallback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        listener.onExitFullscreen();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Defers to WebChromeClient's default, which denies the request.
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public boolean onJsTimeout() {
        return listener.isVideoFullscreen();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        return listener.onConsoleMessage(cm);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Guarded, so this does nothing while no listener is set; capture is always passed as an
        // empty string.
        if(listener!=null) {
            listener.openFileChooser(uploadMsg, acceptType, "");
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The one-argument form passes an empty accept type.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The three-argument form drops capture and goes through the two-argument form.
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * 文件上传回调
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Forwards only when a listener is set and on API 21 or later; otherwise returns true
        // without calling valueCallback.
        if(listener!=null&& Build.VERSION.SDK_INT >= 21){
            return listener.onShowFileChooser(valueCallback,fileChooserParams);
        }
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The listener supplies the poster shown before a video plays, and below the view shown
        // while it loads.
        return listener.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return listener.getVideoLoadingProgressView();
    }


}
