package com.drateno.android.ops.net;

public class Yodo1SDKResponse {

    private final String responseString;

    public Yodo1SDKResponse(String responseString) {
        this.responseString = responseString;
    }

    /** The answer's text, null where there was none. */
    public String getResponseString() {
        return responseString;
    }
}
