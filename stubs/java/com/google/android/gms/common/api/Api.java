// Stand-in for Google Play Services' com.google.android.gms.common.api.Api, which no registry here
// serves: a token naming an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
