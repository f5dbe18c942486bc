package io.realm.exceptions;

/**
 * Stand-in for Realm 0.8x's io.realm.exceptions.RealmException: the unchecked error the Realm
 * stand-in and the generated proxies throw.
 */
public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
