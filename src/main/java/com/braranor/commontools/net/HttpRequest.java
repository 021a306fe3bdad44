/*
 * Wraps one shared OkHttpClient, with 15-second connect, read and write timeouts, for asynchronous
 * GET, form POST and file download requests. Each request method builds an okhttp Request,
 * enqueues it, and in the callback turns the outcome into either a result string or an error code
 * and message. Results pass through sendSuccessMessage and sendFailureMessage, which drop them
 * when the callback is null and otherwise hand them to HandlerUtils.postOnMainThread. Transport
 * failures report code -1, and HTTP errors report the response status code and message.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * OKHttp
 */

public class HttpRequest {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach the shared client.
     */
    private static HttpRequest instance = new HttpRequest();
    private final OkHttpClient mOkHttpClient;

    private HttpRequest(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * Exposes the shared client so callers can issue other requests with the same timeouts.
     */
    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient;
    }

    public static HttpRequest getInstance(){
        return instance;
    }


    public void getForString(String url, StringCallback sCallback){
        getForString(url, null, sCallback);
    }

    public void getForString(String url, Map<String, String> params,
                             final StringCallback callback){
        if(params != null && !params.isEmpty()){
            StringBuilder sb = new StringBuilder(url);
            sb.append('?');
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    // Null values become empty strings, so the pair is still sent as key=.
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
            // Removes the trailing '&' left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher threads, so this method returns at once
        // and results arrive only through the callback.
        call.enqueue(new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                // Network and timeout errors have no HTTP status, so -1 marks them.
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Cancelled calls, non-2xx statuses and missing bodies are all reported as
                // failures with the status code and message. The response is closed here because
                // its body is never read.
                if(call.isCanceled() || !response.isSuccessful() || response.body() == null){
                    sendFailureMessage(callback, response.code(), response.message());
                    response.close();
                    return;
                }
                try {
                    // string() reads the whole body into memory. If that read fails, the catch
                    // reports the still-successful status code and message as a failure.
                    sendSuccessMessage(callback, response.body().string());
                } catch (Exception e) {
                    sendFailureMessage(callback, response.code(), response.message());
                } finally {
                    // Closing in finally releases the connection on both the success and the
                    // exception paths.
                    response.close();
                }
            }
        });
    }

    public void postForString(String url, final StringCallback sCallback){
        postForString(url, null, null, sCallback);
    }

    /**
     * Headers are added with addHeader, which keeps repeated names. Params form an
     * application/x-www-form-urlencoded body, with null values sent as empty strings.
     */
    public void postForString(String url, Map<String, String> headers,
                              Map<String, String> params, final StringCallback callback){
        Request.Builder builder = new Request.Builder();
        if(headers != null && !headers.isEmpty()){
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // With no params the body is an empty form, so the request is still a POST.
        FormBody.Builder paramBuilder = new FormBody.Builder();
        if(params != null && !params.isEmpty()){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if(value == null){
                    value = "";
                }
                paramBuilder.add(entry.getKey(), value);
            }
        }
        Request request = builder.url(url)
                .post(paramBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(call.isCanceled() || !response.isSuccessful() || response.body() == null){
                    sendFailureMessage(callback, response.code(), response.message());
                    response.close();
                    return;
                }
                try {
                    sendSuccessMessage(callback, response.body().string());
                } catch (Exception e) {
                    sendFailureMessage(callback, response.code(), response.message());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Streams the response body into destFile/fileName in 2048-byte chunks and reports the file's
     * absolute path on success. The directory must already exist; otherwise FileOutputStream
     * throws and the callback gets a failure.
     */
    public void downloadFileAsyn(String url, final String destFile, final String fileName, final StringCallback callback){
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendFailureMessage(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try{
                    // A non-2xx status is reported before any file is created.
                    if(!response.isSuccessful()){
                        sendFailureMessage(callback, response.code(), response.message());
                        response.close();
                        return;
                    }
                    if(response.body() != null){
                        is = response.body().byteStream();
                        File file = new File(destFile, fileName);
                        // Replaces any existing file with the same name.
                        fos = new FileOutputStream(file);
                        while ((len=is.read(buf))!=-1){
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        sendSuccessMessage(callback, file.getAbsolutePath());
                    }
                }catch (IOException e){
                    // Errors while opening, reading or writing report the response status code
                    // together with the exception message, not the response message.
                    sendFailureMessage(callback, response.code(), e.getMessage());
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
     * A null callback silently drops the result. Otherwise delivery is posted through
     * HandlerUtils, so the callback does not run on the OkHttp thread.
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

    /**
     * Failure counterpart of sendSuccessMessage, with the same null handling and posting.
     */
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

    /**
     * Forwards each request unchanged to the next link in the chain.
     */
    static class CustomInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request req = chain.request();

            return chain.proceed(req);
        }
    }

}
