// Stand-in for the analytics SDK's repackaged copy of Volley's VolleyError.
package com.torlelin.sdk.volley;

public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
