package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.Response;

/**
 * Told on the main thread how a request that Yodo1HttpManage sent ended.
 */
public interface HttpListener<T> {

    /** The server answered with a 2xx status. */
    void onSucceed(int what, Response<T> response);

    /** Any other status, or no answer. */
    void onFailed(int what, Response<T> response);
}
