/*
 * Builds string requests for Yodo1HttpManage. The one-argument form uses GET, and headers or a
 * body are added afterwards on the Request.
 */
package com.drateno.nohttp;

import com.drateno.nohttp.rest.Request;

/**
 * Makes the requests that Yodo1HttpManage sends.
 */
public class NoHttp {

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }
}
