// Stand-in for the analytics SDK's flag that the server's configuration sets.
package com.torlelin.sdk;

final class ConfigFlags {

    static boolean flag;

    private ConfigFlags() {
    }

    static void setFlag(boolean value) {
        flag = value;
    }
}
