package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm 0.8x's io.realm.RealmQuery. Conditions in a row must all hold; or() starts
 * another set of them, so within a group AND binds tighter than OR: beginGroup() a b or() c d
 * endGroup() selects (a AND b) OR (c AND d).
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    // Each group is a list of alternatives, each alternative a list of conditions that must all hold.
    private final Deque<List<List<Predicate<Row>>>> groups = new ArrayDeque<List<List<Predicate<Row>>>>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, ColumnType.STRING, value);
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return equalTo(fieldName, ColumnType.INTEGER, (long) value);
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        return equalTo(fieldName, ColumnType.BOOLEAN, value);
    }

    private RealmQuery<E> equalTo(String fieldName, ColumnType type, Object value) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1 || table.getColumnType(column) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type + " does not exist in " + table.getName());
        }
        return add(row -> value == null ? row.getValue(column) == null : value.equals(row.getValue(column)));
    }

    private RealmQuery<E> add(Predicate<Row> condition) {
        List<List<Predicate<Row>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Row>>> group = new ArrayList<List<Predicate<Row>>>();
        group.add(new ArrayList<Predicate<Row>>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Row>>> group = groups.peek();
        if (group.get(group.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing left-hand side of or()");
        }
        group.add(new ArrayList<Predicate<Row>>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        return add(condition(groups.pop()));
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        return new RealmResults<E>(realm, clazz, table, table.findAll(condition(groups.peek())));
    }

    private static Predicate<Row> condition(List<List<Predicate<Row>>> group) {
        if (group.size() > 1 && group.get(group.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing right-hand side of or()");
        }
        return row -> {
            for (List<Predicate<Row>> alternative : group) {
                boolean all = true;
                for (Predicate<Row> condition : alternative) {
                    all = all && condition.test(row);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }
}
