// Stand-in for Google Play Services' com.google.android.gms.common.api.PendingResult, which no
// registry here serves. The stand-ins make their result before handing this out, so the callback
// always runs later through the main looper, well within any timeout.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback, long time, TimeUnit units) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
