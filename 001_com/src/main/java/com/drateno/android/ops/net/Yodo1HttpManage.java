package com.drateno.android.ops.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's HTTP requests off the calling thread and tells their listeners on the main
 * thread.
 */
public class Yodo1HttpManage {

    private static final String TAG = "[Yodo1HttpManage] ";
    private static final Yodo1HttpManage instance = new Yodo1HttpManage();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static Yodo1HttpManage getInstance() {
        return instance;
    }

    /**
     * Called before the first request. The connections need no set-up of their own.
     */
    public void initHttp(Context context) {
        YLog.d(TAG + "initHttp");
    }

    /**
     * Sends the request with its method, headers and body, then calls onSucceed for a 2xx answer
     * and onFailed for any other answer or none.
     *
     * @param what handed back to the listener
     * @param showLoading passed by the callers, who all show nothing while waiting
     */
    public void connect(final int what, final Request<String> request, final HttpListener<String> listener,
                            boolean showLoading) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = send(request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = response.responseCode();
                        if (code >= 200 && code < 300) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }

    private static Response<String> send(Request<String> request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null && request.getRequestMethod() == RequestMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response<>(code, in == null ? null : new String(Yodo1CommonUtils.readBytes(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            YLog.d(TAG + request.url() + " failed: " + e);
            return new Response<>(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param type the kind of answer the caller expects; every answer here is text
     */
    public Yodo1SDKResponse getResponseObject(int type, Response<String> response) {
        return new Yodo1SDKResponse(response.get());
    }
}
