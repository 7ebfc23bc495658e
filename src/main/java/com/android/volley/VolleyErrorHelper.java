/*
 * Turns a Volley error object into a user-facing message. Timeouts are checked first, then server
 * or auth failures, whose text depends on the HTTP status, then network or no-connection errors.
 * Anything else, including null (instanceof is false for null), gets the generic fallback text.
 */
package com.android.volley;

public class VolleyErrorHelper {

    public VolleyErrorHelper() {
    }

    public static String getMessage(Object error) {
        if (error instanceof TimeoutError) {
            return "连接服务器失败~!";
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return "无网络连接~!";
        }
        return "网络异常,请稍后再试~!";
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Only called for ServerError or AuthFailureError, so the cast holds. For 404, 422 and 401 the
     * error's own message is returned, any other status gets the server-failure text, and a
     * missing response gets the generic text.
     */
    private static String handleServerError(Object err) {
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        String msg;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                    msg = error.getMessage();
                    break;
                case 422:
                    msg = error.getMessage();
                    break;
                case 401:
                    msg = error.getMessage();
                    break;
                default:
                    msg = "连接服务器失败~!";
                    break;
            }
        } else {
            msg = "网络异常,请稍后再试~!";
        }
        return msg;
    }
}
