/*
 * Binds the Messages model to a 13-column table named "class_Messages". Each overridden accessor
 * checks that the owning realm is still valid, then reads or writes one column of the backing row
 * through a cached column index. initTable creates the table, with msgid as primary key, when it
 * is absent. validateTable checks an existing table's column count, names, types and key before it
 * fills the static INDEX_ fields and columnIndices, so it must run before any accessor is used.
 * JSON objects and streams become rows through the two create methods, and copyOrUpdate, copy and
 * update move a detached Messages into a realm by matching msgid.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import gr.fenlavel.guythegnetwork.DB.Messages;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesRealmProxy extends Messages {

    /**
     * Column positions of each field in the table. They stay 0 until validateTable resolves them
     * by name, and every accessor reaches its column through them.
     */
    private static long INDEX_MSGID;
    private static long INDEX_FROMUSERID;
    private static long INDEX_TOUSERID;
    private static long INDEX_TYPE;
    private static long INDEX_BODY;
    private static long INDEX_LOCATION;
    private static long INDEX_DURATION;
    private static long INDEX_REPLYID;
    private static long INDEX_MSGDATE;
    private static long INDEX_ISREAD;
    private static long INDEX_SNAPISSEEN;
    private static long INDEX_INVISSEEN;
    private static long INDEX_ADDEDINCHAT;
    /**
     * Map from field name to column index. It is null until validateTable builds it, and
     * getColumnIndices hands back this same map.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Field names in declaration order. validateTable looks each one up in the table to fill
     * columnIndices.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("msgid");
        fieldNames.add("fromuserid");
        fieldNames.add("touserid");
        fieldNames.add("type");
        fieldNames.add("body");
        fieldNames.add("location");
        fieldNames.add("duration");
        fieldNames.add("replyid");
        fieldNames.add("msgdate");
        fieldNames.add("isread");
        fieldNames.add("snapisseen");
        fieldNames.add("invisseen");
        fieldNames.add("addedinchat");
        // Wrapped read-only so that callers of getFieldNames cannot change the one list that all
        // proxies share.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public int getMsgid() {
        // Every accessor starts with checkIfValid, so it relies on realm and row having been set
        // first, as createOrUpdateUsingJsonObject and copyOrUpdate do for new proxies.
        realm.checkIfValid();
        // Integer columns are stored as long. The cast keeps only the low 32 bits, so a stored
        // value above Integer.MAX_VALUE comes back as a wrapped negative int.
        return (int) row.getLong(INDEX_MSGID);
    }

    @Override
    public void setMsgid(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_MSGID, value);
    }

    @Override
    public String getFromuserid() {
        realm.checkIfValid();
        return row.getString(INDEX_FROMUSERID);
    }

    @Override
    public void setFromuserid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FROMUSERID, value);
    }

    @Override
    public String getTouserid() {
        realm.checkIfValid();
        return row.getString(INDEX_TOUSERID);
    }

    @Override
    public void setTouserid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TOUSERID, value);
    }

    @Override
    public int getType() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_TYPE);
    }

    @Override
    public void setType(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_TYPE, value);
    }

    @Override
    public String getBody() {
        realm.checkIfValid();
        return row.getString(INDEX_BODY);
    }

    @Override
    public void setBody(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BODY, value);
    }

    @Override
    public String getLocation() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCATION);
    }

    @Override
    public void setLocation(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCATION, value);
    }

    @Override
    public long getDuration() {
        realm.checkIfValid();
        // duration is the only integer field that is returned as a full long without narrowing to
        // int.
        return row.getLong(INDEX_DURATION);
    }

    @Override
    public void setDuration(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_DURATION, value);
    }

    @Override
    public int getReplyid() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_REPLYID);
    }

    @Override
    public void setReplyid(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_REPLYID, value);
    }

    @Override
    public Date getMsgdate() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(INDEX_MSGDATE);
    }

    @Override
    public void setMsgdate(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_MSGDATE, value);
    }

    @Override
    public boolean getIsread() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISREAD);
    }

    @Override
    public void setIsread(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISREAD, value);
    }

    @Override
    public int getSnapisseen() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_SNAPISSEEN);
    }

    @Override
    public void setSnapisseen(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_SNAPISSEEN, value);
    }

    @Override
    public int getInvisseen() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_INVISSEEN);
    }

    @Override
    public void setInvisseen(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_INVISSEEN, value);
    }

    @Override
    public boolean isAddedinchat() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ADDEDINCHAT);
    }

    @Override
    public void setAddedinchat(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ADDEDINCHAT, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is first created. An existing table is returned as
        // it is, and its shape is checked separately by validateTable.
        if(!transaction.hasTable("class_Messages")){
            Table table = transaction.getTable("class_Messages");
            table.addColumn(ColumnType.INTEGER, "msgid");
            table.addColumn(ColumnType.STRING, "fromuserid");
            table.addColumn(ColumnType.STRING, "touserid");
            table.addColumn(ColumnType.INTEGER, "type");
            table.addColumn(ColumnType.STRING, "body");
            table.addColumn(ColumnType.STRING, "location");
            table.addColumn(ColumnType.INTEGER, "duration");
            table.addColumn(ColumnType.INTEGER, "replyid");
            table.addColumn(ColumnType.DATE, "msgdate");
            table.addColumn(ColumnType.BOOLEAN, "isread");
            table.addColumn(ColumnType.INTEGER, "snapisseen");
            table.addColumn(ColumnType.INTEGER, "invisseen");
            table.addColumn(ColumnType.BOOLEAN, "addedinchat");
            // Making msgid the primary key is what the findFirstLong lookups in
            // createOrUpdateUsingJsonObject and copyOrUpdate search on.
            table.setPrimaryKey("msgid");
            return table;
        }
        return transaction.getTable("class_Messages");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Messages")) {
            // A missing table is reported as a migration need, unlike the shape mismatches below,
            // which throw IllegalStateException.
            throw new RealmMigrationNeededException("The Messages class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Messages");
        // Exactly 13 columns are required, matching FIELD_NAMES, so an extra or missing column
        // fails here before any name is checked.
        if (table.getColumnCount() != 13) {
            throw new IllegalStateException("Column count does not match");
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Each field gets the same two checks: its name must be present, then its storage type
        // must match. The message quotes the Java type that maps to the column type, for example
        // long duration to INTEGER.
        if (!columnTypes.containsKey("msgid")) {
            throw new IllegalStateException("Missing column 'msgid'");
        }
        if (columnTypes.get("msgid") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'msgid'");
        }
        // msgid is the only field with a key check: the table's primary key index must equal
        // msgid's column index.
        if (table.getPrimaryKey() != table.getColumnIndex("msgid")) {
            throw new IllegalStateException("Primary key not defined for field 'msgid'");
        }

        if (!columnTypes.containsKey("fromuserid")) {
            throw new IllegalStateException("Missing column 'fromuserid'");
        }
        if (columnTypes.get("fromuserid") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'fromuserid'");
        }

        if (!columnTypes.containsKey("touserid")) {
            throw new IllegalStateException("Missing column 'touserid'");
        }
        if (columnTypes.get("touserid") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'touserid'");
        }

        if (!columnTypes.containsKey("type")) {
            throw new IllegalStateException("Missing column 'type'");
        }
        if (columnTypes.get("type") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'type'");
        }

        if (!columnTypes.containsKey("body")) {
            throw new IllegalStateException("Missing column 'body'");
        }
        if (columnTypes.get("body") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'body'");
        }

        if (!columnTypes.containsKey("location")) {
            throw new IllegalStateException("Missing column 'location'");
        }
        if (columnTypes.get("location") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'location'");
        }

        if (!columnTypes.containsKey("duration")) {
            throw new IllegalStateException("Missing column 'duration'");
        }
        if (columnTypes.get("duration") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'long' for column 'duration'");
        }

        if (!columnTypes.containsKey("replyid")) {
            throw new IllegalStateException("Missing column 'replyid'");
        }
        if (columnTypes.get("replyid") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'replyid'");
        }

        if (!columnTypes.containsKey("msgdate")) {
            throw new IllegalStateException("Missing column 'msgdate'");
        }
        if (columnTypes.get("msgdate") != ColumnType.DATE) {
            throw new IllegalStateException("Invalid type 'Date' for column 'msgdate'");
        }

        if (!columnTypes.containsKey("isread")) {
            throw new IllegalStateException("Missing column 'isread'");
        }
        if (columnTypes.get("isread") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'isread'");
        }

        if (!columnTypes.containsKey("snapisseen")) {
            throw new IllegalStateException("Missing column 'snapisseen'");
        }
        if (columnTypes.get("snapisseen") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'snapisseen'");
        }

        if (!columnTypes.containsKey("invisseen")) {
            throw new IllegalStateException("Missing column 'invisseen'");
        }
        if (columnTypes.get("invisseen") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'invisseen'");
        }

        if (!columnTypes.containsKey("addedinchat")) {
            throw new IllegalStateException("Missing column 'addedinchat'");
        }
        if (columnTypes.get("addedinchat") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'addedinchat'");
        }

        // The map is rebuilt on every validation. A name lookup that returns -1 means the column
        // is absent and raises a migration exception.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException("Field '" + fieldName + "' not found for type Messages");
            }
            columnIndices.put(fieldName, index);
        }
        // These static indices are shared by every proxy instance, so a later validateTable
        // against a table with a different column order changes them for all instances.
        INDEX_MSGID = table.getColumnIndex("msgid");
        INDEX_FROMUSERID = table.getColumnIndex("fromuserid");
        INDEX_TOUSERID = table.getColumnIndex("touserid");
        INDEX_TYPE = table.getColumnIndex("type");
        INDEX_BODY = table.getColumnIndex("body");
        INDEX_LOCATION = table.getColumnIndex("location");
        INDEX_DURATION = table.getColumnIndex("duration");
        INDEX_REPLYID = table.getColumnIndex("replyid");
        INDEX_MSGDATE = table.getColumnIndex("msgdate");
        INDEX_ISREAD = table.getColumnIndex("isread");
        INDEX_SNAPISSEEN = table.getColumnIndex("snapisseen");
        INDEX_INVISSEEN = table.getColumnIndex("invisseen");
        INDEX_ADDEDINCHAT = table.getColumnIndex("addedinchat");
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the shared map itself. It is null before validateTable has run.
     */
    public static Map<String,Long> getColumnIndices(){
        return columnIndices;
    }

    @SuppressWarnings("cast")
    public static Messages createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // With update true, an existing row that has the same msgid is reused. Otherwise, or when
        // no row matches, a new row is created.
        Messages obj = null;
        if (update) {
            Table table = realm.getTable(Messages.class);
            long pkColumnIndex = table.getPrimaryKey();
            // When msgid is missing or null, the lookup is skipped, so a new object is created
            // even in update mode.
            if (!json.isNull("msgid")) {
                // findFirstLong returns -1 when no row holds that key value.
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("msgid") );
                if (rowIndex != -1) {
                    // A bare proxy is pointed at the found row by setting realm and row directly,
                    // and the accessors need both before use.
                    obj = new MessagesRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // createObject is given no key value here. msgid is written below only if the JSON
            // supplies it.
            obj = realm.createObject(Messages.class);
        }
        // Keys that are absent or JSON null leave their column untouched, so on an update only the
        // supplied fields are overwritten.
        if (!json.isNull("msgid")) {
            obj.setMsgid(json.getInt("msgid"));
        }
        if (!json.isNull("fromuserid")) {
            obj.setFromuserid(json.getString("fromuserid"));
        }
        if (!json.isNull("touserid")) {
            obj.setTouserid(json.getString("touserid"));
        }
        if (!json.isNull("type")) {
            obj.setType(json.getInt("type"));
        }
        if (!json.isNull("body")) {
            obj.setBody(json.getString("body"));
        }
        if (!json.isNull("location")) {
            obj.setLocation(json.getString("location"));
        }
        if (!json.isNull("duration")) {
            obj.setDuration(json.getLong("duration"));
        }
        if (!json.isNull("replyid")) {
            obj.setReplyid(json.getInt("replyid"));
        }
        // msgdate is the exception to that rule: when it is absent or null it is set to new
        // Date(0), the epoch, even on an existing row.
        if (json.isNull("msgdate")) {
            obj.setMsgdate(new Date(0));
        } else {
            Object timestamp = json.get("msgdate");
            // A string value is parsed by JsonUtils.stringToDate. Any other value is read as
            // milliseconds, so 1000 gives one second after the epoch.
            if (timestamp instanceof String) {
                obj.setMsgdate(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setMsgdate(new Date(json.getLong("msgdate")));
            }
        }
        if (!json.isNull("isread")) {
            obj.setIsread(json.getBoolean("isread"));
        }
        if (!json.isNull("snapisseen")) {
            obj.setSnapisseen(json.getInt("snapisseen"));
        }
        if (!json.isNull("invisseen")) {
            obj.setInvisseen(json.getInt("invisseen"));
        }
        if (!json.isNull("addedinchat")) {
            obj.setAddedinchat(json.getBoolean("addedinchat"));
        }
        return obj;
    }

    public static Messages createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // This path always creates a new row and does no primary-key lookup, unlike the JSONObject
        // path.
        Messages obj = realm.createObject(Messages.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A name is matched only when its value is not null. A null value or an unknown name
            // falls through to skipValue, which keeps the reader aligned on the next name.
            if (name.equals("msgid") && reader.peek() != JsonToken.NULL) {
                obj.setMsgid(reader.nextInt());
            } else if (name.equals("fromuserid") && reader.peek() != JsonToken.NULL) {
                obj.setFromuserid(reader.nextString());
            } else if (name.equals("touserid") && reader.peek() != JsonToken.NULL) {
                obj.setTouserid(reader.nextString());
            } else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                obj.setType(reader.nextInt());
            } else if (name.equals("body") && reader.peek() != JsonToken.NULL) {
                obj.setBody(reader.nextString());
            } else if (name.equals("location") && reader.peek() != JsonToken.NULL) {
                obj.setLocation(reader.nextString());
            } else if (name.equals("duration") && reader.peek() != JsonToken.NULL) {
                obj.setDuration(reader.nextLong());
            } else if (name.equals("replyid") && reader.peek() != JsonToken.NULL) {
                obj.setReplyid(reader.nextInt());
            } else if (name.equals("msgdate") && reader.peek() != JsonToken.NULL) {
                // A numeric timestamp is taken as milliseconds, and a negative number such as -1
                // leaves msgdate unset. A string value goes through JsonUtils.stringToDate
                // instead.
                if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        obj.setMsgdate(new Date(timestamp));
                    }
                } else {
                    obj.setMsgdate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("isread") && reader.peek() != JsonToken.NULL) {
                obj.setIsread(reader.nextBoolean());
            } else if (name.equals("snapisseen") && reader.peek() != JsonToken.NULL) {
                obj.setSnapisseen(reader.nextInt());
            } else if (name.equals("invisseen") && reader.peek() != JsonToken.NULL) {
                obj.setInvisseen(reader.nextInt());
            } else if (name.equals("addedinchat") && reader.peek() != JsonToken.NULL) {
                obj.setAddedinchat(reader.nextBoolean());
            } else {
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace, so a caller reading an array can carry on with the
        // next element.
        reader.endObject();
        return obj;
    }

    public static Messages copyOrUpdate(Realm realm, Messages object, boolean update, Map<RealmObject,RealmObject> cache) {
        // An object already attached to this same realm, judged by equal ids, is returned as it is
        // with nothing copied.
        if (object.realm != null && object.realm.getId() == realm.getId()) {
            return object;
        } else {
            Messages realmObject = null;
            // canUpdate falls back to false when no row has this msgid, so the object is then
            // copied into a new row instead.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Messages.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = table.findFirstLong(pkColumnIndex, object.getMsgid());
                if (rowIndex != -1) {
                    realmObject = new MessagesRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getRow(rowIndex);
                    // The source object is paired with its realm counterpart in cache before any
                    // field is written.
                    cache.put(object, realmObject);
                } else {
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    public static Messages copy(Realm realm, Messages newObject, boolean update, Map<RealmObject,RealmObject> cache) {
        // The row is created with msgid as its key value, then each field is copied across. A null
        // string is stored as "" and a null msgdate as new Date(0).
        Messages realmObject = realm.createObject(Messages.class, newObject.getMsgid());
        cache.put(newObject, realmObject);
        realmObject.setMsgid(newObject.getMsgid());
        realmObject.setFromuserid(newObject.getFromuserid()!= null ? newObject.getFromuserid() : "");
        realmObject.setTouserid(newObject.getTouserid()!= null ? newObject.getTouserid() : "");
        realmObject.setType(newObject.getType());
        realmObject.setBody(newObject.getBody()!= null ? newObject.getBody() : "");
        realmObject.setLocation(newObject.getLocation()!= null ? newObject.getLocation() : "");
        realmObject.setDuration(newObject.getDuration());
        realmObject.setReplyid(newObject.getReplyid());
        realmObject.setMsgdate(newObject.getMsgdate()!= null ? newObject.getMsgdate() : new Date(0));
        realmObject.setIsread(newObject.getIsread());
        realmObject.setSnapisseen(newObject.getSnapisseen());
        realmObject.setInvisseen(newObject.getInvisseen());
        realmObject.setAddedinchat(newObject.isAddedinchat());
        return realmObject;
    }

    /**
     * Overwrites every field except msgid, which already matches because the row was found by it.
     * It uses the same null substitutions as copy.
     */
    static Messages update(Realm realm, Messages realmObject, Messages newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setFromuserid(newObject.getFromuserid()!= null ? newObject.getFromuserid() : "");
        realmObject.setTouserid(newObject.getTouserid()!= null ? newObject.getTouserid() : "");
        realmObject.setType(newObject.getType());
        realmObject.setBody(newObject.getBody()!= null ? newObject.getBody() : "");
        realmObject.setLocation(newObject.getLocation()!= null ? newObject.getLocation() : "");
        realmObject.setDuration(newObject.getDuration());
        realmObject.setReplyid(newObject.getReplyid());
        realmObject.setMsgdate(newObject.getMsgdate()!= null ? newObject.getMsgdate() : new Date(0));
        realmObject.setIsread(newObject.getIsread());
        realmObject.setSnapisseen(newObject.getSnapisseen());
        realmObject.setInvisseen(newObject.getInvisseen());
        realmObject.setAddedinchat(newObject.isAddedinchat());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid proxy returns a fixed text without reading any column.
        if (!isValid()) { return "Invalid object"; };
        // The output looks like Messages = [{msgid:5},{fromuserid:...},...], and a null string
        // prints as "null".
        StringBuilder stringBuilder = new StringBuilder("Messages = [");
        stringBuilder.append("{msgid:");
        stringBuilder.append(getMsgid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fromuserid:");
        stringBuilder.append(getFromuserid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{touserid:");
        stringBuilder.append(getTouserid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{body:");
        stringBuilder.append(getBody());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{location:");
        stringBuilder.append(getLocation());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{duration:");
        stringBuilder.append(getDuration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyid:");
        stringBuilder.append(getReplyid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgdate:");
        stringBuilder.append(getMsgdate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isread:");
        stringBuilder.append(getIsread());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{snapisseen:");
        stringBuilder.append(getSnapisseen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{invisseen:");
        stringBuilder.append(getInvisseen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{addedinchat:");
        stringBuilder.append(isAddedinchat());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash combines realm path, table name and row index using the 17/31 scheme. The long
        // row index is folded to an int by XOR of its high and low halves, so index 5 contributes
        // 5.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality means row identity: the same concrete class, realm path, table name and row
        // index. Field contents are never compared, which keeps equals consistent with hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessagesRealmProxy aMessages = (MessagesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aMessages.realm.getPath();
        // The path comparison tolerates null, so two null paths count as equal; table names are
        // compared the same way.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aMessages.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aMessages.row.getIndex()) return false;

        return true;
    }

}
