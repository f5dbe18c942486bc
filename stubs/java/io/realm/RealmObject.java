package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm 0.8x's io.realm.RealmObject, the base of the model classes. A model object
 * made with new is unmanaged and keeps its own fields; a generated proxy that the Realm hands out
 * has realm and row set and reads and writes that row.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * False for an unmanaged object, once its row is deleted, and once its Realm is closed.
     */
    public boolean isValid() {
        return row != null && !realm.isClosed() && row.isAttached();
    }
}
