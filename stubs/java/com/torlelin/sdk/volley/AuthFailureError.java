// Stand-in for the analytics SDK's repackaged copy of Volley's AuthFailureError.
package com.torlelin.sdk.volley;

public class AuthFailureError extends VolleyError {
}
