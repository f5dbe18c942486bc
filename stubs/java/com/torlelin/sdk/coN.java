// Stand-in for the analytics SDK's preference store class; only its exception type is used in code.
package com.torlelin.sdk;

public final class coN {

    public static final class ConfigException extends Exception {
    }
}
