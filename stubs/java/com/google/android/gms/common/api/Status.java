// Stand-in for Google Play Services' com.google.android.gms.common.api.Status, which no registry
// here serves.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only 0 succeeds; Play Services also accepts negative codes.
     */
    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
