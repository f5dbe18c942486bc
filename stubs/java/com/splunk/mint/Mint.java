// Stand-in for Splunk Mint's com.splunk.mint.Mint, a crash-reporting service that no registry here
// serves and that is not rebuilt: starting a session does nothing.
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
