package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm 0.8x's io.realm.RealmList. Made with new, it is a plain list; from a proxy,
 * it is the row's live link list: add() links an object already stored in the same Realm, clear()
 * unlinks every object without deleting it, and a deleted object drops out of it.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;
    private final List<E> unmanaged;

    public RealmList() {
        this.clazz = null;
        this.view = null;
        this.realm = null;
        this.unmanaged = new ArrayList<E>();
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
        this.unmanaged = null;
    }

    @Override
    public boolean add(E object) {
        modCount++;
        if (view == null) {
            return unmanaged.add(object);
        }
        realm.checkIfValid();
        if (object.row == null || object.row.getTable() != view.getTargetTable()) {
            throw new IllegalArgumentException("Only objects stored in this Realm can be added to its lists");
        }
        view.add(object.row.getIndex());
        return true;
    }

    @Override
    public E get(int location) {
        if (view == null) {
            return unmanaged.get(location);
        }
        realm.checkIfValid();
        return realm.get(clazz, view.getRow(location));
    }

    @Override
    public int size() {
        if (view == null) {
            return unmanaged.size();
        }
        realm.checkIfValid();
        return (int) view.size();
    }

    @Override
    public void clear() {
        modCount++;
        if (view == null) {
            unmanaged.clear();
            return;
        }
        realm.checkIfValid();
        view.clear();
    }
}
