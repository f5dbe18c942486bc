// Stand-in for the analytics SDK's repackaged copy of Volley's ParseError: a response that could not be parsed.
package com.torlelin.sdk.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
