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
 * Stand-in for the unpublished com.android.http Volley wrapper: a GET on a Volley queue whose body is decoded as
 * UTF-8; the listener hears onSuccess or onError on the main thread with the actionId given to get.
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
        final String[] head = {""};
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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
