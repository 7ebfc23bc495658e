package com.android.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the unpublished com.android.http Volley wrapper: a GET, or a POST of a form body
 * (application/x-www-form-urlencoded, UTF-8), on a Volley queue; the reply is decoded as UTF-8 and the listener
 * hears onSuccess or onError on the main thread with the actionId given to get or post.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private RequestQueue queue;

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, String responseHead, int actionId);

        void onError(String errorMsg, String responseHead, int actionId);
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public LoadControler get(String url, final RequestListener listener, final int actionId) {
        return send(Request.Method.GET, url, null, listener, actionId);
    }

    /** A POST of body, the form ("a=1&b=2", its values already URL-encoded). */
    public LoadControler post(String url, String body, final RequestListener listener, final int actionId) {
        return send(Request.Method.POST, url, body, listener, actionId);
    }

    private LoadControler send(int method, String url, final String body, final RequestListener listener,
                               final int actionId) {
        final String[] head = {""};
        Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response, head[0], actionId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Map<String, String> headers = error.networkResponse == null ? null : error.networkResponse.headers;
                listener.onError(VolleyErrorHelper.getMessage(error), headers == null ? "" : headers.toString(), actionId);
            }
        }) {
            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                head[0] = String.valueOf(response.headers);
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        listener.onRequest();
        queue.add(request);
        return new LoadControler(request);
    }
}
