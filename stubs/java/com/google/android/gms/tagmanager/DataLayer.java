// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.DataLayer, which no registry
// here serves. The app only holds it; nothing is pushed to it.
package com.google.android.gms.tagmanager;

public final class DataLayer {
    DataLayer() {
    }
}
