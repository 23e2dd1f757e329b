// Stand-in for the utility library's Volley helper: sends requests on one Volley queue per application context.
package com.xuyang.utilcode.vendor.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

public class XY_VolleyRequest<T> {

    private static RequestQueue queue;
    private static Context queueContext;
    private final Context context;

    public XY_VolleyRequest(Context context) {
        this.context = context;
    }

    /**
     * Sends a request whose answer is read as text, in the response's charset or else UTF-8.
     * params go into the query for GET and DELETE, into the form body otherwise; both maps may be null.
     */
    public void stringRequest(int method, String url, final Map<String, String> params, final Map<String, String> headers,
                              int timeoutMs, XY_VolleyCallBackListener<String> listener) {
        if (params != null && (method == Request.Method.GET || method == Request.Method.DELETE)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        send(new StringRequest(method, url, listener::onSuccessResponse, listener::onErrorResponse) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                return Response.success(new String(response.data, Charset.forName(charset)), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? Collections.emptyMap() : headers;
            }
        }, timeoutMs);
    }

    /**
     * Sends jsonObject as the JSON body (may be null) and hands back the JSON answer.
     */
    public void jsonObjectRequest(int method, String url, JSONObject jsonObject, final Map<String, String> headers,
                                  int timeoutMs, XY_VolleyCallBackListener<JSONObject> listener) {
        send(new JsonObjectRequest(method, url, jsonObject, listener::onSuccessResponse, listener::onErrorResponse) {
            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? Collections.emptyMap() : headers;
            }
        }, timeoutMs);
    }

    private void send(Request<?> request, int timeoutMs) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue(context).add(request);
    }

    /**
     * The queue of this application context; a new application context gets a new queue and the old one stops.
     */
    private static synchronized RequestQueue queue(Context context) {
        Context application = context.getApplicationContext();
        if (queue == null || queueContext != application) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(application);
            queueContext = application;
        }
        return queue;
    }
}
