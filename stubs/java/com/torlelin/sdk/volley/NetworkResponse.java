// Stand-in for the analytics SDK's repackaged copy of Volley's NetworkResponse: a response's body and headers.
package com.torlelin.sdk.volley;

import java.util.Map;

public final class NetworkResponse {

    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
