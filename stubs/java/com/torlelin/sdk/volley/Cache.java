// Stand-in for the analytics SDK's repackaged copy of Volley's Cache: only its entry, a response's
// body and headers.
package com.torlelin.sdk.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
