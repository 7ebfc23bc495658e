package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for xUtils 2's RequestParams: query string parameters and form body parameters, encoded as UTF-8.
 */
public class RequestParams {

    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    public void addQueryStringParameter(String name, String value) {
        add(query, name, value);
    }

    /** A form field sent in the request body (application/x-www-form-urlencoded). */
    public void addBodyParameter(String name, String value) {
        add(body, name, value);
    }

    private static void add(StringBuilder to, String name, String value) {
        try {
            to.append('&').append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form body ("a=1&b=2"), or null when no body parameter was added. */
    public String body() {
        return body.length() == 0 ? null : body.substring(1);
    }

    /** The url with these parameters added to its query string. */
    public String appendTo(String url) {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" + query.substring(1) : query.toString());
    }
}
