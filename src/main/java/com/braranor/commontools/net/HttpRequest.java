package com.braranor.commontools.net;

import com.braranor.commontools.utils.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.e;
import okhttp3.f;
import okhttp3.q;
import okhttp3.u;
import okhttp3.x;
import okhttp3.z;

/**
 *
 * OKHttp
 */

public class HttpRequest {
    private static HttpRequest instance = new HttpRequest();
    private final x mOkHttpClient;

    /**
     * One client shared by every request; each of the three timeouts is set to 15 seconds.
     */
    private HttpRequest(){
        x.a builder = new x.a();
        builder.a(15, TimeUnit.SECONDS);
        builder.b(15, TimeUnit.SECONDS);
        builder.c(15, TimeUnit.SECONDS);
        mOkHttpClient = builder.a();
    }

    public x getOkHttpClient(){
        return mOkHttpClient;
    }

    public static HttpRequest getInstance(){
        return instance;
    }


    public void getForString(String url, StringCallback sCallback){
        getForString(url, null, sCallback);
    }

    /**
     * Null or empty params leave the url untouched. Null values are sent as empty strings, so
     * "a"->null becomes "a=". Only values are URL-encoded, keys go in as given.
     */
    public void getForString(String url, Map<String, String> params,
                             final StringCallback callback){
        if(params != null && !params.isEmpty()){
            StringBuilder sb = new StringBuilder(url);
            sb.append('?');
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    if(value == null){
                        value = "";
                    }
                    sb.append(entry.getKey())
                            .append('=')
                            .append(URLEncoder.encode(value, "UTF-8"))
                            .append('&');
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Drops the trailing '&' added after the last pair, e.g. "u?a=1&b=2&" becomes
            // "u?a=1&b=2".
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        z request = new z.a()
                .a(url)
                .a()
                .b();
        e call = mOkHttpClient.a(request);
        call.a(new f(){

            @Override
            public void onFailure(e call, IOException e) {
                // Network errors have no HTTP status, so -1 stands in as the error code.
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(e call, ab response) {
                // A cancelled call, a non-success status or an empty body all count as failure and
                // report the status code and message.
                if(call.d() || !response.c() || response.g() == null){
                    sendFailureMessage(callback, response.b(), response.d());
                    return;
                }
                try {
                    sendSuccessMessage(callback, response.g().f());
                } catch (Exception e) {
                    sendFailureMessage(callback, response.b(), response.d());
                } finally {
                    // The response is closed whether reading the body worked or not.
                    response.close();
                }
            }
        });
    }

    public void postForString(String url, final StringCallback sCallback){
        postForString(url, null, null, sCallback);
    }

    /**
     * Headers are added as given; params are sent as a form body, with null values turned into
     * empty strings.
     */
    public void postForString(String url, Map<String, String> headers,
                              Map<String, String> params, final StringCallback callback){
        z.a builder = new z.a();
        if(headers != null && !headers.isEmpty()){
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.b(entry.getKey(), entry.getValue());
            }
        }
        q.a paramBuilder = new q.a();
        if(params != null && !params.isEmpty()){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if(value == null){
                    value = "";
                }
                paramBuilder.a(entry.getKey(), value);
            }
        }
        z request = builder.a(url)
                .a(paramBuilder.a())
                .b();
        e call = mOkHttpClient.a(request);
        call.a(new f(){

            @Override
            public void onFailure(e call, IOException e) {
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(e call, ab response) {
                if(call.d() || !response.c() || response.g() == null){
                    sendFailureMessage(callback, response.b(), response.d());
                    return;
                }
                try {
                    sendSuccessMessage(callback, response.g().f());
                } catch (Exception e) {
                    sendFailureMessage(callback, response.b(), response.d());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Writes the body to destFile/fileName, replacing any file already there. When the body is
     * null neither callback method is called.
     */
    public void downloadFileAsyn(String url, final String destFile, final String fileName, final StringCallback callback){
        z request = new z.a()
                .a(url)
                .b();
        e call = mOkHttpClient.a(request);
        call.a(new f() {

            @Override
            public void onFailure(e call, IOException e) {
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(e call, ab response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try{
                    if(response.g() != null){
                        is = response.g().c();
                        File file = new File(destFile, fileName);
                        fos = new FileOutputStream(file);
                        // Copies in 2 KB chunks until the stream ends.
                        while ((len=is.read(buf))!=-1){
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        sendSuccessMessage(callback, file.getAbsolutePath());
                    }
                }catch (IOException e){
                    // Only IO errors are reported here; the callback gets the HTTP status and the
                    // exception message.
                    sendFailureMessage(callback, response.b(), e.getMessage());
                }finally {
                    if(is!=null){
                        is.close();
                    }
                    if(fos!=null){
                        fos.close();
                    }
                }
            }
        });
    }

    /**
     * Callbacks always run on the main thread, never on the network thread. A null callback is
     * ignored.
     */
    private void sendSuccessMessage(final StringCallback callback, final String result){
        if(callback == null){
            return;
        }
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void sendFailureMessage(final StringCallback callback, final int errCode, final String errMsg){
        if(callback == null){
            return;
        }
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    static class CustomInterceptor implements u {
        @Override
        public ab intercept(u.a chain) {
            z req = chain.a();

            return chain.a(req);
        }
    }

}
