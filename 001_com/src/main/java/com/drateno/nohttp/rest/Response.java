package com.drateno.nohttp.rest;

/**
 * The answer to a Request.
 *
 * @param <T> the type of its result
 */
public class Response<T> {

    private final int responseCode;
    private final T result;

    public Response(int responseCode, T result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    /** The HTTP status, 0 where the request got no answer. */
    public int responseCode() {
        return responseCode;
    }

    /** The answer's body, null where there was none. */
    public T get() {
        return result;
    }
}
