// Stand-in for the analytics SDK's exception for a logged problem.
package com.torlelin.sdk;

final class LogException extends Exception {

    LogException(String message) {
        super(message);
    }
}
