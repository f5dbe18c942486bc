package io.realm.internal;

/**
 * Stand-in for Realm 0.8x's io.realm.internal.ColumnType: the column types the generated proxies
 * declare and compare.
 */
public enum ColumnType {
    INTEGER,
    BOOLEAN,
    STRING,
    DOUBLE,
    DATE,
    /**
     * Realm's own enum also has BINARY, FLOAT, LINK and more.
     */
    LINK_LIST
}
