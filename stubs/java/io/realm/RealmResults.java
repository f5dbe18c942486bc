package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm 0.8x's io.realm.RealmResults: the rows a query found, in a list that sort()
 * reorders in place. Rows deleted since drop out of it; clear() deletes its rows from the Realm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    public static final boolean SORT_ORDER_DESCENDING = false;

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> rows;

    RealmResults(Realm realm, Class<E> clazz, Table table, List<Long> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        this.rows = rows;
    }

    private List<Long> rows() {
        realm.checkIfValid();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!table.isAttached(rows.get(i))) {
                rows.remove(i);
            }
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, table.getRow(rows().get(location)));
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Deletes every object in these results from the Realm.
     */
    @Override
    public void clear() {
        for (long row : rows()) {
            table.removeRow(row);
        }
        rows.clear();
    }

    /**
     * Orders these results by the field's values: ascending when true, else descending.
     */
    public void sort(String fieldName, boolean sortAscending) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.getName());
        }
        table.sort(rows(), column, sortAscending);
    }
}
