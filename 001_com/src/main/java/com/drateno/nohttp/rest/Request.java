package com.drateno.nohttp.rest;

import com.drateno.nohttp.RequestMethod;
import com.drateno.sdk.kit.Yodo1CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: its address, method, headers and body, as the caller gives them.
 *
 * @param <T> the type of the answer's result
 */
public class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;
    private String contentType;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setDefineRequestBody(String body, String contentType) {
        this.body = body.getBytes(StandardCharsets.UTF_8);
        this.contentType = contentType;
    }

    /** Reads the stream to its end now, and closes it. */
    public void setDefineRequestBody(InputStream body, String contentType) {
        try {
            this.body = Yodo1CommonUtils.readBytes(body);
        } catch (IOException e) {
            throw new IllegalArgumentException("request body unreadable", e);
        }
        this.contentType = contentType;
    }

    /** null without a body */
    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
