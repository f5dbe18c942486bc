// Stand-in for the analytics SDK's callback for a changed configuration.
package com.torlelin.sdk;

public interface ConfigChangeListener {

    void onConfigChanged();
}
