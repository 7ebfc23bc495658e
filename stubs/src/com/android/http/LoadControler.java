package com.android.http;

import com.android.volley.Request;

/** Stand-in for the com.android.http wrapper's handle of one request that RequestManager.get hands back. */
public class LoadControler {

    final Request<?> request;

    LoadControler(Request<?> request) {
        this.request = request;
    }
}
