package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import gr.fenlavel.guythegnetwork.DB.Blocked;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row-backed proxy for Blocked: the accessors read and write the bound row of "class_Blocked"
 * through the column index that validateTable resolves.
 */
public class BlockedRealmProxy extends Blocked {

    /**
     * Static and shared by every proxy. It is set only by validateTable, which must run before any
     * accessor reads or writes a row.
     */
    private static long INDEX_BLOCKUSERID;

    @Override
    public int getBlockuserid() {
        // checkIfValid throws if the Realm is closed or used from another thread.
        realm.checkIfValid();
        return (int) row.getLong(INDEX_BLOCKUSERID);
    }

    @Override
    public void setBlockuserid(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_BLOCKUSERID, value);
    }

    /**
     * Creates the class_Blocked table with its one column and no primary key, so the same id can
     * be stored twice; an existing table is returned unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Blocked")) {
            Table table = transaction.getTable("class_Blocked");
            table.addColumn(ColumnType.INTEGER, "blockuserid");
            // An empty name means the table has no primary key.
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Blocked");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Blocked")) {
            throw new RealmMigrationNeededException("The Blocked class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Blocked");
        // The table must have exactly one column; an extra column fails here.
        if (table.getColumnCount() != 1) {
            throw new IllegalStateException("Column count does not match");
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Only column 0 is read, which the count check above guarantees is the only one.
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        if (!columnTypes.containsKey("blockuserid")) {
            throw new IllegalStateException("Missing column 'blockuserid'");
        }
        if (columnTypes.get("blockuserid") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'blockuserid'");
        }

        INDEX_BLOCKUSERID = table.getColumnIndex("blockuserid");
    }

    /**
     * Always creates a new row, as there is no key to find an existing one by. An absent or null
     * blockuserid leaves the new row at 0.
     */
    public static Blocked createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Blocked obj = realm.createObject(Blocked.class);
        if (!json.isNull("blockuserid")) {
            obj.setBlockuserid(json.getInt("blockuserid"));
        }
        return obj;
    }

    public static Blocked createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Blocked obj = realm.createObject(Blocked.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Other keys and a null blockuserid are skipped, leaving the row at 0. A value that is
            // not an int makes nextInt throw.
            if (name.equals("blockuserid") && reader.peek() != JsonToken.NULL) {
                obj.setBlockuserid(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    @Override
    public int hashCode() {
        // Built from the same three parts as equals, so equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int the way Long.hashCode does.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same realm
     * file.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlockedRealmProxy aBlocked = (BlockedRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aBlocked.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aBlocked.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aBlocked.row.getIndex()) return false;

        return true;
    }

}
