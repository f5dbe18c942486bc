// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.ContainerHolder, which no
// registry here serves. There is no Tag Manager server to fetch a newer container from, so
// refresh() keeps the container that was loaded.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class ContainerHolder implements Result {
    private final Container container;
    private final Status status;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void refresh() {
    }
}
