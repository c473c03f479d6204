package com.drateno.nohttp.rest;

import com.drateno.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = body.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("request body unreadable", e);
        }
        this.body = out.toByteArray();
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
