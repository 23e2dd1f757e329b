/*
 * Serves the update library's HttpManager calls with Volley. GET and POST become StringRequests,
 * and download becomes a custom Request that writes the body to a file. Every request goes through
 * one static queue that the synchronized queue() creates lazily. Responses are delivered the way
 * Volley's default delivery does it, on the main thread.
 */
package com.prinerio.smartlamppost.vendor.appupdate.http;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * app更新的网络请求，用 Volley 实现
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    /**
     * queueLooper records the main looper that the queue was built under; a different one makes
     * queue() build a new queue.
     */
    private static RequestQueue queue;
    private static Looper queueLooper;

    /**
     * One queue without disk cache (so it needs no context), made anew when the main looper changed.
     */
    private static synchronized RequestQueue queue() {
        if (queue == null || queueLooper != Looper.getMainLooper()) {
            // The old queue is stopped so its dispatcher threads end before a new queue replaces
            // it.
            if (queue != null) {
                queue.stop();
            }
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queueLooper = Looper.getMainLooper();
            queue.start();
        }
        return queue;
    }

    /**
     * params go into the query string.
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        send(Request.Method.GET, builder.build().toString(), null, callBack);
    }

    /**
     * params go into the form body.
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        send(Request.Method.POST, url, params, callBack);
    }

    private void send(int method, String url, final Map<String, String> params, final Callback callBack) {
        // Success and error go straight to the library's Callback, with the error passed as its
        // toString text.
        queue().add(new StringRequest(method, url, callBack::onResponse, error -> callBack.onError(error.toString())) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The charset comes from Content-Type and falls back to UTF-8; for example, a
                // response sent with charset=GBK is decoded as GBK.
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                return Response.success(new String(response.data, Charset.forName(charset)), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() {
                // For a GET, params is null, because asyncGet has already put them into the URL.
                return params;
            }
        });
    }

    /**
     * Writes the whole answer to path/fileName, then reports it.
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        final File file = new File(path, fileName);
        // onBefore runs before the request is even queued.
        callback.onBefore();
        Request<File> request = new Request<File>(Request.Method.GET, url, error -> callback.onError(error.toString())) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // Runs on a network thread, with the whole body already in memory as
                // response.data, so it is written in one go with no intermediate progress.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                } catch (IOException e) {
                    // A write failure becomes a Volley error, which reaches callback.onError.
                    return Response.error(new VolleyError(e));
                }
                return Response.success(file, null);
            }

            @Override
            protected void deliverResponse(File response) {
                // Progress is reported once, as 1f (complete), together with the file's size in
                // bytes.
                callback.onProgress(1f, response.length());
                callback.onResponse(response);
            }
        };
        // Sets a 60 s timeout, 0 retries and a backoff of 1f, so a failed download is not retried.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue().add(request);
    }
}
