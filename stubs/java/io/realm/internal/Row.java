package io.realm.internal;

import java.util.Date;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.Row (what Table.getRow returns): reads and writes
 * one row's cells by column index. Once the row is deleted, every read or write throws
 * IllegalStateException.
 */
public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return table.isAttached(index);
    }

    /**
     * The cell as stored: a String, a Long (dates as their millis), a Double, a Boolean.
     */
    public Object getValue(long column) {
        return table.get(index, column);
    }

    public long getLong(long column) {
        return (Long) table.get(index, column);
    }

    public void setLong(long column, long value) {
        table.set(index, column, value);
    }

    public String getString(long column) {
        return (String) table.get(index, column);
    }

    public void setString(long column, String value) {
        table.set(index, column, value);
    }

    public double getDouble(long column) {
        return (Double) table.get(index, column);
    }

    public void setDouble(long column, double value) {
        table.set(index, column, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(index, column);
    }

    public void setBoolean(long column, boolean value) {
        table.set(index, column, value);
    }

    public Date getDate(long column) {
        Long millis = (Long) table.get(index, column);
        return millis == null ? null : new Date(millis);
    }

    public void setDate(long column, Date value) {
        table.set(index, column, value == null ? null : value.getTime());
    }

    public LinkView getLinkList(long column) {
        return new LinkView(table, index, column);
    }
}
