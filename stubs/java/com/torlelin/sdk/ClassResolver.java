// Stand-in for the analytics SDK's class lookup by name.
package com.torlelin.sdk;

final class ClassResolver {

    private ClassResolver() {
    }

    static Class<?> resolve(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
