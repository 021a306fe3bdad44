/*
 * Receives the platform WebViewClient callbacks for one AndroidWebViewImpl and forwards each to
 * the WebViewCallback set through setCallback, turning platform objects into strings or adapters.
 * Page start and finish also push the URL back into the wrapper through setCurrentUrl. callback is
 * used without a null check, so setCallback must run before the view loads anything.
 */
package com.braranor.sumebrowser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranor.sumebrowser.core.apis.PageState;
import com.braranor.sumebrowser.core.apis.WebViewCallback;

/** Forwards android.webkit.WebViewClient callbacks to the browser's WebViewCallback. */
public class DelegatingWebViewClient extends WebViewClient {

  private AndroidWebViewImpl webViewImpl;
  private WebViewCallback callback;

  /**
   * Presents an HTTP auth request as a PageState: put proceeds with the given credentials, reset
   * cancels, getUrl returns the host and getTitle returns the realm.
   */
  private class HttpAuthHandlerAdapter implements PageState {
    private HttpAuthHandler handler;
    private String host;
    private String realm;

    HttpAuthHandlerAdapter(HttpAuthHandler handler, String host, String realm) {
      this.handler = handler;
      this.host = host;
      this.realm = realm;
    }

    @Override
    public void put(String username, String password) {
      handler.proceed(username, password);
    }

    @Override
    public void reset() {
      handler.cancel();
    }

    @Override
    public String getUrl() {
      return host;
    }

    @Override
    public String getTitle() {
      return realm;
    }
  }

  public DelegatingWebViewClient(AndroidWebViewImpl webViewImpl) {
    this.webViewImpl = webViewImpl;
  }

  public void setCallback(WebViewCallback callback) {
    this.callback = callback;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return callback.shouldOverrideUrlLoading2(url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The request is forwarded only above API 21; otherwise the superclass decides. The URL is
    // turned into a string by concatenating it with "".
    if (Build.VERSION.SDK_INT > 21)
      return callback.shouldOverrideUrlLoading2(request.getUrl() + "");
    else
      return super.shouldOverrideUrlLoading(view, request);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // The callback is notified first, and the wrapper's current URL is recorded after it.
    callback.onPageStarted2(url, favicon);
    webViewImpl.setCurrentUrl(url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    callback.onPageFinished2(url);
    webViewImpl.setCurrentUrl(url);
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    callback.onLoadResource2(url);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    return callback.shouldInterceptRequest2(url);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    // Uses the same version split as the request overload of shouldOverrideUrlLoading. A null
    // response lets the WebView load the resource itself.
    if (Build.VERSION.SDK_INT > 21)
      return callback.shouldInterceptRequest2(request.getUrl() + "");
    else
      return super.shouldInterceptRequest(view, request);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    callback.onReceivedError2(webViewImpl, errorCode, description, failingUrl);
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // Forwards only on API 23 and above with both request and error non-null; otherwise the error
    // is dropped. The description is turned into a string by concatenating it with "".
    if (Build.VERSION.SDK_INT > 22 && request != null && error != null) {
      callback.onReceivedError2(webViewImpl, error.getErrorCode(),
          error.getDescription() + "", request.getUrl().toString());
    }
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    callback.doUpdateVisitedHistory2(url, isReload);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    callback.onReceivedSslError2(handler, error);
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
      String realm) {
    // Wraps the handler so the callback can answer with credentials or cancel.
    callback.onPageStateUpdated(new HttpAuthHandlerAdapter(handler, host, realm));
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    // The callback's return value decides whether the WebView skips handling this key event.
    return callback.onUnhandledKeyEvent(event);
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    callback.onScaleChanged2(oldScale, newScale);
  }
}
