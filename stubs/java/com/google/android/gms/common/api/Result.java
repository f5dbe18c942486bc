// Stand-in for Google Play Services' com.google.android.gms.common.api.Result, which no registry
// here serves.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
