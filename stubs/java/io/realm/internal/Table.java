package io.realm.internal;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.Table: one class's rows, kept in memory. A row is an
 * array of cells; a deleted row leaves a null in its place, so a row's index never changes and is
 * never given to another row. Unset cells read as "", 0, false or the epoch, and a LINK_LIST cell
 * holds the indices of the rows it links to in the target table.
 */
public class Table {

    public static final long NO_PRIMARY_KEY = -2;

    final ImplicitTransaction group;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final Set<Long> indexedColumns = new HashSet<Long>();
    private long primaryKey = NO_PRIMARY_KEY;
    private List<Object[]> rows = new ArrayList<Object[]>();

    Table(ImplicitTransaction group, String name) {
        this.group = group;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    public long addColumnLink(ColumnType type, String name, Table target) {
        synchronized (group) {
            columnNames.add(name);
            columnTypes.add(type);
            linkTargets.add(target);
            return columnNames.size() - 1;
        }
    }

    public long getColumnCount() {
        synchronized (group) {
            return columnNames.size();
        }
    }

    public String getColumnName(long column) {
        synchronized (group) {
            return columnNames.get((int) column);
        }
    }

    public ColumnType getColumnType(long column) {
        synchronized (group) {
            return columnTypes.get((int) column);
        }
    }

    /**
     * -1 when the table has no column of that name.
     */
    public long getColumnIndex(String name) {
        synchronized (group) {
            return columnNames.indexOf(name);
        }
    }

    /**
     * An empty name means the table has no primary key.
     */
    public void setPrimaryKey(String name) {
        synchronized (group) {
            if (name.length() == 0) {
                primaryKey = NO_PRIMARY_KEY;
                return;
            }
            long column = getColumnIndex(name);
            if (column == -1) {
                throw new IllegalArgumentException("No column '" + name + "' in " + this.name);
            }
            primaryKey = column;
        }
    }

    /**
     * The primary key's column, or NO_PRIMARY_KEY.
     */
    public long getPrimaryKey() {
        synchronized (group) {
            return primaryKey;
        }
    }

    public void setIndex(long column) {
        synchronized (group) {
            // This only records the column, while Realm builds a search index and rejects a column
            // that is not STRING.
            indexedColumns.add(column);
        }
    }

    public boolean hasIndex(long column) {
        synchronized (group) {
            return indexedColumns.contains(column);
        }
    }

    public Row getRow(long index) {
        return new Row(this, index);
    }

    /**
     * Adds a row of unset cells. On a table with a primary key, the key's unset value ("" or 0)
     * must not be taken yet.
     */
    public long addEmptyRow() {
        synchronized (group) {
            return addEmptyRowWithPrimaryKey(primaryKey == NO_PRIMARY_KEY ? null : unsetValue((int) primaryKey));
        }
    }

    /**
     * Adds a row whose primary key is value, a String or a whole number as the key's column
     * needs; no other row may hold that key.
     */
    public long addEmptyRowWithPrimaryKey(Object value) {
        synchronized (group) {
            Object[] cells = new Object[columnNames.size()];
            for (int column = 0; column < cells.length; column++) {
                cells[column] = unsetValue(column);
            }
            if (primaryKey != NO_PRIMARY_KEY) {
                if (columnTypes.get((int) primaryKey) == ColumnType.INTEGER && value instanceof Number) {
                    value = ((Number) value).longValue();
                } else if (columnTypes.get((int) primaryKey) != ColumnType.STRING || !(value instanceof String)) {
                    throw new IllegalArgumentException("Wrong primary key value for " + name + ": " + value);
                }
                checkUnique(primaryKey, value, -1);
                cells[(int) primaryKey] = value;
            }
            rows.add(cells);
            return rows.size() - 1;
        }
    }

    private Object unsetValue(int column) {
        switch (columnTypes.get(column)) {
            case STRING:
                return "";
            case INTEGER:
            case DATE:
                return 0L;
            case DOUBLE:
                return 0.0;
            case BOOLEAN:
                return false;
            default:
                return new ArrayList<Long>();
        }
    }

    private void checkUnique(long column, Object value, long exceptRow) {
        if (column != primaryKey) {
            return;
        }
        for (int row = 0; row < rows.size(); row++) {
            if (row != exceptRow && rows.get(row) != null && value.equals(rows.get(row)[(int) column])) {
                throw new RealmException("Primary key constraint broken. Value already exists: " + value);
            }
        }
    }

    /**
     * Deletes the row and drops it from every link list that points at it. A row that is already
     * deleted is left as it is.
     */
    public void removeRow(long index) {
        synchronized (group) {
            if (!isAttached(index)) {
                return;
            }
            // The slot is nulled rather than removed, so no other row's index shifts; Realm's own
            // Table.remove shifts the later rows up one index.
            rows.set((int) index, null);
            for (Table table : group.getTables()) {
                table.unlink(this, index);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void unlink(Table target, long index) {
        for (int column = 0; column < linkTargets.size(); column++) {
            if (linkTargets.get(column) != target) {
                continue;
            }
            for (Object[] cells : rows) {
                if (cells != null) {
                    ((List<Long>) cells[column]).remove(Long.valueOf(index));
                }
            }
        }
    }

    void removeAllRows() {
        for (int row = 0; row < rows.size(); row++) {
            rows.set(row, null);
        }
    }

    public boolean isAttached(long index) {
        synchronized (group) {
            return index >= 0 && index < rows.size() && rows.get((int) index) != null;
        }
    }

    Object get(long row, long column) {
        synchronized (group) {
            return cells(row)[(int) column];
        }
    }

    void set(long row, long column, Object value) {
        synchronized (group) {
            Object[] cells = cells(row);
            if (value != null) {
                checkUnique(column, value, row);
            }
            cells[(int) column] = value;
        }
    }

    private Object[] cells(long row) {
        if (!isAttached(row)) {
            throw new IllegalStateException("Row " + row + " of " + name + " has been deleted");
        }
        return rows.get((int) row);
    }

    Table getLinkTarget(long column) {
        synchronized (group) {
            return linkTargets.get((int) column);
        }
    }

    public long findFirstLong(long column, long value) {
        return findFirst(column, value);
    }

    public long findFirstString(long column, String value) {
        return findFirst(column, value);
    }

    private long findFirst(long column, Object value) {
        synchronized (group) {
            for (int row = 0; row < rows.size(); row++) {
                if (rows.get(row) != null && value != null && value.equals(rows.get(row)[(int) column])) {
                    return row;
                }
            }
            return -1;
        }
    }

    /**
     * The indices of the rows that meet the condition, in row order.
     */
    public List<Long> findAll(Predicate<Row> condition) {
        synchronized (group) {
            List<Long> found = new ArrayList<Long>();
            for (int row = 0; row < rows.size(); row++) {
                if (rows.get(row) != null && condition.test(getRow(row))) {
                    found.add((long) row);
                }
            }
            return found;
        }
    }

    /**
     * Orders the given row indices by one column; rows holding the same value keep their order.
     */
    public void sort(List<Long> rowIndices, final long column, boolean ascending) {
        synchronized (group) {
            if (columnTypes.get((int) column) == ColumnType.LINK_LIST) {
                throw new IllegalArgumentException("Cannot sort on the link list '" + columnNames.get((int) column) + "'");
            }
            Comparator<Long> order = new Comparator<Long>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Long a, Long b) {
                    Comparable<Object> first = (Comparable<Object>) get(a, column);
                    Object second = get(b, column);
                    if (first == null || second == null) {
                        return first == second ? 0 : (first == null ? -1 : 1);
                    }
                    return first.compareTo(second);
                }
            };
            rowIndices.sort(ascending ? order : order.reversed());
        }
    }

    @SuppressWarnings("unchecked")
    List<Object[]> copyRows() {
        List<Object[]> copy = new ArrayList<Object[]>();
        for (Object[] cells : rows) {
            Object[] cellsCopy = cells == null ? null : cells.clone();
            for (int column = 0; cellsCopy != null && column < cellsCopy.length; column++) {
                if (cellsCopy[column] instanceof List) {
                    cellsCopy[column] = new ArrayList<Long>((List<Long>) cellsCopy[column]);
                }
            }
            copy.add(cellsCopy);
        }
        return copy;
    }

    void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
