// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.Container, which no registry
// here serves: a container's id and its definition as read from the app's raw default container.
package com.google.android.gms.tagmanager;

public final class Container {
    private final String containerId;
    private final String definition;

    Container(String containerId, String definition) {
        this.containerId = containerId;
        this.definition = definition;
    }
}
