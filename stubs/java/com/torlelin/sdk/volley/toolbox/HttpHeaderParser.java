// Stand-in for the analytics SDK's repackaged copy of Volley's HttpHeaderParser: the charset of a
// response and its cache entry.
package com.torlelin.sdk.volley.toolbox;

import com.torlelin.sdk.volley.Cache;
import com.torlelin.sdk.volley.NetworkResponse;

import java.util.Map;

public final class HttpHeaderParser {

    // HTTP's default charset for text when Content-Type names none
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private HttpHeaderParser() {
    }

    public static String parseCharset(Map<String, String> headers) {
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                }
            }
        }
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // Keeps body and headers only; Volley also derives expiry and ETag.
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
