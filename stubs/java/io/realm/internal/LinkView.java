package io.realm.internal;

import java.util.List;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.LinkView: the live link list in one row's
 * LINK_LIST cell, holding the indices of rows of the target table. A deleted target row drops out
 * of it.
 */
public class LinkView {

    private final Table table;
    private final long row;
    private final long column;

    LinkView(Table table, long row, long column) {
        this.table = table;
        this.row = row;
        this.column = column;
    }

    @SuppressWarnings("unchecked")
    private List<Long> links() {
        return (List<Long>) table.get(row, column);
    }

    public Table getTargetTable() {
        return table.getLinkTarget(column);
    }

    public void add(long rowIndex) {
        synchronized (table.group) {
            if (!getTargetTable().isAttached(rowIndex)) {
                throw new IllegalArgumentException("Row " + rowIndex + " of " + getTargetTable().getName() + " does not exist");
            }
            links().add(rowIndex);
        }
    }

    public long size() {
        synchronized (table.group) {
            return links().size();
        }
    }

    public Row getRow(long position) {
        synchronized (table.group) {
            return getTargetTable().getRow(links().get((int) position));
        }
    }

    public void clear() {
        synchronized (table.group) {
            links().clear();
        }
    }
}
