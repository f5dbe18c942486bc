package io.realm.exceptions;

/**
 * Stand-in for Realm 0.8x's io.realm.exceptions.RealmMigrationNeededException: unchecked, thrown by
 * a proxy's validateTable when the stored schema lacks its table or a field.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String detailMessage) {
        super(detailMessage);
    }
}
