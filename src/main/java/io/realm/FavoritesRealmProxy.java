/*
 * Maps a Favorites record onto one row of a Realm table named "class_Favorites", so that each
 * property getter and setter reads or writes a column of that row rather than a Java field.
 * initTable creates the twelve-column table when it is absent, and validateTable checks an
 * existing table and fills the static column indices that every accessor uses, so validateTable
 * must run before any getter or setter. The static JSON readers and the copyOrUpdate, copy and
 * update helpers turn JSON or unmanaged Favorites objects into rows. They look up existing rows
 * through the favuserid primary key. equals and hashCode identify an object by realm path, table
 * name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import gr.fenlavel.guythegnetwork.DB.Favorites;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance uses the realm and row fields inherited from Favorites; every accessor first calls
 * realm.checkIfValid() so a row is never read or written through a realm that is no longer usable.
 */
public class FavoritesRealmProxy extends Favorites {

    /**
     * Column positions within class_Favorites, one per property; they stay at the default 0 until
     * validateTable assigns them, so accessors called before validation would all address column
     * 0.
     */
    private static long INDEX_FAVABOUT;
    private static long INDEX_FAVAGE;
    private static long INDEX_FAVHEIGHT;
    private static long INDEX_FAVLOCATION;
    private static long INDEX_FAVMOOD;
    private static long INDEX_FAVPROFPIC;
    private static long INDEX_FAVPROFTHUMB;
    private static long INDEX_FAVSHAPE;
    private static long INDEX_FAVUSERID;
    private static long INDEX_FAVUSERNAME;
    private static long INDEX_FEMVERIFIED;
    private static long INDEX_STILLEXISTS;
    /**
     * Name-to-column-position map built by validateTable; it is null until then, and
     * getColumnIndices hands out this same map.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Property names in the same order as the columns initTable adds, so in a freshly created
     * table the name at position i sits in column i.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // The list is wrapped as unmodifiable so callers of getFieldNames cannot change the shared
        // schema description.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("favuserid");
        fieldNames.add("favusername");
        fieldNames.add("favlocation");
        fieldNames.add("favmood");
        fieldNames.add("favage");
        fieldNames.add("favheight");
        fieldNames.add("favshape");
        fieldNames.add("favabout");
        fieldNames.add("favprofpic");
        fieldNames.add("favprofthumb");
        fieldNames.add("femverified");
        fieldNames.add("stillexists");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Integer columns are stored as long; the cast back to int keeps the low 32 bits, which
     * round-trips exactly for any value written through setFavuserid because that setter only
     * accepts an int.
     */
    @Override
    public int getFavuserid() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_FAVUSERID);
    }

    /**
     * Writes straight into the row, so the change is visible to every other proxy bound to the
     * same row.
     */
    @Override
    public void setFavuserid(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FAVUSERID, value);
    }

    /**
     * String properties read the column as stored; a value copied in by copy or update is never
     * null, because those helpers store "" in its place.
     */
    @Override
    public String getFavusername() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVUSERNAME);
    }

    @Override
    public void setFavusername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVUSERNAME, value);
    }

    @Override
    public String getFavlocation() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVLOCATION);
    }

    @Override
    public void setFavlocation(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVLOCATION, value);
    }

    @Override
    public String getFavmood() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVMOOD);
    }

    @Override
    public void setFavmood(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVMOOD, value);
    }

    @Override
    public String getFavage() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVAGE);
    }

    @Override
    public void setFavage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVAGE, value);
    }

    @Override
    public String getFavheight() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVHEIGHT);
    }

    @Override
    public void setFavheight(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVHEIGHT, value);
    }

    @Override
    public String getFavshape() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVSHAPE);
    }

    @Override
    public void setFavshape(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVSHAPE, value);
    }

    @Override
    public String getFavabout() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVABOUT);
    }

    @Override
    public void setFavabout(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVABOUT, value);
    }

    @Override
    public String getFavprofpic() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVPROFPIC);
    }

    @Override
    public void setFavprofpic(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVPROFPIC, value);
    }

    @Override
    public String getFavprofthumb() {
        realm.checkIfValid();
        return row.getString(INDEX_FAVPROFTHUMB);
    }

    @Override
    public void setFavprofthumb(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FAVPROFTHUMB, value);
    }

    @Override
    public String getFemverified() {
        realm.checkIfValid();
        return row.getString(INDEX_FEMVERIFIED);
    }

    @Override
    public void setFemverified(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FEMVERIFIED, value);
    }

    /**
     * Same long-to-int round trip as favuserid: setStillexists widens the int to long and this
     * getter narrows it back.
     */
    @Override
    public int getStillexists() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_STILLEXISTS);
    }

    @Override
    public void setStillexists(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_STILLEXISTS, value);
    }

    /**
     * Idempotent table setup: on the first call it creates the table and its columns in
     * FIELD_NAMES order, and later calls return the existing table without checking its shape,
     * which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favorites")) {
            // getTable on a missing name creates the table, which is why the columns are added
            // right after it.
            Table table = transaction.getTable("class_Favorites");
            table.addColumn(ColumnType.INTEGER, "favuserid");
            table.addColumn(ColumnType.STRING, "favusername");
            table.addColumn(ColumnType.STRING, "favlocation");
            table.addColumn(ColumnType.STRING, "favmood");
            table.addColumn(ColumnType.STRING, "favage");
            table.addColumn(ColumnType.STRING, "favheight");
            table.addColumn(ColumnType.STRING, "favshape");
            table.addColumn(ColumnType.STRING, "favabout");
            table.addColumn(ColumnType.STRING, "favprofpic");
            table.addColumn(ColumnType.STRING, "favprofthumb");
            table.addColumn(ColumnType.STRING, "femverified");
            table.addColumn(ColumnType.INTEGER, "stillexists");
            // favuserid becomes the primary key, which is what lets findFirstLong on the
            // primary-key column locate a row by that id in the JSON and copy helpers.
            table.setPrimaryKey("favuserid");
            return table;
        }
        // An existing table is returned as is, even if its columns differ from the twelve declared
        // above.
        return transaction.getTable("class_Favorites");
    }

    /**
     * Checks that the stored table matches this class: existence, exactly twelve columns, each
     * expected name with its expected type, and favuserid as primary key; only when all checks
     * pass does it fill columnIndices and the INDEX_ fields. A missing table raises
     * RealmMigrationNeededException, while a wrong shape raises IllegalStateException.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favorites")) {
            throw new RealmMigrationNeededException("The Favorites class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Favorites");
        // A count check first, so a table with extra columns fails even when all twelve expected
        // names are present.
        if (table.getColumnCount() != 12) {
            throw new IllegalStateException("Column count does not match");
        }
        // Collects every column's name and type once, so each expected column below is checked by
        // a map lookup instead of a scan. If two columns shared a name, the later one would win in
        // this map.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 12; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        if (!columnTypes.containsKey("favuserid")) {
            throw new IllegalStateException("Missing column 'favuserid'");
        }
        if (columnTypes.get("favuserid") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'favuserid'");
        }
        // Compares the table's primary-key column with the position of favuserid; a table whose
        // key is on another column, or that has no key, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("favuserid")) {
            throw new IllegalStateException("Primary key not defined for field 'favuserid'");
        }
        if (!columnTypes.containsKey("favusername")) {
            throw new IllegalStateException("Missing column 'favusername'");
        }
        if (columnTypes.get("favusername") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favusername'");
        }
        if (!columnTypes.containsKey("favlocation")) {
            throw new IllegalStateException("Missing column 'favlocation'");
        }
        if (columnTypes.get("favlocation") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favlocation'");
        }
        if (!columnTypes.containsKey("favmood")) {
            throw new IllegalStateException("Missing column 'favmood'");
        }
        if (columnTypes.get("favmood") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favmood'");
        }
        if (!columnTypes.containsKey("favage")) {
            throw new IllegalStateException("Missing column 'favage'");
        }
        if (columnTypes.get("favage") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favage'");
        }
        if (!columnTypes.containsKey("favheight")) {
            throw new IllegalStateException("Missing column 'favheight'");
        }
        if (columnTypes.get("favheight") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favheight'");
        }
        if (!columnTypes.containsKey("favshape")) {
            throw new IllegalStateException("Missing column 'favshape'");
        }
        if (columnTypes.get("favshape") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favshape'");
        }
        if (!columnTypes.containsKey("favabout")) {
            throw new IllegalStateException("Missing column 'favabout'");
        }
        if (columnTypes.get("favabout") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favabout'");
        }
        if (!columnTypes.containsKey("favprofpic")) {
            throw new IllegalStateException("Missing column 'favprofpic'");
        }
        if (columnTypes.get("favprofpic") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favprofpic'");
        }
        if (!columnTypes.containsKey("favprofthumb")) {
            throw new IllegalStateException("Missing column 'favprofthumb'");
        }
        if (columnTypes.get("favprofthumb") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'favprofthumb'");
        }
        if (!columnTypes.containsKey("femverified")) {
            throw new IllegalStateException("Missing column 'femverified'");
        }
        if (columnTypes.get("femverified") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'femverified'");
        }
        if (!columnTypes.containsKey("stillexists")) {
            throw new IllegalStateException("Missing column 'stillexists'");
        }
        if (columnTypes.get("stillexists") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'stillexists'");
        }

        // A fresh map is built on each validation, replacing any earlier one, so indices always
        // come from the table checked last.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex reports an absent name as -1, and that case is turned into a
            // migration error rather than being stored as an index.
            if (index == -1) {
                throw new RealmMigrationNeededException("Field '" + fieldName + "' not found for type Favorites");
            }
            columnIndices.put(fieldName, index);
        }
        // Fixes each accessor's column by name, so the accessors still work if the stored table
        // lists the same twelve columns in a different order.
        INDEX_FAVUSERID = table.getColumnIndex("favuserid");
        INDEX_FAVUSERNAME = table.getColumnIndex("favusername");
        INDEX_FAVLOCATION = table.getColumnIndex("favlocation");
        INDEX_FAVMOOD = table.getColumnIndex("favmood");
        INDEX_FAVAGE = table.getColumnIndex("favage");
        INDEX_FAVHEIGHT = table.getColumnIndex("favheight");
        INDEX_FAVSHAPE = table.getColumnIndex("favshape");
        INDEX_FAVABOUT = table.getColumnIndex("favabout");
        INDEX_FAVPROFPIC = table.getColumnIndex("favprofpic");
        INDEX_FAVPROFTHUMB = table.getColumnIndex("favprofthumb");
        INDEX_FEMVERIFIED = table.getColumnIndex("femverified");
        INDEX_STILLEXISTS = table.getColumnIndex("stillexists");
    }

    /**
     * Returns the shared unmodifiable list, so every caller sees the same order that initTable
     * uses.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Null until validateTable has run once.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Builds or refreshes a managed Favorites from a JSONObject. With update true and a non-null
     * favuserid, a row with that primary key is reused; otherwise a new row is created. Then each
     * non-null key in the JSON is written into it. For example, {"favuserid":7,"favmood":null}
     * with update true and an existing row 7 rebinds that row, rewrites favuserid as 7 and leaves
     * favmood untouched.
     */
    public static Favorites createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Favorites obj = null;
        // Without update, the lookup is skipped and a new row is always created below.
        if (update) {
            Table table = realm.getTable(Favorites.class);
            long pkColumnIndex = table.getPrimaryKey();
            // JSONObject.isNull is true both for a missing key and for an explicit null, so in
            // either case no lookup happens and a new row is created.
            if (!json.isNull("favuserid")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("favuserid"));
                if (rowIndex != -1) {
                    obj = new FavoritesRealmProxy();
                    obj.realm = realm;
                    // The proxy is bound to the existing row directly instead of going through
                    // createObject, so no second row with the same key is made.
                    obj.row = table.getRow(rowIndex);
                }
            }
        }
        // Reached when update is false, favuserid is absent or null, or no row has that key.
        if (obj == null) {
            obj = realm.createObject(Favorites.class);
        }
        // Every property below follows the same rule: a missing or null key leaves the row's
        // current value alone; otherwise the value is written through the proxy setter.
        if (!json.isNull("favuserid")) {
            obj.setFavuserid(json.getInt("favuserid"));
        }
        if (!json.isNull("favusername")) {
            obj.setFavusername(json.getString("favusername"));
        }
        if (!json.isNull("favlocation")) {
            obj.setFavlocation(json.getString("favlocation"));
        }
        if (!json.isNull("favmood")) {
            obj.setFavmood(json.getString("favmood"));
        }
        if (!json.isNull("favage")) {
            obj.setFavage(json.getString("favage"));
        }
        if (!json.isNull("favheight")) {
            obj.setFavheight(json.getString("favheight"));
        }
        if (!json.isNull("favshape")) {
            obj.setFavshape(json.getString("favshape"));
        }
        if (!json.isNull("favabout")) {
            obj.setFavabout(json.getString("favabout"));
        }
        if (!json.isNull("favprofpic")) {
            obj.setFavprofpic(json.getString("favprofpic"));
        }
        if (!json.isNull("favprofthumb")) {
            obj.setFavprofthumb(json.getString("favprofthumb"));
        }
        if (!json.isNull("femverified")) {
            obj.setFemverified(json.getString("femverified"));
        }
        if (!json.isNull("stillexists")) {
            obj.setStillexists(json.getInt("stillexists"));
        }
        return obj;
    }

    /**
     * Streams one JSON object into a new row created up front, so unlike the JSONObject variant it
     * never reuses a row by primary key. Each property is set as its name is read.
     */
    public static Favorites createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row exists before any value is parsed, so an IOException midway leaves a row holding
        // only the fields read so far.
        Favorites obj = realm.createObject(Favorites.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A matched name with a JSON null value fails its branch test and falls through to
            // skipValue, which consumes the null and leaves that property unset.
            if (name.equals("favuserid") && reader.peek() != JsonToken.NULL) {
                obj.setFavuserid(reader.nextInt());
            } else if (name.equals("favusername") && reader.peek() != JsonToken.NULL) {
                obj.setFavusername(reader.nextString());
            } else if (name.equals("favlocation") && reader.peek() != JsonToken.NULL) {
                obj.setFavlocation(reader.nextString());
            } else if (name.equals("favmood") && reader.peek() != JsonToken.NULL) {
                obj.setFavmood(reader.nextString());
            } else if (name.equals("favage") && reader.peek() != JsonToken.NULL) {
                obj.setFavage(reader.nextString());
            } else if (name.equals("favheight") && reader.peek() != JsonToken.NULL) {
                obj.setFavheight(reader.nextString());
            } else if (name.equals("favshape") && reader.peek() != JsonToken.NULL) {
                obj.setFavshape(reader.nextString());
            } else if (name.equals("favabout") && reader.peek() != JsonToken.NULL) {
                obj.setFavabout(reader.nextString());
            } else if (name.equals("favprofpic") && reader.peek() != JsonToken.NULL) {
                obj.setFavprofpic(reader.nextString());
            } else if (name.equals("favprofthumb") && reader.peek() != JsonToken.NULL) {
                obj.setFavprofthumb(reader.nextString());
            } else if (name.equals("femverified") && reader.peek() != JsonToken.NULL) {
                obj.setFemverified(reader.nextString());
            } else if (name.equals("stillexists") && reader.peek() != JsonToken.NULL) {
                obj.setStillexists(reader.nextInt());
            } else {
                // Unknown names and null values are consumed here so the reader stays positioned
                // on the next name.
                reader.skipValue();
            }
        }
        // Closes the object so the caller's reader is left after it, ready for the next token.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed equivalent of object in this realm. An object already bound to the same
     * realm is returned unchanged. With update true, a row with the same favuserid is overwritten
     * through update; otherwise, or when no such row exists, a new row is made through copy. The
     * cache records which managed object each source object became.
     */
    public static Favorites copyOrUpdate(Realm realm, Favorites object, boolean update, Map<RealmObject, RealmObject> cache) {
        // Objects already managed by this Realm are returned as they are
        if (object.realm == null || object.realm.getId() != realm.getId()) {
            Favorites realmObject = null;
            // Starts as the caller's request and drops to false when the lookup finds no row, so
            // the second branch below picks copy for both "no update asked" and "nothing to
            // update".
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Favorites.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = table.findFirstLong(pkColumnIndex, object.getFavuserid());
                if (rowIndex != -1) {
                    realmObject = new FavoritesRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getRow(rowIndex);
                    // The source is cached against the existing row before its fields are
                    // overwritten.
                    cache.put(object, realmObject);
                } else {
                    // Falling back to copy here means update=true still inserts a row when the key
                    // is new.
                    canUpdate = false;
                }
            }

            // update keeps the found row's key and only rewrites the other fields; copy creates a
            // new row keyed by the source's favuserid.
            if (canUpdate) {
                object = update(realm, realmObject, object, cache);
            } else {
                object = copy(realm, object, update, cache);
            }
        }
        return object;
    }

    /**
     * Creates a new row whose primary key is the source's favuserid, records the source in the
     * cache, then copies every property across; each null string is stored as "", so a copied row
     * never holds a null string.
     */
    public static Favorites copy(Realm realm, Favorites newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        // The key is passed at creation so the row is made with that primary-key value from the
        // start.
        Favorites realmObject = realm.createObject(Favorites.class, Integer.valueOf(newObject.getFavuserid()));
        // The cache entry is added before the fields are copied, as soon as the managed object
        // exists.
        cache.put(newObject, realmObject);
        realmObject.setFavuserid(newObject.getFavuserid());
        // Example: a source with favusername null and favlocation "x" gives a row with favusername
        // "" and favlocation "x".
        realmObject.setFavusername(newObject.getFavusername() != null ? newObject.getFavusername() : "");
        realmObject.setFavlocation(newObject.getFavlocation() != null ? newObject.getFavlocation() : "");
        realmObject.setFavmood(newObject.getFavmood() != null ? newObject.getFavmood() : "");
        realmObject.setFavage(newObject.getFavage() != null ? newObject.getFavage() : "");
        realmObject.setFavheight(newObject.getFavheight() != null ? newObject.getFavheight() : "");
        realmObject.setFavshape(newObject.getFavshape() != null ? newObject.getFavshape() : "");
        realmObject.setFavabout(newObject.getFavabout() != null ? newObject.getFavabout() : "");
        realmObject.setFavprofpic(newObject.getFavprofpic() != null ? newObject.getFavprofpic() : "");
        realmObject.setFavprofthumb(newObject.getFavprofthumb() != null ? newObject.getFavprofthumb() : "");
        realmObject.setFemverified(newObject.getFemverified() != null ? newObject.getFemverified() : "");
        // stillexists is an int, so it is copied without a null check.
        realmObject.setStillexists(newObject.getStillexists());
        return realmObject;
    }

    /**
     * Overwrites every non-key property of an existing managed row with the values of newObject,
     * again storing "" for a null string. favuserid is not written because the row was found by
     * that same value.
     */
    static Favorites update(Realm realm, Favorites realmObject, Favorites newObject, Map<RealmObject, RealmObject> cache) {
        // Every property is replaced, not merged, so a null string in newObject clears the stored
        // value to "" rather than keeping it.
        realmObject.setFavusername(newObject.getFavusername() != null ? newObject.getFavusername() : "");
        realmObject.setFavlocation(newObject.getFavlocation() != null ? newObject.getFavlocation() : "");
        realmObject.setFavmood(newObject.getFavmood() != null ? newObject.getFavmood() : "");
        realmObject.setFavage(newObject.getFavage() != null ? newObject.getFavage() : "");
        realmObject.setFavheight(newObject.getFavheight() != null ? newObject.getFavheight() : "");
        realmObject.setFavshape(newObject.getFavshape() != null ? newObject.getFavshape() : "");
        realmObject.setFavabout(newObject.getFavabout() != null ? newObject.getFavabout() : "");
        realmObject.setFavprofpic(newObject.getFavprofpic() != null ? newObject.getFavprofpic() : "");
        realmObject.setFavprofthumb(newObject.getFavprofthumb() != null ? newObject.getFavprofthumb() : "");
        realmObject.setFemverified(newObject.getFemverified() != null ? newObject.getFemverified() : "");
        realmObject.setStillexists(newObject.getStillexists());
        return realmObject;
    }

    /**
     * Lists all twelve properties in schema order, for example "Favorites =
     * [{favuserid:7},{favusername:ann},...,{stillexists:1}]". A null string prints as "null".
     */
    @Override
    public String toString() {
        // A detached or deleted row is not read at all; a fixed text is returned instead.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Favorites = [");
        stringBuilder.append("{favuserid:");
        stringBuilder.append(getFavuserid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favusername:");
        stringBuilder.append(getFavusername());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favlocation:");
        stringBuilder.append(getFavlocation());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favmood:");
        stringBuilder.append(getFavmood());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favage:");
        stringBuilder.append(getFavage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favheight:");
        stringBuilder.append(getFavheight());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favshape:");
        stringBuilder.append(getFavshape());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favabout:");
        stringBuilder.append(getFavabout());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favprofpic:");
        stringBuilder.append(getFavprofpic());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favprofthumb:");
        stringBuilder.append(getFavprofthumb());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{femverified:");
        stringBuilder.append(getFemverified());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stillexists:");
        stringBuilder.append(getStillexists());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the same three parts that equals compares (realm path, table name, row index) with
     * the usual 17 and 31 scheme, so two proxies on one row hash alike whatever their field
     * values.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: for rowIndex 4294967299, rowIndex >>> 32 is 1, the
        // XOR is 4294967298, and the int cast gives 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same realm
     * file; property values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared exactly, so an unmanaged Favorites is never equal to a proxy even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        FavoritesRealmProxy aFavorites = (FavoritesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFavorites.realm.getPath();
        // Null-aware path comparison: two null paths count as equal, and a null paired with a
        // non-null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFavorites.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is checked last, after realm path and table name.
        if (row.getIndex() != aFavorites.row.getIndex()) return false;

        return true;
    }

}
