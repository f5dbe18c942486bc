package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.ImplicitTransaction. Here it is the whole content of
 * one Realm file, kept in memory: its tables by name. Every Realm instance of that file, on any
 * thread, shares it, and its tables, rows and link lists all lock on it.
 */
public class ImplicitTransaction {

    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating it empty, with no columns, when it is missing.
     */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    synchronized List<Table> getTables() {
        return new ArrayList<Table>(tables.values());
    }

    /**
     * Deletes every row of every table; the tables keep their columns.
     */
    public synchronized void removeAllRows() {
        for (Table table : tables.values()) {
            table.removeAllRows();
        }
    }

    /**
     * A copy of every row, for restoreRows to put back when a transaction is cancelled.
     */
    public synchronized Map<Table, List<Object[]>> copyRows() {
        Map<Table, List<Object[]>> copy = new HashMap<Table, List<Object[]>>();
        for (Table table : tables.values()) {
            copy.put(table, table.copyRows());
        }
        return copy;
    }

    public synchronized void restoreRows(Map<Table, List<Object[]>> copy) {
        for (Map.Entry<Table, List<Object[]>> entry : copy.entrySet()) {
            entry.getKey().setRows(entry.getValue());
        }
    }
}
